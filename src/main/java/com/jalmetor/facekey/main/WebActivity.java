/*
 * Shows one server page in a full-screen WebView, with JavaScript on. The URL is built from a
 * stored base address, the route in the launching intent and the stored login token. Back steps
 * through the page history before it leaves the activity.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

/**
 * Shows the server's H5 page for the route in the "url" extra (e.g. "/intercomRecord"), under
 * ATTEND_URL, with the login token.
 */
public class WebActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String route = getIntent().getStringExtra("url");
        // substring(1) drops the route's leading "/", so "/attendRecord" adds "attendRecord"
        // straight onto ATTEND_URL; the stored base must supply the separating slash, and the
        // extra must not be null.
        webView.loadUrl(HWFaceCommonUtil.shareGet("ATTEND_URL") + route.substring(1)
                + "?token=" + HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
