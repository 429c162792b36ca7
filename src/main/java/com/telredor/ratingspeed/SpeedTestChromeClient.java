/*
 * Handles browser-side events of the test page for SpeedTestFragment. Prefixed console messages
 * carry page text back to the app's parser. Alerts are logged and confirmed without any dialog,
 * and storage quota requests are granted.
 */
package com.telredor.ratingspeed;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

class SpeedTestChromeClient extends WebChromeClient {
    final SpeedTestFragment fragment;

    SpeedTestChromeClient(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size; for example, an estimate of 5,000,000 bytes becomes a
        // 10,000,000-byte quota, which leaves room before another request.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // use console messages to receive text from html
        if (consoleMessage.message().startsWith("com.telredor.ratingspeed.UNIQUE_MAGIC_PREFIX_FOR_PARSING_HTML_OF_WEBVIEW")) {
            // A message with the prefix carries page HTML through the console. The prefix is cut
            // off and the rest goes to the parser; other messages are only logged. Returning true
            // marks every message as handled.
            fragment.webInterface.parseHtml(consoleMessage.message().substring("com.telredor.ratingspeed.UNIQUE_MAGIC_PREFIX_FOR_PARSING_HTML_OF_WEBVIEW".length()));
        } else {
            Log.i("SpeedTestFragment", "onConsoleMessage: " + consoleMessage.message());
        }
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("SpeedTestFragment", "onJsAlert: " + message);
        // Confirming the result closes the alert without any dialog, so the page's script
        // continues at once.
        result.confirm();
        return true;
    }
}
