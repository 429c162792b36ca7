/*
 * Tells the page in the fragment's WebView to start its ping test, then at once logs the page's
 * HTML to the console behind the fixed prefix used for parsing it.
 */
package com.telredor.ratingspeed;

class PingTestStarter implements Runnable {

    final SpeedTestFragment fragment;

    PingTestStarter(SpeedTestFragment speedTestFragment) {
        this.fragment = speedTestFragment;
    }

    @Override
    public void run() {
        fragment.webView.loadUrl("javascript:(pingTest())();");
        fragment.webView.loadUrl("javascript:console.log('com.telredor.ratingspeed.UNIQUE_MAGIC_PREFIX_FOR_PARSING_HTML_OF_WEBVIEW'+document.getElementsByTagName('html')[0].innerHTML);");
    }
}
