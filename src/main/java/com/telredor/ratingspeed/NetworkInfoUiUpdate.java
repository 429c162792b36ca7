/*
 * Carries one snapshot of network details that NetworkInfoUpdater collects on a worker thread.
 * When run, it writes them into the fragment's seven text views, so it must run on the UI thread,
 * where views may be touched.
 */
package com.telredor.ratingspeed;

class NetworkInfoUiUpdate implements Runnable {

    /**
     * Used only to reach the fragment whose views get updated.
     */
    final NetworkInfoUpdater updater;
    private final String networkType;
    private final String networkOperator;
    private final String cellId;
    private final String cellStrength;
    private final String wifiName;
    private final String wifiStrength;
    private final String location;

    /**
     * Every value is already a display string with the net_info_unknown fallback applied by the
     * updater, so run sets each one as given.
     */
    NetworkInfoUiUpdate(NetworkInfoUpdater networkInfoUpdater, String networkType, String networkOperator, String cellId, String cellStrength, String wifiName, String wifiStrength, String location) {
        this.updater = networkInfoUpdater;
        this.networkType = networkType;
        this.networkOperator = networkOperator;
        this.cellId = cellId;
        this.cellStrength = cellStrength;
        this.wifiName = wifiName;
        this.wifiStrength = wifiStrength;
        this.location = location;
    }

    @Override
    public void run() {
        updater.fragment.networkTypeText.setText(networkType);
        updater.fragment.operatorText.setText(networkOperator);
        updater.fragment.cellIdText.setText(cellId);
        updater.fragment.cellSignalText.setText(cellStrength);
        updater.fragment.wifiNameText.setText(wifiName);
        updater.fragment.wifiSignalText.setText(wifiStrength);
        updater.fragment.locationText.setText(location);

    }
}
