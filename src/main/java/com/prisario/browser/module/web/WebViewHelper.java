package com.prisario.browser.module.web;

import android.webkit.WebSettings;

import com.android.webviewlib.CustomWebView;

/**
 * Forced zoom of one web view: start() lets the user pinch-zoom the page even where the page
 * forbids it, stop() gives the view back its zoom setting.
 */
public class WebViewHelper {
    private final CustomWebView webView;

    public WebViewHelper(CustomWebView webView) {
        this.webView = webView;
    }

    public void start() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.runJavascript(CustomWebView.ZOOM_SCRIPT);
    }

    public void stop() {
        webView.getSettings().setSupportZoom(webView.preferences.isSupportZoom());
    }
}
