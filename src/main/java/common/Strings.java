package common;

import fast.explorer.web.browser.R;

/**
 * SimpleWebView's message for a page that failed to load, unless the caller set its own.
 */
public final class Strings {
    public static final int webLoadFailed = R.string.web_load_failed;
}
