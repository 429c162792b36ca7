/*
 * Asks the page loaded in the fragment's WebView to start its automatic test by calling the page's
 * automaticTest() function.
 */
package com.telredor.ratingspeed;

import android.os.Build;
import android.util.Log;

class AutoTestStarter implements Runnable {

    final SpeedTestFragment fragment;

    AutoTestStarter(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void run() {
        Log.i("SpeedTestFragment", "Calling init auto testing on remote server");
        // From KitKat on, evaluateJavascript runs the call directly; older versions only take it
        // as a javascript: URL passed to loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragment.webView.evaluateJavascript("automaticTest();", null);
        } else {
            fragment.webView.loadUrl("javascript:(automaticTest())();");
        }
    }
}
