/*
 * A frame that inflates a switch button and an indicator image and shows one of them, chosen by
 * the app style type. The checked flag is its only state: setChecked, setSelected and
 * setCheckedWithAnimation all write it, pass it to the switch and to the image's selected state,
 * and isSelected returns it. Clickable state and click listeners set on the container are mirrored
 * onto the children so that taps reach the container's handler.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.view.button.SwitchButton;

import t2.Drawables;
import t2.Ids;
import t2.Layouts;
import t2.Styleables;

import z2.AppWallConfig;

/**
 * 开关按钮封装
 */
public class SwitchContainer extends FrameLayout {

    private final SwitchButton switchButton;
    private final AppCompatImageView indicatorImage;
    private boolean checked = false;

    public SwitchContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The image reads its selected state from isSelected, which returns the checked value just
     * stored.
     */
    public void setCheckedWithAnimation(boolean checked, boolean animate) {
        this.checked = checked;
        switchButton.setChecked(checked, animate);
        indicatorImage.setSelected(isSelected());
    }

    @Override
    public boolean isSelected() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setCheckedWithAnimation(checked, false);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // The base constructor may get here (an onClick attribute) before the children exist.
        if (switchButton != null) {
            switchButton.setClickable(clickable);
            indicatorImage.setClickable(clickable);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        if (switchButton != null) {
            switchButton.setClickable(false);
            indicatorImage.setClickable(false);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        setCheckedWithAnimation(selected, false);
    }

    public SwitchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, Layouts.switchContainer, this);

        switchButton = findViewById(Ids.switchButton);
        indicatorImage = findViewById(Ids.switchImage);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.SwitchContainer);

        // 0 means the attribute was not given; style 3 then falls back to the default indicator
        // drawable.
        int indicatorResource = a.getResourceId(Styleables.SwitchContainer_imageRes, 0);
        // The children copy the clickable state set on the container from its attributes, unless
        // those gave the container a click handler.
        switchButton.setClickable(isClickable() && !hasOnClickListeners());
        indicatorImage.setClickable(isClickable() && !hasOnClickListeners());
        // Style types 0 to 2 show the switch and style 3 shows the image. Any other value leaves
        // both children as the layout inflated them.
        switch (AppWallConfig.getStyleType(context)) {
            case 0:
            case 1:
            case 2:
                switchButton.setVisibility(View.VISIBLE);
                indicatorImage.setVisibility(View.GONE);
                break;
            case 3:
                switchButton.setVisibility(View.GONE);
                indicatorImage.setVisibility(View.VISIBLE);
                if (indicatorResource != 0) {
                    indicatorImage.setImageResource(indicatorResource);
                } else {
                    indicatorImage.setImageResource(Drawables.switchIndicator);
                }
                break;
        }
    }
}
