/*
 * Lets the user choose which kinds of private data, out of seven, to clear on exit, storing one
 * boolean preference per checkbox in AppPrefs. show() loads the stored values into the checkboxes
 * before displaying. The setting button writes the current checkbox states back. Both buttons
 * finish by reloading from the preferences, so toggles made without saving are discarded. The
 * static hasAnyClearOption reads the same seven keys, without needing a dialog instance, to tell
 * whether any clearing is enabled.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import fast.explorer.web.browser.R;

import app.prefs.AppPrefs;
import theme.ThemeManager;
import util.DisplayUtils;

public class ClearDataDialog implements View.OnClickListener {

    private AlertDialog alertDialog;
    private Context context;
    /**
     * One checkbox per preference key. browserHistoryBox pairs with "clear_user_history_on_exit";
     * the other boxes pair with the keys their names suggest.
     */
    private AppCompatCheckBox openTabsBox, browserHistoryBox, searchHistoryBox, cookiesBox, cacheBox, locationAccessBox, downloadsBox;


    /**
     * The view is built before create(), so the checkbox fields are populated before loadSettings
     * can run. The background is fixed from night mode at construction time.
     */
    public ClearDataDialog(Context context) {
        this.context = context;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createView());
        alertDialog = builder.create();
        final Window window = alertDialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.WindowFadeAnimation);
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.dialog_bg_night : R.drawable.dialog_bg_day);
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear_private_data_on_exit, null);
        ThemeManager.getInstance().applyTheme(view);

        openTabsBox = view.findViewById(R.id.open_tabs);
        browserHistoryBox = view.findViewById(R.id.browser_history);
        searchHistoryBox = view.findViewById(R.id.search_history);
        cookiesBox = view.findViewById(R.id.cookies);
        cacheBox = view.findViewById(R.id.cache);
        locationAccessBox = view.findViewById(R.id.location_access);
        downloadsBox = view.findViewById(R.id.downloads);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        return view;
    }

    /**
     * Returns true as soon as one of the seven keys is true, using false as the default for keys
     * never written. A fresh install therefore reports false.
     */
    public static boolean hasAnyClearOption() {
        return AppPrefs.getInstance().getBoolean("clear_open_tabs_on_exit", false) ||
                AppPrefs.getInstance().getBoolean("clear_search_history_on_exit", false) ||
                AppPrefs.getInstance().getBoolean("clear_user_history_on_exit", false) ||
                AppPrefs.getInstance().getBoolean("clear_cookies_on_exit", false) ||
                AppPrefs.getInstance().getBoolean("clear_cache_on_exit", false) ||
                AppPrefs.getInstance().getBoolean("clear_location_access_on_exit", false) ||
                AppPrefs.getInstance().getBoolean("clear_downloads_on_exit", false);
    }


    /**
     * Writes all seven keys each time, including unchecked boxes, so a box that was cleared turns
     * its option off in storage.
     */
    private void saveSettings() {
        AppPrefs.getInstance().putBoolean("clear_open_tabs_on_exit", openTabsBox.isChecked());
        AppPrefs.getInstance().putBoolean("clear_user_history_on_exit", browserHistoryBox.isChecked());
        AppPrefs.getInstance().putBoolean("clear_search_history_on_exit", searchHistoryBox.isChecked());
        AppPrefs.getInstance().putBoolean("clear_cookies_on_exit", cookiesBox.isChecked());
        AppPrefs.getInstance().putBoolean("clear_cache_on_exit", cacheBox.isChecked());
        AppPrefs.getInstance().putBoolean("clear_location_access_on_exit", locationAccessBox.isChecked());
        AppPrefs.getInstance().putBoolean("clear_downloads_on_exit", downloadsBox.isChecked());
    }

    public void dismiss() {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    /**
     * Public and safe to call again: it overwrites every checkbox from storage, with false for
     * absent keys.
     */
    public void loadSettings() {
        openTabsBox.setChecked(AppPrefs.getInstance().getBoolean("clear_open_tabs_on_exit", false));
        browserHistoryBox.setChecked(AppPrefs.getInstance().getBoolean("clear_user_history_on_exit", false));
        searchHistoryBox.setChecked(AppPrefs.getInstance().getBoolean("clear_search_history_on_exit", false));
        cookiesBox.setChecked(AppPrefs.getInstance().getBoolean("clear_cookies_on_exit", false));
        cacheBox.setChecked(AppPrefs.getInstance().getBoolean("clear_cache_on_exit", false));
        locationAccessBox.setChecked(AppPrefs.getInstance().getBoolean("clear_location_access_on_exit", false));
        downloadsBox.setChecked(AppPrefs.getInstance().getBoolean("clear_downloads_on_exit", false));
    }

    public boolean isShowing() {
        return alertDialog.isShowing();
    }

    public void updateWidth() {
        final Window window = alertDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = DisplayUtils.getScreenWidthPercent(context, 0.9F);
            window.setAttributes(attributes);
        }
    }

    /**
     * A null listener is ignored, so this method cannot remove a listener that has already been
     * set.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (alertDialog != null && listener != null) {
            alertDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Loading happens on every show, so the checkboxes always start from the stored values rather
     * than from leftover UI state.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        loadSettings();
        alertDialog.show();
        // The width is applied after show() to the displayed window, at 90% of the screen width.
        updateWidth();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.setting) {
            // The dialog is dismissed before saving. Any dismiss listener therefore runs before
            // the new values are stored.
            dismiss();
            saveSettings();
        } else {
            return;
        }
        // After cancel, this reverts any unsaved toggles. After setting, it reloads the values
        // that were just written.
        loadSettings();
    }
}
