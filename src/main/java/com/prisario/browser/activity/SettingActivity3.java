/*
 * Top-level settings screen that links to the individual settings pages and an in-place settings
 * search. Most pages are started for a result with request code 20251112, and their
 * "PreferenceChanged" extra is recorded in a flag. `finish` always returns that flag to this
 * screen's own caller with `RESULT_OK`. The back key first lets a resumed search fragment step
 * back through its own history.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.activity.setting.AppearanceActivity;
import com.prisario.browser.activity.setting.CommonSettingActivity;
import com.prisario.browser.activity.setting.DownloadingSettingActivity;
import com.prisario.browser.activity.setting.GeneralSettingsActivity;
import com.prisario.browser.activity.setting.PersonDataActivity;
import com.prisario.browser.activity.setting.PrivacySecurityActivity;
import com.prisario.browser.activity.setting.WebpageViewActivity;
import com.lb.library.AndroidUtil;

import fast.explorer.web.browser.R;

import util.ClickGuard;
import utils.DrawableUtils;

import app.dialog2.FragmentSwitcher;

import fragment.SearchSettingFragment;

import theme.ThemeManager;

public class SettingActivity3 extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * Reported to the caller in `finish`. It is set by `markPreferenceChanged` or taken from a
     * child page's result.
     */
    private boolean preferenceChanged = false;
    private boolean pendingRefresh = false;
    private View searchSettingLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting3;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchSettingLayout = findViewById(R.id.search_setting_layout);
        searchSettingLayout.setOnClickListener(this);

        findViewById(R.id.pref_general_settings).setOnClickListener(this);
        findViewById(R.id.pref_webpage_view).setOnClickListener(this);
        findViewById(R.id.pref_appearance).setOnClickListener(this);
        findViewById(R.id.pref_person_data).setOnClickListener(this);
        findViewById(R.id.pref_privacy_security).setOnClickListener(this);
        findViewById(R.id.pref_download_setting).setOnClickListener(this);
        findViewById(R.id.pref_feedback_language).setOnClickListener(this);

    }

    @Override
    public int getToolbarColor() {
        // Picks one of two fixed ARGB colours depending on night mode.
        return ThemeManager.getInstance().isNightMode() ? -15262943 : -591879;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        // The search bar background is rebuilt on every system-bar update, so it follows theme
        // changes. Its fill colour depends on night mode.
        searchSettingLayout.setBackground(DrawableUtils.createRoundedDrawable(ThemeManager.getInstance().isNightMode() ? 0x08FFFFFF : 0xFFFFFFFF, 0x80CCCCCC, 1000.0f));
    }

    public void markPreferenceChanged() {
        preferenceChanged = true;
    }

    /**
     * The result is set on every exit, including when nothing changed, so the caller always gets
     * `RESULT_OK` with an explicit flag.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("PreferenceChanged", preferenceChanged);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                markPreferenceChanged();
            }
        } else if (requestCode == 20251112) {
            if (resultCode == RESULT_OK && data != null) {
                preferenceChanged = data.getBooleanExtra("PreferenceChanged", false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The lookup tag is the same simple class name passed to
        // `FragmentSwitcher.replaceFragment` in `onClick`, so these two must stay in step.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchSettingFragment.class.getSimpleName());
        // The fragment handles back only while it is resumed and reports history to go back to.
        // Otherwise the normal back behaviour runs.
        if (fragment instanceof SearchSettingFragment && fragment.isResumed()) {
            if (((SearchSettingFragment) fragment).canGoBack()) {
                ((SearchSettingFragment) fragment).goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // `ClickGuard` decides whether this tap is acted on. When it refuses, the whole dispatch
        // is skipped.
        if (ClickGuard.isClickAllowed()) {
            int id = v.getId();
            if (id == R.id.search_setting_layout) {
                FragmentSwitcher.replaceFragment(this, SearchSettingFragment.newInstance(), SearchSettingFragment.class.getSimpleName(), -1, -1);
            } else if (id == R.id.pref_general_settings) {
                Intent intent = new Intent(this, GeneralSettingsActivity.class);
                startActivityForResult(intent, 20251112);
            } else if (id == R.id.pref_webpage_view) {
                Intent intent = new Intent(this, WebpageViewActivity.class);
                startActivityForResult(intent, 20251112);
            } else if (id == R.id.pref_appearance) {
                Intent intent = new Intent(this, AppearanceActivity.class);
                startActivityForResult(intent, 20251112);
            } else if (id == R.id.pref_person_data) {
                Intent intent = new Intent(this, PersonDataActivity.class);
                startActivityForResult(intent, 20251112);
            } else if (id == R.id.pref_privacy_security) {
                Intent intent = new Intent(this, PrivacySecurityActivity.class);
                startActivityForResult(intent, 20251112);
            } else if (id == R.id.pref_download_setting) {
                // This page is started with `AndroidUtil.start` instead of
                // `startActivityForResult` in this method, so the 20251112 result branch does not
                // cover it.
                AndroidUtil.start(this, DownloadingSettingActivity.class);
            } else if (id == R.id.pref_feedback_language) {
                Intent intent = new Intent(this, CommonSettingActivity.class);
                startActivityForResult(intent, 20251112);
            }
        }
    }
}
