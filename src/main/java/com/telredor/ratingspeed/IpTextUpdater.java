/*
 * Shows a reported IP address on the UI thread. Outside a running test it only writes into an
 * empty field, so the last test's value stays.
 */
package com.telredor.ratingspeed;

class IpTextUpdater implements Runnable {
    final SpeedTestFragment fragment;
    private final String newValue;

    IpTextUpdater(SpeedTestFragment fragment, String newValue) {
        this.fragment = fragment;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        if (fragment.testRunning || fragment.ipView.getText().length() == 0) {
            fragment.ipView.setText(newValue);
        }
    }
}
