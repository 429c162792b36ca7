package com.telredor.ratingspeed;

/**
 * Clears the test flags and testResult, then leaves the view work to the UI thread.
 */
class TestResetTask implements Runnable {

    final SpeedTestFragment fragment;

    TestResetTask(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void run() {
        fragment.testRunning = false;
        fragment.uploadStarted = false;
        // With no current result, a later TestCompletedTask will not save anything.
        fragment.testResult = null;
        fragment.getActivity().runOnUiThread(new TestStopTask(this));
    }
}
