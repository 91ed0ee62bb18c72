/*
 * A settings row that shows the gift count as a badge and opens the gifts on click. It registers
 * with the gift manager only while attached, so onDataChanged keeps the badge current during that
 * span, and the flag icon and title colours are set from outside.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import fast.explorer.web.browser.R;


import gift.GiftManager;

/**
 * Gift View
 */
public class AppWallSettingView extends RelativeLayout implements View.OnClickListener, GiftManager.AppWallSettingListener {

    private final AppCompatImageView flagView;
    private final TextView titleView;
    private final AppWallCountView countView;

    public AppWallSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_setting_gift, this);
        this.titleView = findViewById(R.id.main_gift_text);
        this.flagView = findViewById(R.id.main_gift_flag);
        this.countView = findViewById(R.id.main_gift_count);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is absent while detached, so the badge is refreshed before registering
        // again.
        onDataChanged();
        GiftManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        GiftManager.getInstance().openGift(getContext());
    }

    @Override
    public void onDataChanged() {
        int count = GiftManager.getInstance().getGiftCount();
        countView.setText(String.valueOf(count));
        // Zero hides the badge but keeps its space; any other count, for example 3, is shown as
        // "3".
        countView.setVisibility(count != 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        GiftManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * SRC_IN keeps the icon's shape and alpha and replaces its colour with the given one.
     */
    public void setFlagColor(int color) {
        flagView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
