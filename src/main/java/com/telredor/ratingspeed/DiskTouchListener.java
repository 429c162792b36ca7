/*
 * Turns touches on the start disk into actions. A press swaps the disk image to its pressed look.
 * A release starts the test, or restarts it if one is running, and then restores the disk image to
 * match.
 */
package com.telredor.ratingspeed;

import android.view.MotionEvent;
import android.view.View;

class DiskTouchListener implements View.OnTouchListener {
    final SpeedTestFragment fragment;

    DiskTouchListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean onTouch = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.diskView.post(new PressedDiskRunnable(this));
            // Returning true for the down event makes Android keep sending this gesture's later
            // events here, including the up event that starts the test.
            onTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // startTest runs before the release image is posted, so ReleasedDiskRunnable already
            // sees the new testRunning value when it picks the disk image.
            fragment.startTest();
            fragment.diskView.post(new ReleasedDiskRunnable(this));
            onTouch = true;
        }

        return onTouch;
    }
}
