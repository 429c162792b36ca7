/*
 * UI-thread half of a test reset: it resets the web interface, stops loading and marks the
 * fragment stopped, then calls onTestReset.
 */
package com.telredor.ratingspeed;

class TestStopTask implements Runnable {

    final TestResetTask resetTask;

    TestStopTask(TestResetTask testResetTask) {
        this.resetTask = testResetTask;
    }

    @Override
    public void run() {
        resetTask.fragment.webInterface.reset();
        resetTask.fragment.webView.stopLoading();
        resetTask.fragment.setStopped(true);
        // While connected, the stopped state is lifted again and the test page reloads; offline,
        // the fragment stays stopped with no reload.
        if (resetTask.fragment.connected) {
            resetTask.fragment.setStopped(false);
            resetTask.fragment.webView.loadUrl("https://m.nettester.example/");
        }
        resetTask.fragment.onTestReset();
    }
}
