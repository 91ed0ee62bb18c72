package webview;

/**
 * Told by {@link com.lb.library.web.SimpleWebView} when its back/forward history changes.
 */
public interface OnStackChangedListener {

    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
