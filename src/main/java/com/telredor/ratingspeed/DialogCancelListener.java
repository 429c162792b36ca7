/*
 * Clicking the dialog button this listener is attached to clears the fragment's dialogsSuppressed
 * flag, which DialogShowListener sets while a dialog is displayed.
 */
package com.telredor.ratingspeed;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final SpeedTestFragment fragment;

    DialogCancelListener(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dialogsSuppressed = false;
    }
}
