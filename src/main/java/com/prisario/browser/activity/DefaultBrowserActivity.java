package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;
import helper.DefaultBrowserHelper;
import theme.ThemeManager;

/**
 * The guide to making this app the default browser, or to giving the role back: it says which it
 * is now and its button takes the user to the system's way of changing it.
 */
public class DefaultBrowserActivity extends WebBaseActivity implements View.OnClickListener {

    private TextView stateText;
    private TextView actionButton;
    private String defaultBrowserPackage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_browser;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.default_browser_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        stateText = findViewById(R.id.default_browser_state);
        actionButton = findViewById(R.id.default_browser_action);
        actionButton.setOnClickListener(this);
    }

    /**
     * Read again on every return, as the choice is made in the system's screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        defaultBrowserPackage = DefaultBrowserHelper.getDefaultBrowserPackage(this);
        boolean isDefault = getPackageName().equals(defaultBrowserPackage);
        stateText.setText(getString(isDefault ? R.string.default_browser_is_default : R.string.default_browser_not_default,
                getString(R.string.app_name)));
        actionButton.setText(isDefault ? R.string.default_browser_clear : R.string.default_browser_set);
    }

    @Override
    public void onClick(View v) {
        if (getPackageName().equals(defaultBrowserPackage)) {
            DefaultBrowserHelper.showDefaultBrowserDialog(this, false, defaultBrowserPackage);
        } else if (!DefaultBrowserHelper.openDefaultAppsSettings(this)) {
            DefaultBrowserHelper.showDefaultBrowserDialog(this, true, defaultBrowserPackage);
        }
    }
}
