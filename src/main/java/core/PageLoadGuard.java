package core;

import com.android.webviewlib.CustomWebView;

import java.util.Map;

/**
 * Holds back a load asked of a web view before its first page is done (a new tab still opening
 * its home page) and replays it once the view is ready. Only the last load asked is kept: a newer
 * one replaces it.
 */
public class PageLoadGuard {
    private boolean ready;
    private Runnable pendingLoad;

    public boolean isReady() {
        return ready;
    }

    /**
     * The view finished (or failed) its first page or had its state restored: from now on loads
     * go straight through, and the one held back, if any, is made now.
     */
    public void setReady() {
        ready = true;
        Runnable load = pendingLoad;
        pendingLoad = null;
        if (load != null) {
            load.run();
        }
    }

    public void deferLoadUrl(final CustomWebView view, final String url) {
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        };
    }

    public void deferLoadUrlWithHeaders(final CustomWebView view, final String url, final Map<String, String> headers) {
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url, headers);
            }
        };
    }

    public void deferLoadData(final CustomWebView view, final String data, final String mimeType, final String encoding) {
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                view.loadData(data, mimeType, encoding);
            }
        };
    }

    public void deferLoadDataWithBaseURL(final CustomWebView view, final String baseUrl, final String data,
                                         final String mimeType, final String encoding, final String historyUrl) {
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            }
        };
    }
}
