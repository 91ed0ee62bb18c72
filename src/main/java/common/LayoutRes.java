/*
 * Maps the app's simple_web_view layout to a shared constant.
 */
package common;

import fast.explorer.web.browser.R;

/**
 * SimpleWebView's layout.
 */
public final class LayoutRes {
    public static final int simpleWebView = R.layout.simple_web_view;
}
