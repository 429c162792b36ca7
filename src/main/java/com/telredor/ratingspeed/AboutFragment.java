/*
 * A screen that, once attached, sets the About title through its SpeedTesterActivity host, then
 * returns a bare WebView and posts a PrivacyPolicyLoader onto that view's queue, so the page loads
 * after onCreateView has returned.
 */
package com.telredor.ratingspeed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the privacy policy page.
 */
public class AboutFragment extends Fragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((SpeedTesterActivity) activity).showAboutTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.post(new PrivacyPolicyLoader(this, webView));
        return webView;
    }
}
