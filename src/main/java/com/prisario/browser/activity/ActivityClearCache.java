/*
 * Lets the user pick which kinds of browsing data to clear now, and clears them after a
 * confirmation dialog. Each checkbox starts from AppPrefs and writes back on every change, so the
 * selection is remembered between visits. The clear button refuses an empty selection. Otherwise
 * it opens a dialog whose positive action handles each checked kind, either directly or by posting
 * an EventBus event. The button background is rebuilt in onThemeChanged so it follows the theme
 * colour.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.webviewlib.data.WebDataManager;
import download.DownloadRepository;
import app.prefs.AppPrefs;
import com.prisario.browser.util.ThemeUtil;
import util.DensityUtils;
import util.ToastUtils;
import app.util.ColorUtils;
import util.ViewBackgroundUtils;
import app.dialog3.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import event.AnimationEvent;
import theme.ThemeManager;
import core.search.history.data.SearchHistoryManager;

import fast.explorer.web.browser.R;

public class ActivityClearCache extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AppCompatCheckBox browserHistoryCheck;
    private AppCompatCheckBox cacheCheck;
    private TextView clearButton;
    private AppCompatCheckBox cookiesCheck;
    private AppCompatCheckBox downloadsCheck;
    private AppCompatCheckBox locationCheck;
    private AppCompatCheckBox openTabsCheck;
    private AppCompatCheckBox searchHistoryCheck;
    private Toolbar toolbar;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.clear_cache_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        openTabsCheck = findViewById(R.id.open_tabs);
        searchHistoryCheck = findViewById(R.id.clear_data_search_history);
        browserHistoryCheck = findViewById(R.id.clear_data_browser_history);
        cookiesCheck = findViewById(R.id.clear_data_cookies);
        cacheCheck = findViewById(R.id.clear_data_cache);
        clearButton = findViewById(R.id.clear_data_btn);
        locationCheck = findViewById(R.id.location_access);
        downloadsCheck = findViewById(R.id.downloads);
        openTabsCheck.setOnCheckedChangeListener(this);
        searchHistoryCheck.setOnCheckedChangeListener(this);
        browserHistoryCheck.setOnCheckedChangeListener(this);
        cookiesCheck.setOnCheckedChangeListener(this);
        cacheCheck.setOnCheckedChangeListener(this);
        clearButton.setOnClickListener(this);
        locationCheck.setOnCheckedChangeListener(this);
        downloadsCheck.setOnCheckedChangeListener(this);
        // Listeners are attached before the saved states are loaded, so loading a true value fires
        // onCheckedChanged and writes the same value back. Open tabs defaults to true, location
        // and downloads to false, matching the keys used in onCheckedChanged.
        openTabsCheck.setChecked(AppPrefs.getInstance().getBoolean("clear_open_tabs", true));
        searchHistoryCheck.setChecked(AppPrefs.getInstance().isClearSearchHistory());
        browserHistoryCheck.setChecked(AppPrefs.getInstance().isClearBrowserHistory());
        cookiesCheck.setChecked(AppPrefs.getInstance().isClearCookies());
        cacheCheck.setChecked(AppPrefs.getInstance().isClearCache());
        locationCheck.setChecked(AppPrefs.getInstance().getBoolean("clear_location_access", false));
        downloadsCheck.setChecked(AppPrefs.getInstance().getBoolean("clear_downloads", false));
        updateActionBarHeight();
        // Called directly so the button background and toolbar colours are built at startup, not
        // only on a later theme change.
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ViewBackgroundUtils.setBackground(this.clearButton, createButtonBackground());
        ThemeManager.getInstance().applyTheme(toolbar);
    }

    private Drawable createButtonBackground() {
        Drawable rectDrawable;
        RippleDrawable rippleBackground;
        // On API 21 and up the ripple from resources is reused. Its ripple colour is set to the
        // theme colour, its rect layer becomes a theme-tinted copy, and its shape layer becomes a
        // 6 dp rounded outline stroked in the theme colour and tinted with the background colour.
        if (Build.VERSION.SDK_INT >= 21) {
            rippleBackground = (RippleDrawable) ContextCompat.getDrawable(this, R.drawable.border_btn_bg);
            rippleBackground.setColor(ColorStateList.valueOf(ThemeManager.getInstance().getThemeColor()));
            rectDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.rect));
            DrawableCompat.setTint(rectDrawable, ThemeManager.getInstance().getThemeColor());
            rippleBackground.setDrawableByLayerId(R.id.rect, rectDrawable);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setCornerRadius(DensityUtils.dp2px(this, 6.0f));
            shapeDrawable.setStroke(DensityUtils.dp2px(this, 1.0f), ThemeManager.getInstance().getThemeColor());
            rectDrawable = DrawableCompat.wrap(shapeDrawable);
            DrawableCompat.setTint(rectDrawable, ThemeManager.getInstance().getBackgroundColor());
            rippleBackground.setDrawableByLayerId(R.id.shape, rectDrawable);
        } else {
            // Older versions get a state list instead: an outline at alpha 128 (about half
            // opacity) normally, and a fill at alpha 77 (about 30 percent) while pressed, with 250
            // ms fades.
            int radius = DensityUtils.dp2px(this, 6.0f);
            int strokeWidth = DensityUtils.dp2px(this, 1.0f);
            int color = ThemeManager.getInstance().getThemeColor();
            GradientDrawable normalShape = new GradientDrawable();
            normalShape.setAlpha(128);
            normalShape.setCornerRadius(radius);
            normalShape.setStroke(strokeWidth, color);
            GradientDrawable pressedShape = new GradientDrawable();
            pressedShape.setAlpha(77);
            pressedShape.setCornerRadius(DensityUtils.dp2px(this, 6.0f));
            pressedShape.setColor(color);
            StateListDrawable states = new StateListDrawable();
            // Pressed is added first because a StateListDrawable takes the first matching entry,
            // and a pressed button also matches the enabled state.
            states.addState(ColorUtils.PRESSED_STATE, pressedShape);
            states.addState(ColorUtils.ENABLED_STATE, normalShape);
            states.setState(ColorUtils.ENABLED_STATE);
            states.setEnterFadeDuration(250);
            states.setExitFadeDuration(250);
            return states;
        }
        return rippleBackground;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    /**
     * Saves the new state under the preference for that checkbox at once; unknown ids are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (compoundButton.getId()) {
            case R.id.clear_data_browser_history:
                AppPrefs.getInstance().setClearBrowserHistory(z);
                return;
            case R.id.clear_data_cache:
                AppPrefs.getInstance().setClearCache(z);
                return;
            case R.id.clear_data_cookies:
                AppPrefs.getInstance().setClearCookies(z);
                return;
            case R.id.clear_data_search_history:
                AppPrefs.getInstance().setClearSearchHistory(z);
                return;
            case R.id.downloads:
                AppPrefs.getInstance().putBoolean("clear_downloads", z);
                return;
            case R.id.location_access:
                AppPrefs.getInstance().putBoolean("clear_location_access", z);
                return;
            case R.id.open_tabs:
                AppPrefs.getInstance().putBoolean("clear_open_tabs", z);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        confirmClearData();
    }

    private void confirmClearData() {
        // The toast shows only when none of the seven boxes is checked; any single checked box,
        // downloads included, opens the dialog.
        if (!(openTabsCheck.isChecked() || browserHistoryCheck.isChecked() || searchHistoryCheck.isChecked() || cookiesCheck.isChecked() || cacheCheck.isChecked() || locationCheck.isChecked())) {
            if (!downloadsCheck.isChecked()) {
                ToastUtils.showToast(this, R.string.select_empty);
                return;
            }
        }
        CommonDialog.DialogParams builder = ThemeUtil.createDialogParams(this);
        builder.title = getString(R.string.setting_clear_data);
        builder.message = getString(R.string.clear_data_warning);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (openTabsCheck.isChecked()) {
                    // Open tabs and cache are not cleared here; events 103 and 101 are posted for
                    // EventBus subscribers to handle.
                    EventBus.getDefault().post(new AnimationEvent(103));
                }
                if (searchHistoryCheck.isChecked()) {
                    SearchHistoryManager.getInstance().clearAll();
                }
                if (browserHistoryCheck.isChecked()) {
                    WebDataManager.getInstance().clearHistory();
                }
                if (cookiesCheck.isChecked()) {
                    clearCookies();
                }
                if (cacheCheck.isChecked()) {
                    EventBus.getDefault().post(new AnimationEvent(101));
                }
                if (locationCheck.isChecked()) {
                    // Location access is cleared both in WebView's geolocation permissions and in
                    // WebDataManager's stored permissions.
                    GeolocationPermissions.getInstance().clearAll();
                    WebDataManager.getInstance().clearLocationPermissions();
                }
                if (downloadsCheck.isChecked()) {
                    DownloadRepository.getInstance().clearAll();
                }
                // Reads each box when the user confirms, so the boxes' state at that moment
                // decides what is cleared.
                ToastUtils.showToast(ActivityClearCache.this, R.string.clear_data_succeed);
            }
        };
        CommonDialog.show(this, builder);
    }

    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The CookieSyncManager instance is created before removing cookies, as older WebView
            // versions need. Exceptions are printed and swallowed, so the clearing steps after
            // cookies still run.
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
