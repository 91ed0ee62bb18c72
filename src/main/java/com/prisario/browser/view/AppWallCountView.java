/*
 * Builds a count badge entirely in its constructor: centred 10 sp white text with a minimum size,
 * side padding and a red rounded background.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import util.DensityUtils;
import utils.DrawableUtils;

/**
 * A small round badge holding a count (gifts, sniffed files), white on red.
 */
public class AppWallCountView extends AppCompatTextView {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(10);
        int minSize = DensityUtils.dp2px(context, 16);
        setMinWidth(minSize);
        setMinHeight(minSize);
        int padding = DensityUtils.dp2px(context, 4);
        setPadding(padding, 0, padding, 0);
        // With the radius at half the minimum size, a badge at minimum size is round, and a longer
        // count widens it into a pill.
        setBackground(DrawableUtils.createRoundRect(minSize / 2f, 0xFFFF4040));
    }
}
