package com.prisario.zxing;

import fast.explorer.web.browser.R;

/**
 * ViewfinderView's attributes: the frame's place and size, its corner marks, the scan line and
 * whether the points the decoder finds are drawn.
 */
public final class ScannerStyleable {
    public static final int[] viewfinderView = R.styleable.ViewfinderView;
    public static final int topOffset = R.styleable.ViewfinderView_scannerTopOffset;
    public static final int frameWidth = R.styleable.ViewfinderView_scannerFrameWidth;
    public static final int frameHeight = R.styleable.ViewfinderView_scannerFrameHeight;
    public static final int cornerColor = R.styleable.ViewfinderView_scannerCornerColor;
    public static final int cornerLength = R.styleable.ViewfinderView_scannerCornerLength;
    public static final int cornerWidth = R.styleable.ViewfinderView_scannerCornerWidth;
    public static final int scanLine = R.styleable.ViewfinderView_scannerLine;
    public static final int scanSpeed = R.styleable.ViewfinderView_scannerSpeed;
    public static final int showPoints = R.styleable.ViewfinderView_scannerShowPoints;
}
