package core;

import fast.explorer.web.browser.R;

/**
 * The scripts CustomWebView injects into pages and the messages it shows about page zoom.
 */
public final class WebScripts {
    /** Sends the selected text to the page bridge, for a search. */
    public static final int search = R.raw.search;
    /** Lets the user pinch-zoom a page that forbids it. */
    public static final int zoom = R.raw.zoom;
    /** Returns the selected text. */
    public static final int selection = R.raw.selection;
    /** Reports the page's address to the page bridge, for its ad-block rule. */
    public static final int adBlock = R.raw.ad_block;

    public static final int pageZoomForbidden = R.string.page_zoom_forbidden;
    public static final int zoomOff = R.string.zoom_off;
}
