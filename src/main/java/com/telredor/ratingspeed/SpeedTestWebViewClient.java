/*
 * Reacts to page load events of the fragment's WebView. The test page starting disables the disk,
 * and any load error ends the test as failed. Every finished load resets the test state,
 * re-enables the disk, dismisses the connect dialog and schedules a delayed logger. Resource loads
 * are stopped while the fragment is not connected.
 */
package com.telredor.ratingspeed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SpeedTestWebViewClient extends WebViewClient {
    final SpeedTestFragment fragment;

    SpeedTestWebViewClient(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // make sure to get notification for correct url
        if (url.equals("https://m.nettester.example/")) {
            Log.i("SpeedTestFragment", "onPageStarted " + url);
            fragment.setTestButtonState(false);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        Log.i("SpeedTestFragment", "onReceivedError: " + description + ", code=" + errorCode + ", url=" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Every reported load error ends the test as failed through onFinalResult, which also
        // schedules the trigger's next run.
        fragment.onFinalResult(false, 0, 0, "");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("SpeedTestFragment", "onPageFinished: " + url);
        // Each finished load, whatever its URL, clears testRunning and the record, so late
        // callbacks stop storing values.
        fragment.testRunning = false;
        fragment.testResult = null;
        fragment.setTestButtonState(true);
        if (fragment.connectDialog != null && fragment.connectDialog.isShowing()) {
            fragment.connectDialog.dismiss();
        }
        // PageHtmlLogger runs 2 seconds after the load finishes.
        fragment.webView.postDelayed(new PageHtmlLogger(this), 2000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i("SpeedTestFragment", "onLoadResource: " + url);
        if (!fragment.connected) {
            /* stop page loading while there is no connection */
            fragment.webView.getSettings().setJavaScriptEnabled(false);
            fragment.webView.stopLoading();
            fragment.webView.getSettings().setJavaScriptEnabled(true);
        }
        super.onLoadResource(view, url);
    }
}
