/*
 * Runs the general settings screen with a default-browser row and a search engine picker. The
 * search engine is stored in AppPrefs as an index into searchEngineIds, with the config's
 * defaultSearchEngine used when nothing is stored. A change is posted through EventBus, passed to
 * ConfigManager and recorded in preferenceChanged, which finish returns under "PreferenceChanged"
 * with RESULT_OK. onResume shows the default-browser row only where DefaultBrowserHelper supports
 * it and checks it when this app is the default; taps go to system settings or a helper dialog,
 * and request 301's result is checked in onActivityResult.
 */
package com.prisario.browser.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.DefaultBrowserActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.ModernPrefItemView;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.ClickGuard;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import dialog.SingleChoiceDialog;

import config.AppConfig;
import dialog.BottomDialog;
import dialog.SingleChoiceDialog.ChoiceListener;

import app.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

import v7.ActivityThemeHelper;
import helper.DefaultBrowserHelper;

import event.SearchEngineChangedEvent;

import config.ConfigManager;

public class GeneralSettingsActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * The position in this array is the value stored under "prisario_search_engine". Reordering or
     * inserting entries changes which engine saved values refer to.
     */
    private static final int[] searchEngineIds =
            new int[] {
                    R.string.setting_search_google,
                    R.string.setting_search_bing,
                    R.string.setting_search_yahoo,
                    R.string.setting_search_startpage,
                    R.string.setting_search_duckduckgo,
                    R.string.setting_search_baidu,
                    R.string.setting_search_yandex,
                    R.string.setting_search_duckduckgo_lite,
                    R.string.setting_search_chatgpt
            };
    private Toolbar toolbar;
    private ModernPrefItemView defaultBrowserItem;
    private ModernPrefItemView searchEngineItem;
    /**
     * Set to true when a search engine is picked and read by finish.
     */
    private boolean preferenceChanged = false;
    /**
     * Package of the current default browser as read in onResume and passed to the dialogs in
     * onClick; stays null when the feature is unsupported, and the row is then hidden.
     */
    private String defaultBrowserPackage;

    @SuppressLint("InflateParams")
    private void showSearchEngineDialog() {
        List<String> list = new ArrayList<>(
                searchEngineIds.length
        );
        for (int id : searchEngineIds) {
            list.add(getString(id));
        }

        SingleChoiceDialog dialog = new SingleChoiceDialog(
                this,
                list,
                AppPrefs.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine),
                new ChoiceListener() {
                    @Override
                    public void onItemClick(int which) {}

                    @Override
                    public void onItemSelected(
                            BottomDialog dialog, int which) {
                        searchEngineItem.setSummery(
                                searchEngineIds[which % searchEngineIds.length]);
                        // Stores the position itself, as the array's Javadoc requires.
                        AppPrefs.getInstance().putInt("prisario_search_engine", which);

                        // Marks the change for finish, then posts SearchEngineChangedEvent and
                        // tells ConfigManager to update before the dialog closes.
                        setPreferenceChanged(true);
                        EventBus.getDefault().post(new SearchEngineChangedEvent());
                        ConfigManager.getInstance().updateSearchEngine();
                        dialog.dismiss();
                    }
                }
        );
        dialog.show(getString(R.string.setting_search_engine), null, null);
    }

    @Override
    protected void initView(Bundle bundle) {
        toolbar = findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        defaultBrowserItem = findViewById(R.id.pref_default_browser);
        defaultBrowserItem.setOnClickListener(this);
        searchEngineItem = findViewById(R.id.pref_search_engine);
        searchEngineItem.setOnClickListener(this);
        // A stored value past the end wraps by modulo: with 9 entries, 11 % 9 = 2 shows the third
        // label.
        searchEngineItem.setSummery(
                searchEngineIds[
                        AppPrefs.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine)
                                % searchEngineIds.length]);
    }

    @Override
    public int getToolbarColor() {
        return ThemeManager.getInstance().isNightMode() ? 0xff171b21 : 0xfff6f7f9;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("PreferenceChanged", preferenceChanged);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    public void setPreferenceChanged(boolean preferenceChanged) {
        this.preferenceChanged = preferenceChanged;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK) {
                // 判断是否成功设置了默认浏览器
                if (!getPackageName().equals(DefaultBrowserHelper.getDefaultBrowserPackage(this))) {
                    ToastUtils.showLongToast(this, R.string.settings_default_browser_failed);
                }
            } else {
                // On any non-OK result, a return within 500 ms of DefaultBrowserHelper.requestTime
                // opens DefaultBrowserActivity; a later one does nothing.
                long now = SystemClock.uptimeMillis();
                if (now - DefaultBrowserHelper.requestTime < 500) {
                    startActivity(new Intent(this, DefaultBrowserActivity.class));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isClickAllowed()) return;
        int viewId = v.getId();
        if (viewId == R.id.pref_default_browser) {
            // A checked row means this app is already the default, so the dialog opens with false.
            // Otherwise the system default-apps screen is tried first, and the dialog with true is
            // the fallback when openDefaultAppsSettings returns false.
            if (defaultBrowserItem.isChecked()) {
                DefaultBrowserHelper.showDefaultBrowserDialog(this, false, defaultBrowserPackage);
            } else {
                if (!DefaultBrowserHelper.openDefaultAppsSettings(this)) {
                    DefaultBrowserHelper.showDefaultBrowserDialog(this, true, defaultBrowserPackage);
                }
            }
        } else if (viewId == R.id.pref_search_engine) {
            showSearchEngineDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the check mark follows changes made in system settings
        // while the user was away.
        if (DefaultBrowserHelper.isDefaultBrowserSupported()) {
            defaultBrowserItem.setVisibility(View.VISIBLE);
            defaultBrowserPackage = DefaultBrowserHelper.getDefaultBrowserPackage(this);
            defaultBrowserItem.setChecked(getPackageName().equals(defaultBrowserPackage));
        } else {
            defaultBrowserItem.setVisibility(View.GONE);
        }
        ActivityThemeHelper.applyTheme(this);
    }
}
