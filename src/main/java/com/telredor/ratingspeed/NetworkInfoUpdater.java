package com.telredor.ratingspeed;

import android.location.Location;

import com.telredor.ratingspeed.location.LocationTracker;
import com.telredor.ratingspeed.network.NetworkUtils;

/**
 * Reads network, signal and location data off the UI thread. It then posts them to the UI and
 * schedules the next run.
 */
class NetworkInfoUpdater implements Runnable {

    final NetworkInfoFragment fragment;

    NetworkInfoUpdater(NetworkInfoFragment networkInfoFragment) {
        this.fragment = networkInfoFragment;
    }

    @Override
    public void run() {
        String networkType = NetworkUtils.getConnectionType(fragment.getActivity());
        if (networkType == null) {
            // Any value that cannot be read shows the shared "unknown" string. No field reaches
            // the UI as null.
            networkType = fragment.getString(R.string.net_info_unknown);
        }
        String networkOperator = NetworkUtils.getOperatorName(fragment.getActivity());
        if (networkOperator == null || networkOperator.length() == 0) {
            networkOperator = fragment.getString(R.string.net_info_unknown);
        }
        String cellId = NetworkUtils.getCellId(fragment.getActivity());
        if (cellId == null || cellId.length() == 0) {
            cellId = fragment.getString(R.string.net_info_unknown);
        }
        String cellSignalStr = String.valueOf(NetworkUtils.getCachedValue());
        // The value "-1" marks a signal reading as unavailable. The Wi-Fi check below uses the
        // same rule.
        if (cellSignalStr == null || cellSignalStr.equalsIgnoreCase("-1")) {
            cellSignalStr = fragment.getString(R.string.net_info_unknown);
        }
        String wifiName = NetworkUtils.getWifiName(fragment.getActivity());
        if (wifiName == null) {
            wifiName = fragment.getString(R.string.net_info_unknown);
        }
        String wifiSignalStr = String.valueOf(NetworkUtils.getWifiSignal(fragment.getActivity()));
        if (wifiSignalStr == null || wifiSignalStr.equalsIgnoreCase("-1")) {
            wifiSignalStr = fragment.getString(R.string.net_info_unknown);
        }
        // The cast requires the host activity to be a SpeedTesterActivity.
        LocationTracker locationRawSensor = ((SpeedTesterActivity) fragment.getActivity()).getLocationListener();
        String location = fragment.getString(R.string.net_info_unknown);
        if (locationRawSensor != null) {
            Location gps = locationRawSensor.getBestLocation();
            if (gps != null) {
                // This gives six decimals in the default locale, for example "12.345678;
                // -98.765432". Some locales use a comma as the decimal separator.
                location = String.format("%.6f", gps.getLatitude()) + "; " + String.format("%.6f", gps.getLongitude());
            }
        }
        // Text views may only be touched on the UI thread, so the values are handed over here.
        fragment.getActivity().runOnUiThread(new NetworkInfoUiUpdate(this, networkType, networkOperator, cellId, cellSignalStr, wifiName, wifiSignalStr, location));
        // The handler starts the next refresh 5 s from now, which keeps the loop going.
        fragment.handler.sendEmptyMessageDelayed(1, 5000L);
    }
}
