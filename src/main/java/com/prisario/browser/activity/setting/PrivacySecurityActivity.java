/*
 * Settings screen for privacy and security switches (JavaScript, cookies, safe browsing, incognito
 * screenshots, window), plus a row for ignoring SSL errors. initView sets each switch from
 * AppPrefs, and onCheckedChanged2 writes the toggled value back. Some toggles take effect at once:
 * cookies through CookieSettings, and incognito screenshots through updateSecureFlag. The
 * JavaScript, window and safe-browsing toggles set preferenceChanged, which finish() returns to
 * the caller under "PreferenceChanged". The SSL row shows an agreement dialog first unless an
 * ignore flag is already set.
 */
package com.prisario.browser.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;

import com.prisario.browser.activity.IgnoreSSLErrorActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.ModernPrefItemView;

import config.AppConfig;

import cookie.CookieSettings;

import fast.explorer.web.browser.R;

import v7.ActivityThemeHelper;
import v7.BrowserSettingUtils;

import app.prefs.AppPrefs;

import theme.ThemeManager;

import util.BitFlagUtil;
import util.ClickGuard;

public class PrivacySecurityActivity extends WebBaseActivity implements View.OnClickListener,
        ModernPrefItemView.CheckedChangedListener {
    private Toolbar toolbar;
    /**
     * Set by the JavaScript, window and safe-browsing toggles and never cleared here. The cookie
     * and screenshot toggles leave it unchanged.
     */
    private boolean preferenceChanged = false;

    public void setPreferenceChanged(boolean preferenceChanged) {
        this.preferenceChanged = preferenceChanged;
    }

    /**
     * Confirm does nothing useful until the checkbox is ticked. An unticked confirm shakes the
     * agree row and leaves the dialog open.
     */
    private void showIgnoreSslErrorDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.ignore_ssl_error_title);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.contentView = getLayoutInflater().inflate(R.layout.dialog_ignore_ssl_error_agreement, null);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) builder.contentView.findViewById(R.id.agree_check);
        View agreeLayout = builder.contentView.findViewById(R.id.agree_layout);
        // Tapping anywhere on the agree row toggles the checkbox, not only the box itself.
        agreeLayout.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!checkBox.isChecked()) {
                    agreeLayout.startAnimation(shakeAnimation);
                } else {
                    // The listener dismisses the dialog itself, and only on the ticked path.
                    dialog.dismiss();
                    IgnoreSSLErrorActivity.start(PrivacySecurityActivity.this);
                }
            }
        };
        // The theme is applied to the inflated content before the dialog is shown.
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(this, builder);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each switch is set before its listener is attached, so this initial state cannot reach
        // onCheckedChanged2.
        ModernPrefItemView enableJs = (ModernPrefItemView) findViewById(R.id.pref_enable_js);
        // A missing key falls back to the AppConfig value.
        enableJs.setChecked(AppPrefs.getInstance().getBoolean("prisario_js_enable", AppConfig.getInstance().getConfig().jsEnabled));
        enableJs.setCheckedChangedListener(this);
        ModernPrefItemView enableCookies = (ModernPrefItemView) findViewById(R.id.pref_enable_cookies);
        enableCookies.setChecked(AppPrefs.getInstance().getBoolean("prisario_cookies_enable", AppConfig.getInstance().getConfig().cookiesEnabled));
        enableCookies.setCheckedChangedListener(this);

        // Safe browsing and incognito screenshots use dedicated AppPrefs accessors instead of raw
        // keys and AppConfig fallbacks.
        ModernPrefItemView safeBrowsing = findViewById(R.id.pref_enable_safe_browsing);
        safeBrowsing.setChecked(AppPrefs.getInstance().isSafeBrowsingEnabled());
        safeBrowsing.setCheckedChangedListener(this);

        ModernPrefItemView allowScreenShot = (ModernPrefItemView) findViewById(R.id.pref_allow_screen_shot_in_incognito);
        allowScreenShot.setChecked(AppPrefs.getInstance().isScreenshotInIncognitoAllowed());
        allowScreenShot.setCheckedChangedListener(this);

        ModernPrefItemView enableWindow = (ModernPrefItemView) findViewById(R.id.pref_enable_window);
        enableWindow.setChecked(AppPrefs.getInstance().getBoolean("prisario_window_enable", AppConfig.getInstance().getConfig().windowEnabled));
        enableWindow.setCheckedChangedListener(this);

        // Only the SSL row goes through onClick; every other row here is a switch.
        findViewById(R.id.pref_ignore_ssl_error).setOnClickListener(this);

    }

    @Override
    public int getToolbarColor() {
        return ThemeManager.getInstance().isDarkMode() ? -15262943 : -591879;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Returns RESULT_OK on every exit path, with the "PreferenceChanged" extra carrying the flag.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra("PreferenceChanged", preferenceChanged);
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_security;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        if (v.getId() == R.id.pref_ignore_ssl_error) {
            // The checks cover the six values 1, 2, 4, 8, 16 and 32. If hasFlag reports any of
            // them, IgnoreSSLErrorActivity opens directly; otherwise the agreement dialog is
            // shown.
            int errorFlags = AppPrefs.getInstance().getIgnoreSslErrorFlags();
            // The agreement dialog is only shown while no SSL error type is ignored yet
            if (BitFlagUtil.hasFlag(errorFlags, 1) ||
                    BitFlagUtil.hasFlag(errorFlags, 32) || BitFlagUtil.hasFlag(errorFlags, 16) ||
                    BitFlagUtil.hasFlag(errorFlags, 8) || BitFlagUtil.hasFlag(errorFlags, 2) ||
                    BitFlagUtil.hasFlag(errorFlags, 4)) {
                IgnoreSSLErrorActivity.start(this);
            } else {
                showIgnoreSslErrorDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityThemeHelper.applyTheme(this);
    }

    @Override
    public void onCheckedChanged2(View view, CompoundButton button, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.pref_enable_js) {
            AppPrefs.getInstance().putBoolean("prisario_js_enable", isChecked);
            setPreferenceChanged(true);
        } else if (id == R.id.pref_enable_cookies) {
            AppPrefs.getInstance().putBoolean("prisario_cookies_enable", isChecked);
            // Cookies are stored and also pushed to CookieSettings right away, without marking
            // preferenceChanged.
            CookieSettings.setCookiesEnabled(this, isChecked);
        } else if (id == R.id.pref_allow_screen_shot_in_incognito) {
            AppPrefs.getInstance().setScreenshotInIncognitoAllowed(isChecked);
            // updateSecureFlag runs after the new value is stored, so it sees the updated setting.
            updateSecureFlag();
        } else if (id == R.id.pref_enable_window) {
            AppPrefs.getInstance().putBoolean("prisario_window_enable", isChecked);
            setPreferenceChanged(true);
        } else if (id == R.id.pref_enable_safe_browsing) {
            AppPrefs.getInstance().setSafeBrowsingEnabled(isChecked);
            setPreferenceChanged(true);
        }
    }
}
