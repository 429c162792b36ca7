/*
 * Loads the privacy policy page into the given web view when run. A plain WebViewClient is set
 * first, so the navigation stays inside this view instead of being handed to an outside browser.
 */
package com.telredor.ratingspeed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PrivacyPolicyLoader implements Runnable {
    final AboutFragment fragment;
    private final WebView webView;

    PrivacyPolicyLoader(AboutFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://nettester.example/privacy-policy-android");
    }
}
