/*
 * Shows a reported provider name in upper case on the UI thread. Outside a running test it only
 * fills an empty field, so the previous value is kept.
 */
package com.telredor.ratingspeed;

class IspTextUpdater implements Runnable {
    final SpeedTestFragment fragment;
    private final String newValue;

    IspTextUpdater(SpeedTestFragment fragment, String newValue) {
        this.fragment = fragment;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        if (fragment.testRunning || fragment.ispView.getText().length() == 0) {
            fragment.ispView.setText(newValue.toUpperCase());
        }
    }
}
