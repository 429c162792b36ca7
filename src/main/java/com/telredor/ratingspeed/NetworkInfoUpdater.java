/*
 * Gathers connection type, operator, cell id and signal, Wi-Fi name and signal, and the best known
 * location on a background thread, putting a localized unknown text in place of missing values. It
 * posts the results to the UI thread through NetworkInfoUiUpdate, then asks the fragment's handler
 * for another run in 5 seconds. NetworkInfoHandler answers that message by starting this task on a
 * new thread, so the loop lasts while the fragment stays attached.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.location.Location;

import com.telredor.ratingspeed.location.LocationTracker;
import com.telredor.ratingspeed.network.NetworkUtils;

class NetworkInfoUpdater implements Runnable {

    final NetworkInfoFragment fragment;

    NetworkInfoUpdater(NetworkInfoFragment networkInfoFragment) {
        this.fragment = networkInfoFragment;
    }

    @Override
    public void run() {
        // The screen may be left while this runs: the activity is read once, and a run that
        // starts after the fragment is detached does nothing.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        String networkType = NetworkUtils.getConnectionType(activity);
        // Each lookup has its own test for missing: null alone for type and Wi-Fi name, null or
        // empty for operator and cell id, and null or the string "-1" for the two signals.
        if (networkType == null) {
            networkType = activity.getString(R.string.net_info_unknown);
        }
        String networkOperator = NetworkUtils.getOperatorName(activity);
        if (networkOperator == null || networkOperator.length() == 0) {
            networkOperator = activity.getString(R.string.net_info_unknown);
        }
        String cellId = NetworkUtils.getCellId(activity);
        if (cellId == null || cellId.length() == 0) {
            cellId = activity.getString(R.string.net_info_unknown);
        }
        String cellSignalStr = NetworkUtils.getGsmSignal();
        if (cellSignalStr == null || cellSignalStr.equalsIgnoreCase("-1")) {
            cellSignalStr = activity.getString(R.string.net_info_unknown);
        }
        String wifiName = NetworkUtils.getWifiName(activity);
        if (wifiName == null) {
            wifiName = activity.getString(R.string.net_info_unknown);
        }
        String wifiSignalStr = String.valueOf(NetworkUtils.getWifiSignal(activity));
        if (wifiSignalStr == null || wifiSignalStr.equalsIgnoreCase("-1")) {
            wifiSignalStr = activity.getString(R.string.net_info_unknown);
        }
        // The cast requires the host to be SpeedTesterActivity; with no tracker or no fix,
        // location stays unknown.
        LocationTracker locationTracker = ((SpeedTesterActivity) activity).getLocationListener();
        String location = activity.getString(R.string.net_info_unknown);
        if (locationTracker != null) {
            Location gps = locationTracker.getBestLocation();
            if (gps != null) {
                // Latitude and longitude each get six decimals in the default locale, e.g.
                // 52.5200001 and 13.4049 become "52.520000; 13.404900".
                location = String.format("%.6f", gps.getLatitude()) + "; " + String.format("%.6f", gps.getLongitude());
            }
        }
        activity.runOnUiThread(new NetworkInfoUiUpdate(this, networkType, networkOperator, cellId, cellSignalStr, wifiName, wifiSignalStr, location));
        // Message 1 reaches NetworkInfoHandler after 5000 ms and starts the next run; a run that
        // returns early above never sends it, so the loop ends there.
        fragment.handler.sendEmptyMessageDelayed(1, 5000L);
    }
}
