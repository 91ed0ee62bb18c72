/*
 * Edits the quick page-flip settings: an on/off switch and a choice among volume, left and right
 * modes, stored as an index. The flag and the index are read from AppPrefs with AppConfig
 * defaults, kept in fields, and written back on each change. The chosen mode's icons and labels
 * are tinted with the accent colour and the others with the text colour. The mode rows appear only
 * while flipping is enabled.
 */
package com.prisario.browser.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import app.prefs.AppPrefs;

import theme.ThemeManager;

import config.AppConfig;

import ads.InterstitialAds;

public class QuickFlipSettingActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int[] titles = new int[] {
            R.string.setting_quick_close,
            R.string.setting_quick_volume,
            R.string.setting_quick_left,
            R.string.setting_quick_right};
    private Toolbar toolbar;
    private SwitchCompat flipSwitch;
    private View selectModeLayout;
    private boolean flipEnabled;
    private int flipIndex;

    private ViewGroup volumeLayout;
    private ViewGroup leftLayout;
    private ViewGroup rightLayout;

    /**
     * Only direct children are tinted: each ImageView gets an SRC_IN colour filter and each
     * TextView a text colour, while nested groups and other views are left alone.
     */
    private void tintChildren(ViewGroup viewGroup, boolean select) {
        int color = select ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColor();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * An index of 2 highlights left and 3 highlights right; any other value highlights volume. A 0
     * is rewritten to 1 and saved, so a default of 0 is stored as 1 the first time the rows are
     * shown.
     */
    private void applyFlipSelection() {
        if (flipIndex == 2) {
            tintChildren(volumeLayout, false);
            tintChildren(leftLayout, true);
            tintChildren(rightLayout, false);
        } else if (flipIndex == 3) {
            tintChildren(volumeLayout, false);
            tintChildren(leftLayout, false);
            tintChildren(rightLayout, true);
        } else {
            tintChildren(volumeLayout, true);
            tintChildren(leftLayout, false);
            tintChildren(rightLayout, false);
            if (flipIndex == 0) {
                flipIndex = 1;
                AppPrefs.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
            }
        }
    }

    /**
     * The selection is applied only while enabled, so the 0 to 1 rewrite in applyFlipSelection
     * never happens while flipping is switched off.
     */
    private void updateSelectModeVisibility() {
        if (flipEnabled) {
            selectModeLayout.setVisibility(View.VISIBLE);
            applyFlipSelection();
        } else {
            selectModeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_flip_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        // Unset preferences fall back to the AppConfig values for both the flag and the index.
        flipEnabled = AppPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled);
        flipIndex = AppPrefs.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        flipSwitch = (SwitchCompat) findViewById(R.id.quick_flip_switch);
        // setChecked runs before the listener is attached, so loading the stored value triggers no
        // save.
        flipSwitch.setChecked(flipEnabled);
        flipSwitch.setOnCheckedChangeListener(this);

        selectModeLayout = findViewById(R.id.quick_flip_select_mode_layout);
        volumeLayout = (ViewGroup) findViewById(R.id.quick_volume_layout);
        volumeLayout.setOnClickListener(this);
        leftLayout = (ViewGroup) findViewById(R.id.quick_left_layout);
        leftLayout.setOnClickListener(this);
        rightLayout = (ViewGroup) findViewById(R.id.quick_right_layout);
        rightLayout.setOnClickListener(this);
        updateSelectModeVisibility();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes not made by a press, so only user toggles save the flag and refresh the
        // rows.
        if (!buttonView.isPressed()) {
            return;
        }
        if (buttonView.getId() == R.id.quick_flip_switch) {
            flipEnabled = isChecked;
            AppPrefs.getInstance().putBoolean("prisario_quick_page_flip_enable", flipEnabled);
            updateSelectModeVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        // There is no default case: a click from any other view saves and re-tints the current
        // index unchanged.
        switch (v.getId()) {
            case R.id.quick_volume_layout:
                flipIndex = 1;
                break;
            case R.id.quick_left_layout:
                flipIndex = 2;
                break;
            case R.id.quick_right_layout:
                flipIndex = 3;
                break;
        }
        AppPrefs.getInstance().putInt("prisario_quick_page_flip_index", flipIndex);
        applyFlipSelection();

    }
}
