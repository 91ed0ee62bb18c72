/*
 * A settings screen for clearing private data by category: open tabs, search history, browsing
 * history, cookies, cache, location permissions and downloads. Each checkbox stores its state in
 * AppPrefs as soon as it changes, and initView restores those states when the screen opens. The
 * clear button opens a confirmation dialog, which refuses to open when nothing is selected. On
 * confirm, each checked category is cleared in turn, either directly through the database, WebView
 * and download managers, or by posting an AnimationEvent for other components. onThemeChanged
 * rebuilds the button background in the theme colours.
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

import ads.InterstitialAds;

import org.greenrobot.eventbus.EventBus;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.database.BrowserDbManager;

import app.dialog3.DialogHelper;

import download.DownloadManager2;

import event.AnimationEvent;

import fast.explorer.web.browser.R;

import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;

import app.database2.BrowserDatabase;

import theme.ThemeManager;

import tint.DrawableTints;

import app.util.ColorUtils;
import util.DensityUtils;
import util.ToastUtils;
import util.ViewBackgroundUtils;

public class ClearDataActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private AppCompatCheckBox openTabsCheckBox;
    private AppCompatCheckBox searchHistoryCheckBox;
    private AppCompatCheckBox browserHistoryCheckBox;
    private AppCompatCheckBox cookiesCheckBox;
    private AppCompatCheckBox cacheCheckBox;
    private TextView clearButton;
    private AppCompatCheckBox locationCheckBox;
    private AppCompatCheckBox downloadsCheckBox;

    /**
     * The cookie sync manager is created before removing cookies. Any exception is swallowed, so
     * the success toast still appears if this step fails.
     */
    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } catch (Exception ignored) {
        }
    }

    /**
     * On API 21 and above, the ripple drawable from resources is recoloured. Its "rect" layer is
     * tinted with the theme colour and its "shape" layer is replaced by a 6dp rounded, 1dp
     * outlined shape. On older versions, a state list is built instead: a translucent outline
     * (alpha 128 of 255) when enabled and a fill (alpha 77) when pressed, with 250 ms fades.
     */
    private Drawable createClearButtonBackground() {
        if (Build.VERSION.SDK_INT >= 21) {
            RippleDrawable defaultDrawable = (RippleDrawable) ContextCompat.getDrawable(this, R.drawable.border_btn_bg);
            defaultDrawable.setColor(ColorStateList.valueOf(ThemeManager.getInstance().getThemeColor()));
            Drawable rectDrawable = DrawableTints.wrap(ContextCompat.getDrawable(this, R.drawable.rect));
            DrawableTints.setTint(rectDrawable, ThemeManager.getInstance().getThemeColor());
            defaultDrawable.setDrawableByLayerId(R.id.rect, rectDrawable);
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setCornerRadius(DensityUtils.dpToPx(this, 6.0F));
            borderDrawable.setStroke(DensityUtils.dp2px(this, 1.0F), ThemeManager.getInstance().getThemeColor());
            Drawable wrappedDrawable = DrawableTints.wrap(borderDrawable);
            DrawableTints.setTint(wrappedDrawable, ThemeManager.getInstance().getAccentColor());
            defaultDrawable.setDrawableByLayerId(R.id.shape, wrappedDrawable);
            return defaultDrawable;
        }
        int radius = DensityUtils.dp2px(this, 6.0F);
        int strokeWidth = DensityUtils.dp2px(this, 1.0F);
        int primaryColor = ThemeManager.getInstance().getThemeColor();

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setAlpha(128);
        defaultDrawable.setCornerRadius(radius);
        defaultDrawable.setStroke(strokeWidth, primaryColor);

        GradientDrawable focusDrawable = new GradientDrawable();
        focusDrawable.setAlpha(77);
        focusDrawable.setCornerRadius(DensityUtils.dpToPx(this, 6.0F));
        focusDrawable.setColor(primaryColor);

        StateListDrawable listDrawable = new StateListDrawable();
        // The pressed state must be added before the enabled state. StateListDrawable picks the
        // first matching entry, and a pressed button is also enabled, so the fill would otherwise
        // never show.
        listDrawable.addState(ColorUtils.PRESSED_STATE, focusDrawable);
        listDrawable.addState(ColorUtils.ENABLED_STATE, defaultDrawable);
        listDrawable.setState(ColorUtils.ENABLED_STATE);
        listDrawable.setEnterFadeDuration(250);
        listDrawable.setExitFadeDuration(250);
        return listDrawable;
    }

    private void showConfirmDialog() {
        // With all seven boxes unchecked, a toast is shown and no dialog opens.
        if (!openTabsCheckBox.isChecked() && !browserHistoryCheckBox.isChecked() && !searchHistoryCheckBox.isChecked()
                && !cookiesCheckBox.isChecked() && !cacheCheckBox.isChecked() && !locationCheckBox.isChecked() && !downloadsCheckBox.isChecked()) {
            ToastUtils.showToast(this, R.string.select_empty);
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.setting_clear_private_data);
        builder.message = getString(R.string.clear_data_warning);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes first, and each clear runs on the click thread in the order of
                // the checks. The success toast shows at the end regardless of the outcome of each
                // step.
                dialog.dismiss();
                if (openTabsCheckBox.isChecked()) {
                    // Open tabs and cache are not cleared here. An event is posted for subscribers
                    // to handle, with a different code for each category.
                    EventBus.getDefault().post(new AnimationEvent(103));
                }
                if (searchHistoryCheckBox.isChecked()) {
                    BrowserDatabase.getInstance().clearSearchHistory();
                }
                if (browserHistoryCheckBox.isChecked()) {
                    BrowserDbManager.getInstance().clearUserHistory();
                }
                if (cookiesCheckBox.isChecked()) {
                    clearCookies();
                }
                if (cacheCheckBox.isChecked()) {
                    EventBus.getDefault().post(new AnimationEvent(101));
                }
                if (locationCheckBox.isChecked()) {
                    // Clears both the WebView's stored geolocation grants and the app's own
                    // records of location requests.
                    GeolocationPermissions.getInstance().clearAll();
                    BrowserDbManager.getInstance().clearRequestLocations();
                }
                if (downloadsCheckBox.isChecked()) {
                    DownloadManager2.getInstance().clearAll();
                }
                ToastUtils.showToast(ClearDataActivity.this, R.string.clear_data_succeed);
            }
        };
        DialogHelper.showDialog(this, builder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setSuppressed(true);
        toolbar = findViewById(R.id.clear_cache_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        openTabsCheckBox = findViewById(R.id.open_tabs);
        searchHistoryCheckBox = findViewById(R.id.clear_data_search_history);
        browserHistoryCheckBox = findViewById(R.id.clear_data_browser_history);
        cookiesCheckBox = findViewById(R.id.clear_data_cookies);
        cacheCheckBox = findViewById(R.id.clear_data_cache);
        clearButton = findViewById(R.id.clear_data_btn);
        locationCheckBox = findViewById(R.id.location_access);
        // Listeners are attached before the saved states are applied. As a result, each setChecked
        // that changes a box fires onCheckedChanged and writes the same value back to AppPrefs.
        downloadsCheckBox= findViewById(R.id.downloads);

        openTabsCheckBox.setOnCheckedChangeListener(this);
        searchHistoryCheckBox.setOnCheckedChangeListener(this);
        browserHistoryCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        clearButton.setOnClickListener(this);
        locationCheckBox.setOnCheckedChangeListener(this);
        downloadsCheckBox.setOnCheckedChangeListener(this);

        // If nothing has been saved, the open-tabs box defaults to checked, while location and
        // downloads default to unchecked.
        openTabsCheckBox.setChecked(AppPrefs.getInstance().getBoolean("clear_open_tabs", true));
        searchHistoryCheckBox.setChecked(AppPrefs.getInstance().isClearSearchHistory());
        browserHistoryCheckBox.setChecked(AppPrefs.getInstance().isClearUserHistory());
        cookiesCheckBox.setChecked(AppPrefs.getInstance().isClearCookies());
        cacheCheckBox.setChecked(AppPrefs.getInstance().isClearCache());
        locationCheckBox.setChecked(AppPrefs.getInstance().getBoolean("clear_location_access", false));
        downloadsCheckBox.setChecked(AppPrefs.getInstance().getBoolean("clear_downloads", false));
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Rebuilt on every theme change, so the button picks up the new theme and accent colours.
        ViewBackgroundUtils.setBackground(clearButton, createClearButtonBackground());
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.open_tabs:
                AppPrefs.getInstance().putBoolean("clear_open_tabs", isChecked);
                break;
            case R.id.clear_data_search_history:
                AppPrefs.getInstance().setClearSearchHistory(isChecked);
                break;
            case R.id.clear_data_browser_history:
                AppPrefs.getInstance().setClearUserHistory(isChecked);
                break;
            case R.id.clear_data_cookies:
                AppPrefs.getInstance().setClearCookies(isChecked);
                break;
            case R.id.clear_data_cache:
                AppPrefs.getInstance().setClearCache(isChecked);
                break;
            case R.id.location_access:
                AppPrefs.getInstance().putBoolean("clear_location_access", isChecked);
                break;
            case R.id.downloads:
                AppPrefs.getInstance().putBoolean("clear_downloads", isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        showConfirmDialog();
    }
}
