package com.telredor.ratingspeed;

/**
 * Asks the page to log its whole HTML under a fixed prefix. Run it on the UI thread, because
 * WebView calls belong there.
 */
class PageHtmlLogger implements Runnable {

    final SpeedTestWebViewClient listener;

    PageHtmlLogger(SpeedTestWebViewClient listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Writes the page HTML to the console, tagged with a prefix so it can be picked out and parsed
        listener.fragment.webView.loadUrl("javascript:console.log('com.telredor.ratingspeed.UNIQUE_MAGIC_PREFIX_FOR_PARSING_HTML_OF_WEBVIEW'+document.getElementsByTagName('html')[0].innerHTML);");
    }
}
