/*
 * Base activity for the browser screens: it applies the current theme, then either builds the
 * screen or sends the user to WelcomeActivity. The screen is built only when the subclass skips
 * the welcome or the app is already started. Building sets up the window, registers with
 * ThemeManager, inflates getLayoutId() into contentView and hands it to the subclass's initViews.
 * Both setContentView overrides keep contentView in step with what is on screen, because
 * onThemeChanged re-themes that view. onResume reapplies language and the saved window brightness.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import com.prisario.common.activity.WeatherActivity;
import com.prisario.common.activity.WelcomeActivity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import z2.BrightnessHelper;
import app.prefs.AppPrefs;
import language.LanguageHelper;
import util.AppContext;
import util.DisplayUtils;

import u3.AnalyticsManager;
import ads.InterstitialAds;
import config.AppConfig;
import theme.ThemeManager;

import fast.explorer.web.browser.R;

public abstract class ActivityBase extends AppCompatActivity implements ThemeManager.ThemeListener {
    public View contentView;

    protected abstract void initViews(View view, Bundle bundle);

    public void updateSystemUi(boolean followDarkSkin) {
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // Night mode, or a dark skin when followDarkSkin is true, keeps light status-bar
            // icons. Otherwise, on API 23 and up, dark icons are requested. On API 19 to 22 in a
            // light theme nothing is changed.
            if (ThemeManager.getInstance().isNightMode() || (followDarkSkin && ThemeManager.getInstance().getCurrentSkin().isDark())) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 23) {
                // layout fullscreen with dark status bar icons
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onThemeChanged() {
        ThemeManager.getInstance().applyTheme(contentView);
        setTheme(ThemeManager.getInstance().getThemeStyle());
        // Passing false means only night mode, not a dark skin, keeps light status-bar icons here.
        updateSystemUi(false);
    }

    public void setStatusBarBackground(int i) {
        if (Build.VERSION.SDK_INT >= 19) {
            // The search is limited to the content root; layouts without the action_bar_margin_top
            // placeholder are left untouched.
            View findViewById = findViewById(android.R.id.content).findViewById(R.id.action_bar_margin_top);
            if (findViewById != null) {
                findViewById.setBackgroundColor(i);
            }
        }
    }

    protected abstract int getLayoutId();

    protected boolean shouldSkipWelcome() {
        return false;
    }

    static {
        // Runs once when the class loads, so every subclass can use vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void applyUiSettings() {
        // The QR-code and weather screens are excluded from the language override.
        if (!(this instanceof ActivityQrcode) && !((Object) this instanceof WeatherActivity)) {
            LanguageHelper.applyLanguage(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so the window and the views inflated later use
        // it.
        setTheme(ThemeManager.getInstance().getThemeStyle());
        super.onCreate(bundle);
        AppContext.getInstance().register(getApplication());
        if ((Object) this instanceof MainActivity) {
            Intent intent = getIntent();
            // MainActivity closes at once, without building views, only when its data string
            // equals that exact URL and it carries a non-empty extra keyed by the package name.
            // Any other launch goes to InterstitialAds.handleIntent.
            if (intent == null || !"http://www.vendor.example".equals(intent.getDataString()) || TextUtils.isEmpty(intent.getStringExtra(getPackageName()))) {
                InterstitialAds.handleIntent(getIntent());
            } else {
                ThemeManager.getInstance().removeListener(this);
                finish();
                // The return skips the welcome redirect and the listener registration below.
                return;
            }
        }
        if (shouldSkipWelcome() || AppContext.getInstance().isAppStarted()) {
            if (Build.VERSION.SDK_INT >= 19) {
                // translucent status bar
                getWindow().addFlags(67108864);
                if (Build.VERSION.SDK_INT >= 23) {
                    // draw the system bar background instead, fully transparent
                    Window window = getWindow();
                    window.addFlags(Integer.MIN_VALUE);
                    window.clearFlags(67108864);
                    window.setStatusBarColor(0);
                }
            }
            // setActionBarHeight reads the same fullScreen setting and gives the status-bar
            // placeholder zero height, so the two stay consistent.
            if (AppConfig.getInstance().getConfig().fullScreen) {
                getWindow().setFlags(1024, 1024);
            }
            ThemeManager.getInstance().addListener((ThemeManager.ThemeListener) this);
            // A layout id of -1 means the subclass builds its own views; initViews then receives
            // null.
            if (getLayoutId() != -1) {
                View inflate = getLayoutInflater().inflate(getLayoutId(), null);
                this.contentView = inflate;
                setContentView(inflate);
                initViews(this.contentView, bundle);
            } else {
                initViews(null, bundle);
            }
            return;
        }
        // The launch data is copied to the welcome screen so it is not lost, and this activity
        // finishes without building its views.
        Intent intent2 = new Intent(this, WelcomeActivity.class);
        intent2.setFlags(268435456);
        if (getIntent() != null) {
            intent2.setData(getIntent().getData());
        }
        startActivity(intent2);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the manager stops calling onThemeChanged on a destroyed screen.
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AnalyticsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.onResume(this);
        applyUiSettings();
        applyBrightness();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void updateActionBarHeight() {
        setActionBarHeight(findViewById(android.R.id.content));
    }

    public void applyBrightness() {
        // Passes -1.0f when the preference to follow system brightness is on (the default).
        // Otherwise it passes the stored level, which defaults to the current system brightness.
        BrightnessHelper.setWindowBrightness(this, AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? -1.0f : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(this)));
    }

    public void setActionBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            View findViewById = view.findViewById(R.id.action_bar_margin_top);
            if (findViewById != null) {
                ViewGroup.LayoutParams layoutParams = findViewById.getLayoutParams();
                if (layoutParams == null) {
                    // A placeholder without layout params gets new ones with match-parent width.
                    layoutParams = new ViewGroup.LayoutParams(-1, 0);
                }
                layoutParams.height = !AppConfig.getInstance().getConfig().fullScreen ? DisplayUtils.getStatusBarHeight(this) : 0;
                findViewById.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setContentView(int i) {
        // Inflating here routes the view through the override below, so contentView is set
        // whichever overload a subclass calls.
        setContentView(getLayoutInflater().inflate(i, null));
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        super.setContentView(view);
    }
}
