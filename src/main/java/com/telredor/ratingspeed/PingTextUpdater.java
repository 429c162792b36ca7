/*
 * Shows a reported ping text on the UI thread. While no test runs, it writes only into an empty
 * field, so a finished test's value stays.
 */
package com.telredor.ratingspeed;

class PingTextUpdater implements Runnable {
    final SpeedTestFragment fragment;
    private final String newValue;

    PingTextUpdater(SpeedTestFragment fragment, String newValue) {
        this.fragment = fragment;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        if (fragment.testRunning || fragment.pingView.getText().length() == 0) {
            fragment.pingView.setText(newValue);
        }
    }
}
