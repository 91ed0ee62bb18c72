/*
 * Autofill settings hub whose three entries each open an editor, for saved URL passwords, personal
 * information or payment cards, passing a null argument. Callers open the screen through the
 * static start method, which hands off to the shared Companion to launch the activity from the
 * given Context.
 */
package com.prisario.browser.autofill.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import v7.ActivityThemeHelper;

import theme.ThemeManager;

public final class AutoFillSettingActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * The single shared instance behind the static start method.
     */
    public static final Companion companion = new Companion();
    private Toolbar toolbar;

    public static final void start(Context context) {
        companion.start(context);
    }

    @Override
    protected void initView(Bundle bundle) {
        Toolbar findViewById = (Toolbar) findViewById(R.id.toolbar_auto_fill);
        this.toolbar = findViewById;
        // A missing toolbar is tolerated: no back listener is set, and updateSystemBars then
        // passes the null toolbar to ThemeManager.
        if (findViewById != null) {
            AutoFillSettingActivity activity = this;
            findViewById.setNavigationOnClickListener(view -> lambda_onBackClick(activity, view));
        }
        AutoFillSettingActivity autoFillSettingActivity = this;
        // This activity listens on all three entries, and onClick routes each tap by view id.
        findViewById(R.id.setting_url_password).setOnClickListener(autoFillSettingActivity);
        findViewById(R.id.setting_personal_information).setOnClickListener(autoFillSettingActivity);
        findViewById(R.id.setting_cards).setOnClickListener(autoFillSettingActivity);
    }

    @Override
    public int getToolbarColor() {
        return ActivityThemeHelper.getThemeColor();
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_auto_fill;
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, and every branch below then falls through without starting
        // anything.
        Integer num;
        if (view != null) {
            num = Integer.valueOf(view.getId());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == R.id.setting_url_password) {
            UrlPasswordEditActivity.Companion.start(this, null);
        } else if (num == null || num.intValue() != R.id.setting_personal_information) {
            if (num != null && num.intValue() == R.id.setting_cards) {
                CreditCardEditActivity.Companion.start(this, null);
            }
        } else {
            PersonalInfoEditActivity.Companion.start(this, null);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context) {
            context.startActivity(new Intent(context, AutoFillSettingActivity.class));
        }
    }

    private static final void lambda_onBackClick(AutoFillSettingActivity autoFillSettingActivity, View view) {
        autoFillSettingActivity.onBackPressed();
    }
}
