package common;

import fast.explorer.web.browser.R;

/**
 * The ids of SimpleWebView's parts: the page, its progress bar and the error view shown instead of
 * a page that failed to load.
 */
public final class ResIds {
    public static final int webView = R.id.simple_web_view;
    public static final int webProgressBar = R.id.simple_web_progress;
    public static final int webErrorView = R.id.simple_web_error;
    public static final int webErrorText = R.id.simple_web_error_text;
}
