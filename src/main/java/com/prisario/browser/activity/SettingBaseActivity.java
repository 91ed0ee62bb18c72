/*
 * Abstract base for list-style settings pages: a subclass supplies its rows through `initItems`,
 * and this class shows them in a RecyclerView. Each resume after the first refreshes every row's
 * value. Results from child pages and a local flag decide whether "PreferenceChanged" is reported
 * on exit.
 */
package com.prisario.browser.activity;

import adapter.SettingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import v7.ActivityThemeHelper;

import java.util.ArrayList;
import java.util.List;

import model.SettingItem;

import theme.ThemeManager;

public abstract class SettingBaseActivity extends WebBaseActivity {

    protected Toolbar toolbar;
    protected RecyclerView recyclerView;
    protected SettingAdapter adapter;
    /**
     * Filled once by the subclass in `initView` and handed to `SettingAdapter`. The adapter and
     * the resume refresh share this same list.
     */
    protected final List<SettingItem> items = new ArrayList<>();
    private boolean preferenceChanged = false;
    /**
     * Starts true because the first `onResume` follows `initView` directly, when the rows were
     * just built. Only later resumes re-read values.
     */
    private boolean skipNextRefresh = true;

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    private void refreshItemsOnResume() {
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }
        for (SettingItem item : items) {
            item.refreshValue();
        }
        // The "RefreshValue" payload lets the adapter rebind only changed values instead of fully
        // rebinding rows.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "RefreshValue");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_base;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(getScreenTitle());
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        recyclerView = findViewById(R.id.settings_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // `initItems` must fill `items` before the adapter is created. The adapter is built over
        // this list, and `onThemeChanged` and `onResume` use it afterwards.
        initItems(items);

        adapter = new SettingAdapter(this, items);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public int getToolbarColor() {
        return ActivityThemeHelper.getBackgroundColor();
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void finish() {
        // A result is set only when something changed. Otherwise the caller receives whatever
        // result was already set, by default cancelled.
        if (preferenceChanged) {
            Intent intent = new Intent();
            intent.putExtra("PreferenceChanged", preferenceChanged);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    protected String getScreenTitle() {
        return getResources().getString(R.string.setting);
    }


    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Rows are restyled through the "RefreshUI" payload.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "RefreshUI");
    }

    public void setPreferenceChanged(boolean changed) {
        preferenceChanged = changed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Only ever sets the flag to true, so one changed child page keeps it set until exit.
            if (data.getBooleanExtra("PreferenceChanged", false)) {
                setPreferenceChanged(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItemsOnResume();
        // Highlighting runs after the refresh, on each resume.
        ActivityThemeHelper.applyHighlight(recyclerView, items);
    }

    protected abstract void initItems(List<SettingItem> output);
}
