/*
 * Restores the start disk after a release: the stop image while a test runs, the plain image
 * otherwise. It reads testRunning when it runs, which is after startTest has already updated it.
 */
package com.telredor.ratingspeed;

class ReleasedDiskRunnable implements Runnable {
    final DiskTouchListener touchListener;

    ReleasedDiskRunnable(DiskTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        if (touchListener.fragment.testRunning){
            touchListener.fragment.diskView.setImageResource(R.drawable.main_disk_stop);
        } else {
            touchListener.fragment.diskView.setImageResource(R.drawable.main_disk);
        }
    }
}
