package com.telredor.ratingspeed;

import com.telredor.ratingspeed.network.ResultsUploader;

/**
 * Shows the final results on the UI thread and saves the finished measurement.
 */
class TestCompletedTask implements Runnable {

    final SpeedTestFragment fragment;
    private final double downloadValue;
    private final double uploadValue;
    private final String ratingsValue;

    /**
     * value is the download speed, value2 the upload speed and value3 the rating text.
     */
    TestCompletedTask(SpeedTestFragment speedTestFragment, double value, double value2, String value3) {
        this.fragment = speedTestFragment;
        this.downloadValue = value;
        this.uploadValue = value2;
        this.ratingsValue = value3;
    }

    @Override
    public void run() {
        // The fragment is marked as not stopped before the test page is loaded again.
        fragment.setStopped(false);
        fragment.webView.loadUrl("http://m.nettester.example");
        fragment.statusText.setText(R.string.info_test_completed);
        fragment.progressBar.setProgress(0);
        fragment.downloadValueText.setText(String.valueOf(downloadValue));
        fragment.downloadUnitText.setText(R.string.info_speed_unit);
        fragment.uploadValueText.setText(String.valueOf(uploadValue));
        fragment.uploadUnitText.setText(R.string.info_speed_unit);
        fragment.ratingText.setText(ratingsValue);
        fragment.extraInfoText.setText("");
        fragment.updateGauge(0.0);
        fragment.showResults(downloadValue, uploadValue, ratingsValue);
        // currentResult is cleared after saving, so running this task again saves nothing.
        if (fragment.currentResult != null) {
            fragment.currentResult.setDownloadSpeed(downloadValue);
            fragment.currentResult.setUploadSpeed(uploadValue);
            fragment.currentResult.setEnvironmentInfo(fragment.getActivity(), ((SpeedTesterActivity) fragment.getActivity()).getLocationTracker());
            fragment.saveResult(fragment.currentResult);
            fragment.currentResult = null;
            ResultsUploader.startUpload(fragment.getActivity());
        }
    }
}
