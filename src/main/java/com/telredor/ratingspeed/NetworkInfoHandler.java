/*
 * On any message, starts the fragment's updateTask on a new thread so the network lookups run off
 * the handler's thread.
 */
package com.telredor.ratingspeed;

import android.os.Handler;
import android.os.Message;

class NetworkInfoHandler extends Handler {

    final NetworkInfoFragment fragment;

    NetworkInfoHandler(NetworkInfoFragment networkInfoFragment) {
        this.fragment = networkInfoFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skipping when detached ends the refresh loop that NetworkInfoUpdater keeps alive by
        // sending message 1 again.
        if (fragment.getActivity() != null) {
            new Thread(fragment.updateTask).start();
        }
    }
}
