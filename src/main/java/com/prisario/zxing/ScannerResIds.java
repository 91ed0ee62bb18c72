package com.prisario.zxing;

import fast.explorer.web.browser.R;

/**
 * The bitmap of the line that sweeps down the frame while scanning, unless the layout names
 * another.
 */
public final class ScannerResIds {
    public static final int scanLine = R.drawable.scanner_line;
}
