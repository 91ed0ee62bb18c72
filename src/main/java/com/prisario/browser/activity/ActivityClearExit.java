/*
 * Edits three preferences that decide whether browser history, cookies and cache are cleared when
 * the browser exits. Each option has a checkbox and a surrounding row, and both can change it.
 * Checkbox changes are saved only when the user presses the box itself. A row click toggles the
 * box and writes the preference directly, so programmatic setChecked calls never save a second
 * time.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.prefs.AppPrefs;

import theme.ThemeManager;

import fast.explorer.web.browser.R;

public class ActivityClearExit extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AppCompatCheckBox browserHistoryCheck;
    private AppCompatCheckBox cacheCheck;
    private AppCompatCheckBox cookiesCheck;
    private Toolbar toolbar;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.clear_data_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        browserHistoryCheck = findViewById(R.id.clear_data_browser_history_cb);
        cookiesCheck = findViewById(R.id.clear_data_cookies_cb);
        cacheCheck = findViewById(R.id.clear_data_cache_cb);
        browserHistoryCheck.setOnCheckedChangeListener(this);
        cookiesCheck.setOnCheckedChangeListener(this);
        cacheCheck.setOnCheckedChangeListener(this);
        findViewById(R.id.clear_data_browser_history).setOnClickListener(this);
        findViewById(R.id.clear_data_cookies).setOnClickListener(this);
        findViewById(R.id.clear_data_cache).setOnClickListener(this);
        // These calls come after the listeners are attached, but the box is not pressed, so
        // onCheckedChanged saves nothing while the stored values load.
        browserHistoryCheck.setChecked(AppPrefs.getInstance().isClearHistoryOnExit());
        cookiesCheck.setChecked(AppPrefs.getInstance().isClearCookiesOnExit());
        cacheCheck.setChecked(AppPrefs.getInstance().isClearCacheOnExit());
        updateActionBarHeight();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_exit;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // isPressed is true only for a touch on the box itself. setChecked from initViews or from
        // a row click is ignored here, and those callers handle saving.
        if (compoundButton.isPressed()) {
            switch (compoundButton.getId()) {
                case R.id.clear_data_browser_history_cb:
                    AppPrefs.getInstance().setClearHistoryOnExit(z);
                    return;
                case R.id.clear_data_cache_cb:
                    AppPrefs.getInstance().setClearCacheOnExit(z);
                    return;
                case R.id.clear_data_cookies_cb:
                    AppPrefs.getInstance().setClearCookiesOnExit(z);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A row click flips its checkbox and stores the new state. For cache and cookies the
        // preference is written before the box changes, which makes no difference because
        // onCheckedChanged ignores unpressed changes.
        switch (view.getId()) {
            case R.id.clear_data_browser_history:
                if (browserHistoryCheck.isChecked()) {
                    browserHistoryCheck.setChecked(false);
                    AppPrefs.getInstance().setClearHistoryOnExit(false);
                    return;
                }
                browserHistoryCheck.setChecked(true);
                AppPrefs.getInstance().setClearHistoryOnExit(true);
                return;
            case R.id.clear_data_cache:
                if (cacheCheck.isChecked()) {
                    AppPrefs.getInstance().setClearCacheOnExit(false);
                    cacheCheck.setChecked(false);
                    return;
                }
                AppPrefs.getInstance().setClearCacheOnExit(true);
                cacheCheck.setChecked(true);
                return;
            case R.id.clear_data_cookies:
                if (cookiesCheck.isChecked()) {
                    AppPrefs.getInstance().setClearCookiesOnExit(false);
                    cookiesCheck.setChecked(false);
                    return;
                }
                AppPrefs.getInstance().setClearCookiesOnExit(true);
                cookiesCheck.setChecked(true);
                return;
            default:
                return;
        }
    }
}
