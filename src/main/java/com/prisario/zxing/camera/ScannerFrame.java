package com.prisario.zxing.camera;

import android.content.res.Resources;
import android.graphics.Rect;

/**
 * Where the scanning frame sits on the screen: centred across the screen's width, frameTop pixels
 * from the top, frameWidth by frameHeight pixels. The viewfinder sets the three fields from its
 * attributes and its height, and draws the frame this returns.
 */
public final class ScannerFrame {

    public static int frameTop;
    public static int frameWidth;
    public static int frameHeight;

    private static final ScannerFrame INSTANCE = new ScannerFrame();

    private ScannerFrame() {
    }

    public static ScannerFrame getInstance() {
        return INSTANCE;
    }

    /**
     * Null until a frame size has been set. For example, a 1080 px wide screen with a 540 x 540
     * frame at top 400 gives (270, 400, 810, 940).
     */
    public Rect getFramingRect() {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return null;
        }
        int left = (Resources.getSystem().getDisplayMetrics().widthPixels - frameWidth) / 2;
        return new Rect(left, frameTop, left + frameWidth, frameTop + frameHeight);
    }
}
