package com.prisario.browser;

import fast.explorer.web.browser.R;

/**
 * CornerFrameLayout's corner radii, read by index: the single radius first, then left bottom,
 * left top, right top and right bottom.
 */
public final class CornerStyleable {
    public static final int[] cornerFrameLayout = R.styleable.CornerFrameLayout;
}
