/*
 * Carries one upload speed sample to the UI thread. There it shows the number, sets the upload
 * status text and moves the needle, whose start angle onUploadSpeed reset to zero.
 */
package com.telredor.ratingspeed;

class UploadSpeedUpdater implements Runnable {
    final SpeedTestFragment fragment;
    private final double newValue;

    UploadSpeedUpdater(SpeedTestFragment fragment, double newValue) {
        this.fragment = fragment;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        fragment.currentSpeedView.setText(String.valueOf(newValue));
        fragment.statusView.setText(R.string.info_upload_test);
        fragment.rotateNeedle(newValue);
    }
}
