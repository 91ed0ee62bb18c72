package com.prisario.zxing;

import fast.explorer.web.browser.R;

/**
 * The viewfinder's colours: the shade outside the frame while scanning and over a result, and the
 * points the decoder finds.
 */
public final class ScannerColorIds {
    public static final int mask = R.color.scanner_mask;
    public static final int resultMask = R.color.scanner_result_mask;
    public static final int resultPoint = R.color.scanner_result_point;
}
