package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import u9.ViewSizeListener;

/**
 * Stand-in for the banner ad container: the ad service is not rebuilt, so no banner is ever put in
 * it. Like the real one, it tells its listener when its size changes.
 */
public class BannerAdsContainer extends FrameLayout {
    private ViewSizeListener listener;

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(ViewSizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (listener != null) {
            listener.onViewSizeChanged(width, height);
        }
    }
}
