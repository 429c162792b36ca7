/*
 * Shows download progress as a percentage in the download field and on the progress bar shared
 * with upload.
 */
package com.telredor.ratingspeed;

class PrimaryProgressUpdate implements Runnable {

    final SpeedTestFragment fragment;
    private final int percentValue;

    PrimaryProgressUpdate(SpeedTestFragment speedTestFragment, int percentValue) {
        this.fragment = speedTestFragment;
        this.percentValue = percentValue;
    }

    @Override
    public void run() {
        int value = percentValue;
        // Values above 100 are capped, so 130 shows and sets 100; values at or below 100,
        // negatives included, pass through unchanged.
        if (value > 100) {
            value = 100;
        }
        fragment.downloadView.setText(String.valueOf(value));
        fragment.downloadUnitView.setText(R.string.info_percent_unit);
        fragment.progressBar.setProgress(value);
    }
}
