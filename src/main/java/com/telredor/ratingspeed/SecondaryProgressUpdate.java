/*
 * Shows upload progress as a percentage in the upload field and on the progress bar shared with
 * download, capping values above 100, so 250 displays as 100.
 */
package com.telredor.ratingspeed;

class SecondaryProgressUpdate implements Runnable {

    final SpeedTestFragment fragment;
    private final int value;

    SecondaryProgressUpdate(SpeedTestFragment speedTestFragment, int value) {
        this.fragment = speedTestFragment;
        this.value = value;
    }

    @Override
    public void run() {
        int percentage = value;
        if (percentage > 100) {
            percentage = 100;
        }
        fragment.uploadView.setText(String.valueOf(percentage));
        fragment.uploadUnitView.setText(R.string.info_percent_unit);
        fragment.progressBar.setProgress(percentage);
    }
}
