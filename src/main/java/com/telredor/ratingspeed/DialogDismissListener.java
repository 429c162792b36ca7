package com.telredor.ratingspeed;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final SpeedTestFragment fragment;

    DialogDismissListener(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    /**
     * Dismissing leaves dialogsSuppressed unchanged. Only the cancel button clears it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
