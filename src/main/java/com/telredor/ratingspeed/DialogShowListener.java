/*
 * Marks the fragment's dialogs as suppressed as soon as a dialog appears. The flag is cleared
 * again by DialogCancelListener's button click.
 */
package com.telredor.ratingspeed;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {

    final SpeedTestFragment fragment;

    DialogShowListener(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        fragment.dialogsSuppressed = true;
    }
}
