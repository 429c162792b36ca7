/*
 * Shows connection type, operator, cell ID and signal, Wi-Fi name and signal, and location in
 * seven TextViews. On attach it sets the Network info title through SpeedTesterActivity;
 * onCreateView inflates the layout, binds every field, then sends message 1 to a
 * NetworkInfoHandler. handler and updateTask are package-visible so tests can check for a queued
 * message 1 and run an update directly.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the connection, cell, Wi-Fi and location details, refreshed every 5 s.
 */
public class NetworkInfoFragment extends Fragment {

    Handler handler = new NetworkInfoHandler(this);
    NetworkInfoUpdater updateTask = new NetworkInfoUpdater(this);
    TextView networkTypeText, operatorText, cellIdText, cellSignalText, wifiNameText, wifiSignalText, locationText;

    public static NetworkInfoFragment newInstance() {
        return new NetworkInfoFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((SpeedTesterActivity) activity).showNetworkInfoTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_info_fragment, container, false);
        networkTypeText = (TextView) view.findViewById(R.id.tvNetworkType);
        operatorText = (TextView) view.findViewById(R.id.tvOperator);
        cellIdText = (TextView) view.findViewById(R.id.tvCellId);
        cellSignalText = (TextView) view.findViewById(R.id.tvCellSignal);
        wifiNameText = (TextView) view.findViewById(R.id.tvWifiName);
        wifiSignalText = (TextView) view.findViewById(R.id.tvWifiSignal);
        locationText = (TextView) view.findViewById(R.id.tvLocation);
        // Sent only once all seven fields are bound.
        handler.sendEmptyMessage(1);
        return view;
    }
}
