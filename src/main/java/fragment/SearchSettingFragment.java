/*
 * Builds a settings-search page entirely in code: a single-line text field above a scrolling
 * column. After each edit, the column is rebuilt with one tappable row for every entry of the
 * option table whose localized name contains the trimmed, lowercased query. Tapping a row starts
 * that option's settings activity through the host activity, for a result. canGoBack and goBack
 * let the host close the page, which removes the fragment through FragmentSwitcher.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prisario.browser.activity.setting.AppearanceActivity;
import com.prisario.browser.activity.setting.CommonSettingActivity;
import com.prisario.browser.activity.setting.DownloadingSettingActivity;
import com.prisario.browser.activity.setting.GeneralSettingsActivity;
import com.prisario.browser.activity.setting.PersonDataActivity;
import com.prisario.browser.activity.setting.PrivacySecurityActivity;
import com.prisario.browser.activity.setting.WebpageViewActivity;

import java.util.Locale;

import app.dialog2.FragmentSwitcher;
import fast.explorer.web.browser.R;
import theme.ThemeManager;

/**
 * The settings hub's search page: the options whose names hold the typed words, each opening the
 * settings screen that has it. Back closes the page.
 */
public class SearchSettingFragment extends Fragment {
    /** Each option's name and the screen it is on, as the hub's rows lead to them. */
    private static final Object[][] OPTIONS = {
            {R.string.setting_search_engine, GeneralSettingsActivity.class},
            {R.string.settings_default_browser, GeneralSettingsActivity.class},
            {R.string.hide_tool_bar_mode, WebpageViewActivity.class},
            {R.string.scroll_bar, WebpageViewActivity.class},
            {R.string.settings_row_setting_quick_page_flip, WebpageViewActivity.class},
            {R.string.pref_title_no_image, WebpageViewActivity.class},
            {R.string.background_audio_playback, WebpageViewActivity.class},
            {R.string.force_page_zoom, WebpageViewActivity.class},
            {R.string.pref_title_window_slide, WebpageViewActivity.class},
            {R.string.pull_down_refresh, WebpageViewActivity.class},
            {R.string.night_mode, AppearanceActivity.class},
            {R.string.setting_brightness, AppearanceActivity.class},
            {R.string.settings_row_setting_text_size, AppearanceActivity.class},
            {R.string.pref_title_lock_portrait, AppearanceActivity.class},
            {R.string.auto_adjust_toolbars_color, AppearanceActivity.class},
            {R.string.pref_title_flip_top, AppearanceActivity.class},
            {R.string.pref_title_save_password, PersonDataActivity.class},
            {R.string.password_management, PersonDataActivity.class},
            {R.string.pref_title_restore_last, PersonDataActivity.class},
            {R.string.settings_row_setting_clear_data, PersonDataActivity.class},
            {R.string.settings_row_clear_private_data_exit_layout, PersonDataActivity.class},
            {R.string.settings_row_backup_restore, PersonDataActivity.class},
            {R.string.settings_row_setting_reset_default, PersonDataActivity.class},
            {R.string.pref_title_enable_js, PrivacySecurityActivity.class},
            {R.string.pref_title_enable_cookies, PrivacySecurityActivity.class},
            {R.string.safe_browsing, PrivacySecurityActivity.class},
            {R.string.screen_shot_in_incognito, PrivacySecurityActivity.class},
            {R.string.pref_title_enable_window, PrivacySecurityActivity.class},
            {R.string.ignore_ssl_error_title, PrivacySecurityActivity.class},
            {R.string.download_manager, DownloadingSettingActivity.class},
            {R.string.settings_row_setting_download_path_layout, DownloadingSettingActivity.class},
            {R.string.pref_title_delete_apk, DownloadingSettingActivity.class},
            {R.string.pref_title_use_english, CommonSettingActivity.class},
            {R.string.pref_title_hide_update_reminder, CommonSettingActivity.class},
            {R.string.settings_row_check_for_update, CommonSettingActivity.class},
            {R.string.feedback, CommonSettingActivity.class},
            {R.string.rate_for_us, CommonSettingActivity.class},
    };

    /**
     * The column of result rows. It is created in onCreateView and emptied and refilled by
     * showMatches on every edit, so it exists before any text can be typed.
     */
    private LinearLayout results;

    /**
     * Takes no arguments; all views and state are built in onCreateView.
     */
    public static SearchSettingFragment newInstance() {
        return new SearchSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Clickable so that taps on empty parts of the page are consumed here instead of reaching
        // views that lie beneath the fragment.
        page.setClickable(true);
        // The background is chosen once from the theme at creation; a night-mode change while the
        // page is open does not repaint it.
        page.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF171B21 : 0xFFF6F7F9);
        EditText query = new EditText(getContext());
        query.setId(R.id.search_setting_input);
        query.setHint(R.string.search_settings);
        query.setSingleLine(true);
        page.addView(query);
        android.widget.ScrollView scroll = new android.widget.ScrollView(getContext());
        results = new LinearLayout(getContext());
        results.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(results);
        page.addView(scroll);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed and lowercased in the default locale, the same locale
                // showMatches applies to each option name, so typing "  Zoom " finds a name
                // containing "zoom".
                showMatches(s.toString().trim().toLowerCase(Locale.getDefault()));
            }
        });
        return page;
    }

    private void showMatches(String words) {
        results.removeAllViews();
        // An empty or all-space query leaves the column blank rather than listing every option.
        if (words.isEmpty()) {
            return;
        }
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px of padding on each side
        // of a row.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final Object[] option : OPTIONS) {
            // Each table entry holds a string resource id at index 0 and an activity class at
            // index 1; the casts here and in the click handler rely on that layout.
            String name = getString((Integer) option[0]);
            // This is a plain substring test, so a match can fall anywhere in the name, and
            // matching rows keep the table's order.
            if (!name.toLowerCase(Locale.getDefault()).contains(words)) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(name);
            row.setPadding(padding, padding, padding, padding);
            // Each row captures its own final option entry, so each row opens the screen listed
            // for it.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a result, as the hub's own rows open them.
                    getActivity().startActivityForResult(new Intent(getActivity(), (Class<?>) option[1]), 20251112);
                }
            });
            // Rows are added one by one and are not sorted or deduplicated.
            results.addView(row);
        }
    }

    /**
     * True while the fragment is attached, so the host can send Back to goBack; false once it has
     * been removed.
     */
    public boolean canGoBack() {
        return isAdded();
    }

    public void goBack() {
        // Casts the host to AppCompatActivity, so this fragment has to live in one.
        FragmentSwitcher.removeFragment((AppCompatActivity) getActivity(), this, -1, -1);
    }
}
