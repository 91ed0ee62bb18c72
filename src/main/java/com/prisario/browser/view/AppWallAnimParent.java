/*
 * A frame layout that inflates the app-wall child layout into itself and, for as long as it is
 * attached to a window, applies the current theme, shows or hides itself according to the app-wall
 * config and receives the gift manager's animation callbacks.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import fast.explorer.web.browser.R;

import theme.ThemeManager;


import gift.GiftManager;

import z2.AppWallConfig;

public class AppWallAnimParent extends FrameLayout implements GiftManager.AppWallAnimListener {

    public AppWallAnimParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppWallAnimParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_appwall_child, this);
    }

    @Override
    public void onAnimReset() {

    }

    @Override
    public void updateTheme() {
        ThemeManager.getInstance().applyTheme(this);
    }

    @Override
    protected void onAttachedToWindow() {
        updateTheme();
        // INVISIBLE rather than GONE keeps the view's space in the layout when the app wall is
        // off.
        setVisibility(AppWallConfig.isEnabled() ? VISIBLE : INVISIBLE);
        GiftManager.getInstance().addAnimListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach to balance the registration made on attach.
        GiftManager.getInstance().removeAnimListener(this);
        super.onDetachedFromWindow();
    }
}
