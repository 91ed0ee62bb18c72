package com.prisario.zxing;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The size the scanning frame is measured against: the screen's shorter side in pixels, so the
 * default frame (half of it each way) fits in portrait and landscape alike.
 */
public final class ScannerDimens {
    public static final int baseSize = shorterSide(Resources.getSystem().getDisplayMetrics());

    private static int shorterSide(DisplayMetrics metrics) {
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
