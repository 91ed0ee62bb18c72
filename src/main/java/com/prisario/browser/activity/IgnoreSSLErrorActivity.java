/*
 * Edits the ignore-SSL-error flags preference, an integer holding one bit per error kind, through
 * six checkboxes. initView reads the stored flags into the boxes, and clicking a row toggles its
 * box. finish writes the boxes back, so the changes are saved whenever the screen closes through
 * finish. The help item only shows an explanatory dialog.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import com.lb.library.AndroidUtil;
import util.BitFlagUtil;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;
import app.dialog3.DialogHelper.DialogBuilder;

import app.prefs.AppPrefs;

import v7.BrowserSettingUtils;

public class IgnoreSSLErrorActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    /**
     * While the screen is open, the checkboxes are the only copy of the setting; saveSettings
     * reads them back.
     */
    private AppCompatCheckBox notYetValidBox;
    private AppCompatCheckBox invalidBox;
    private AppCompatCheckBox dateInvalidBox;
    private AppCompatCheckBox untrustedBox;
    private AppCompatCheckBox expiredBox;
    private AppCompatCheckBox mismatchBox;

    /**
     * Opens this screen from the given activity.
     */
    public static void start(Activity activity) {
        AndroidUtil.startActivity(activity, new Intent(activity, IgnoreSSLErrorActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ignore_ssl_error;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.ssl_error_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each row layout, not only its checkbox, is routed to onClick, so tapping anywhere on a
        // row toggles its box.
        findViewById(R.id.ssl_help).setOnClickListener(this);
        findViewById(R.id.ssl_error_not_yet_valid_layout).setOnClickListener(this);
        findViewById(R.id.ssl_error_invalid_layout).setOnClickListener(this);
        findViewById(R.id.ssl_error_date_invalid_layout).setOnClickListener(this);
        findViewById(R.id.ssl_error_untrusted_layout).setOnClickListener(this);
        findViewById(R.id.ssl_error_expired_layout).setOnClickListener(this);
        findViewById(R.id.ssl_error_mismatch_layout).setOnClickListener(this);

        notYetValidBox = findViewById(R.id.ssl_error_not_yet_valid);
        invalidBox = findViewById(R.id.ssl_error_invalid);
        dateInvalidBox = findViewById(R.id.ssl_error_date_invalid);
        untrustedBox = findViewById(R.id.ssl_error_untrusted);
        expiredBox = findViewById(R.id.ssl_error_expired);
        mismatchBox = findViewById(R.id.ssl_error_mismatch);

        // One bit per ignored SSL error type
        int flags = AppPrefs.getInstance().getIgnoreSslErrorFlags();
        // Bit per box: not-yet-valid 1, expired 2, mismatch 4, untrusted 8, date-invalid 16,
        // invalid 32; saveSettings must use the same values. For example, stored flags of 10 (8 +
        // 2) check only untrusted and expired.
        notYetValidBox.setChecked(BitFlagUtil.hasFlag(flags, 1));
        invalidBox.setChecked(BitFlagUtil.hasFlag(flags, 32));
        dateInvalidBox.setChecked(BitFlagUtil.hasFlag(flags, 16));
        untrustedBox.setChecked(BitFlagUtil.hasFlag(flags, 8));
        expiredBox.setChecked(BitFlagUtil.hasFlag(flags, 2));
        mismatchBox.setChecked(BitFlagUtil.hasFlag(flags, 4));
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Saving here writes the preference once per visit rather than on each click. The toolbar back
     * arrow also ends up here, because onBackPressed finishes the activity.
     */
    @Override
    public void finish() {
        saveSettings();
        super.finish();
    }

    private void saveSettings() {
        // Starts from the not-yet-valid bit and ORs in the rest; 0x10 and 0x20 are the 16 and 32
        // read in initView. For example, checking only mismatch and invalid gives 4 | 32 = 36.
        int flags = notYetValidBox.isChecked() ? 1 : 0;
        if (expiredBox.isChecked()) {
            flags |= 2;
        }
        if (mismatchBox.isChecked()) {
            flags |= 4;
        }
        if (untrustedBox.isChecked()) {
            flags |= 8;
        }
        if (dateInvalidBox.isChecked()) {
            flags |= 0x10;
        }
        if (invalidBox.isChecked()) {
            flags |= 0x20;
        }
        AppPrefs.getInstance().setIgnoreSslErrorFlags(flags);
    }

    /**
     * Each row id toggles its own box, while ssl_help opens the dialog instead; any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ssl_help) {
            showAgreementDialog();
        } else if (id == R.id.ssl_error_not_yet_valid_layout) {
            notYetValidBox.setChecked(!notYetValidBox.isChecked());
        } else if (id == R.id.ssl_error_invalid_layout) {
            invalidBox.setChecked(!invalidBox.isChecked());
        } else if (id == R.id.ssl_error_date_invalid_layout) {
            dateInvalidBox.setChecked(!dateInvalidBox.isChecked());
        } else if (id == R.id.ssl_error_untrusted_layout) {
            untrustedBox.setChecked(!untrustedBox.isChecked());
        } else if (id == R.id.ssl_error_expired_layout) {
            expiredBox.setChecked(!expiredBox.isChecked());
        } else if (id == R.id.ssl_error_mismatch_layout) {
            mismatchBox.setChecked(!mismatchBox.isChecked());
        }
    }


    /**
     * For information only: agree_layout is hidden and only a confirm button is set, so this
     * dialog never changes the flags.
     */
    private void showAgreementDialog() {
        DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.layoutId = R.layout.browser_common_material_dialog_layout2;
        builder.title = getString(R.string.ignore_ssl_error_title);
        builder.positiveText = getString(R.string.confirm);
        final View customView = getLayoutInflater().inflate(R.layout.dialog_ignore_ssl_error_agreement, null);
        builder.contentView = customView;
        customView.findViewById(R.id.agree_layout).setVisibility(View.GONE);
        ThemeManager.getInstance().applyTheme(customView);
        DialogHelper.showDialog(this, builder);
    }
}
