package com.android.webviewlib;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The callback types of a CustomWebView. Its clients report to the web view, which keeps its page
 * state and passes the events on to a WebViewClientCallback (what the page shows: progress, title,
 * icon, address, file chooser, new windows) and a WebChromeClientCallback (when a page load
 * starts, finishes or fails). A PageListener hears which address the tab in front shows.
 */
public final class WebViewCallbacks {

    private WebViewCallbacks() {
    }

    public interface WebViewClientCallback {

        void onProgressChanged(WebView view, int progress);

        void onTitleLoaded(WebView view, String title);

        void onIconLoaded(WebView view, Bitmap icon);

        /**
         * Returns true when a file chooser was opened; the callback must then be answered.
         */
        boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);

        /**
         * Returns the web view that takes the page a script opens in a new window, or null to
         * refuse the window.
         */
        WebView onCreateWindow(WebView view);

        /**
         * The address in the history of the view changed (a new page or a script-made entry).
         */
        void onUrlChanged(WebView view, String url);
    }

    public interface WebChromeClientCallback {

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    public interface PageListener {

        /**
         * The tab in front shows another address (a page started loading or another tab came to
         * the front). The address may be null for a tab that has not loaded anything.
         */
        void onPageChanged(String url);
    }
}
