/*
 * Swaps the start disk to its pressed image. DiskTouchListener posts it on a touch down, so it
 * runs on the disk view's UI thread.
 */
package com.telredor.ratingspeed;

class PressedDiskRunnable implements Runnable {
    final DiskTouchListener touchListener;

    PressedDiskRunnable(DiskTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.fragment.diskView.setImageResource(R.drawable.main_disk_pressed);
    }
}
