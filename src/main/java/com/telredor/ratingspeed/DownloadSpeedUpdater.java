/*
 * Carries one download speed sample to the UI thread. There it shows the number, sets the download
 * status text and swings the gauge needle to the new speed.
 */
package com.telredor.ratingspeed;

class DownloadSpeedUpdater implements Runnable {
    final SpeedTestFragment fragment;
    private final double newValue;

    DownloadSpeedUpdater(SpeedTestFragment fragment, double newValue) {
        this.fragment = fragment;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        fragment.currentSpeedView.setText(String.valueOf(newValue));
        fragment.statusView.setText(R.string.info_download_test);
        fragment.rotateNeedle(newValue);
    }
}
