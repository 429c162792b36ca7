/*
 * Polls connectivity every 5 seconds on the handler's thread. It tells the fragment only when the
 * state changes, by flipping connected and calling onConnected or onDisconnected.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.telredor.ratingspeed.network.NetworkUtils;

class ConnectivityCheckHandler extends Handler {

    final SpeedTestFragment fragment;

    ConnectivityCheckHandler(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Activity act = fragment.getActivity();
        if (act != null) {
            if (NetworkUtils.isNetworkConnected(act)) {
                // Comparing with the stored flag keeps repeated polls with the same state from
                // firing the callbacks again.
                if (!fragment.connected) {
                    fragment.connected = true;
                    fragment.onConnected();
                }
            } else if (fragment.connected) {
                fragment.connected = false;
                fragment.onDisconnected();
            }
            // The reschedule sits inside the activity check, so polling stops for good once
            // getActivity returns null.
            this.sendEmptyMessageDelayed(1, 5000L);
        }
    }
}
