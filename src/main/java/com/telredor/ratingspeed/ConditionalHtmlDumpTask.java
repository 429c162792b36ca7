/*
 * Logs the page's full HTML to the WebView console behind a fixed prefix so it can be picked out
 * and parsed, but only while a test runs and the device is connected.
 */
package com.telredor.ratingspeed;

class ConditionalHtmlDumpTask implements Runnable {

    final SpeedTestFragment fragment;

    ConditionalHtmlDumpTask(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void run() {
        if (fragment.testRunning && fragment.connected) {
            fragment.webView.loadUrl("javascript:console.log('com.telredor.ratingspeed.UNIQUE_MAGIC_PREFIX_FOR_PARSING_HTML_OF_WEBVIEW'+document.getElementsByTagName('html')[0].innerHTML);");
        }
    }
}
