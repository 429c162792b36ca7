/*
 * Runs on the UI thread when a test finishes. It reloads the test page, resets the progress bar
 * and needle, shows the final download, upload and ping with their units, and opens the result
 * dialog. If a pending testResult exists, it is filled with the speeds and device data, stored and
 * cleared, and an upload of saved results follows.
 */
package com.telredor.ratingspeed;

import com.telredor.ratingspeed.network.ResultsUploader;

class TestCompletedTask implements Runnable {

    final SpeedTestFragment fragment;
    private final double downloadValue;
    private final double uploadValue;
    private final String pingValue;

    TestCompletedTask(SpeedTestFragment speedTestFragment, double download, double upload, String ping) {
        this.fragment = speedTestFragment;
        this.downloadValue = download;
        this.uploadValue = upload;
        this.pingValue = ping;
    }

    @Override
    public void run() {
        fragment.setStopped(false);
        fragment.webView.loadUrl("https://m.nettester.example/");
        fragment.statusView.setText(R.string.info_test_completed);
        fragment.progressBar.setProgress(0);
        fragment.downloadView.setText(String.valueOf(downloadValue));
        fragment.downloadUnitView.setText(R.string.info_speed_unit);
        fragment.uploadView.setText(String.valueOf(uploadValue));
        fragment.uploadUnitView.setText(R.string.info_speed_unit);
        fragment.pingView.setText(pingValue);
        // Clearing the live speed text and turning the needle to 0.0 leave the gauge at rest.
        fragment.currentSpeedView.setText("");
        fragment.rotateNeedle(0.0);
        fragment.showResultDialog(downloadValue, uploadValue, pingValue);
        // testResult is cleared after saving, so running this task again saves nothing.
        if (fragment.testResult != null) {
            fragment.testResult.setDownloadMbs(downloadValue);
            fragment.testResult.setUploadMbs(uploadValue);
            // The cast requires the host to be SpeedTesterActivity, whose location tracker
            // supplies position data for the record.
            fragment.testResult.fillFromDevice(fragment.getActivity(), ((SpeedTesterActivity) fragment.getActivity()).getLocationListener());
            fragment.storeResult(fragment.testResult);
            fragment.testResult = null;
            // The upload starts only after storeResult, so the new result is saved locally first.
            ResultsUploader.startUpload(fragment.getActivity());
        }
    }
}
