package com.telredor.ratingspeed;

/**
 * Clears the test flags and currentResult, then leaves the view work to the UI thread.
 */
class TestResetTask implements Runnable {

    final SpeedTestFragment fragment;

    TestResetTask(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void run() {
        fragment.testRunning = false;
        fragment.testStarted = false;
        // With no current result, a later TestCompletedTask will not save anything.
        fragment.currentResult = null;
        fragment.getActivity().runOnUiThread(new TestStopTask(this));
    }
}
