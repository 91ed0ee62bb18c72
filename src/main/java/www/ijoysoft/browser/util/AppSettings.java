/*
 * Reads and writes the settings of the older settings screen through AppPrefs, falling back to
 * AppConfig's defaults for keys never stored. Its theme colours and night mode come from
 * ThemeManager. The switch listeners write through setEnabled under the KEY_ constants, which the
 * is... getters read back; text size goes in as a step and is stored as a percent.
 */
package www.ijoysoft.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import app.prefs.AppPrefs;
import config.AppConfig;
import theme.ThemeManager;

/**
 * The older settings screen's view of the program's settings (kept by AppPrefs under the program's
 * keys) and of its theme colours (ThemeManager).
 */
public class AppSettings {
	/**
	 * Each switch is written and read under the same key, so renaming a key loses the choice
	 * already stored under it.
	 */
	public static final String KEY_CLEAR = "clear_cache_Exit";
	public static final String KEY_FLASH = "prisario_web_flash";
	public static final String KEY_SAVE_PASSWORD = "prisario_save_password";
	public static final String KEY_JAVASCRIPT = "prisario_js_enable";
	public static final String KEY_COOKIES = "prisario_cookies_enable";
	public static final String KEY_NEW_WINDOW = "prisario_window_enable";
	/**
	 * The text zoom, in percent, of the five sizes from largest (0) to smallest (4).
	 */
	private static final int[] TEXT_SIZES = {200, 150, 100, 75, 50};

	/**
	 * The step of the stored text zoom, or -1 when it is none of the five.
	 */
	public static int getTextSize() {
		// A stored 150 gives step 1 and a stored 125 gives -1; a config default that is none of
		// the five percents also gives -1.
		int percent = AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize);
		for (int i = 0; i < TEXT_SIZES.length; i++) {
			if (TEXT_SIZES[i] == percent) {
				return i;
			}
		}
		return -1;
	}

	public static void setTextSize(int step) {
		// Step 2 stores 100; a step outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		AppPrefs.getInstance().putInt("prisario_text_size_change", TEXT_SIZES[step]);
	}

	public static int getSearchEngine() {
		return AppPrefs.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine);
	}

	public static void setSearchEngine(int engine) {
		AppPrefs.getInstance().putInt("prisario_search_engine", engine);
	}

	public static boolean isClearEnabled() {
		// Unlike the other switches, this one defaults to off rather than to an app config value.
		return AppPrefs.getInstance().getBoolean(KEY_CLEAR, false);
	}

	public static int getFlashMode() {
		// Plug-ins count as on until the switch is set.
		return AppPrefs.getInstance().getBoolean(KEY_FLASH, true) ? 1 : 0;
	}

	public static boolean isSavePasswordEnabled() {
		return AppPrefs.getInstance().getBoolean(KEY_SAVE_PASSWORD, AppConfig.getInstance().getConfig().savePassword);
	}

	public static boolean isJavaScriptEnabled() {
		return AppPrefs.getInstance().getBoolean(KEY_JAVASCRIPT, AppConfig.getInstance().getConfig().jsEnabled);
	}

	public static boolean isCookiesEnabled() {
		return AppPrefs.getInstance().getBoolean(KEY_COOKIES, AppConfig.getInstance().getConfig().cookiesEnabled);
	}

	public static boolean isNewWindowEnabled() {
		return AppPrefs.getInstance().getBoolean(KEY_NEW_WINDOW, AppConfig.getInstance().getConfig().windowEnabled);
	}

	/**
	 * Stores one of the switches above under its key.
	 */
	public static void setEnabled(String key, boolean enabled) {
		AppPrefs.getInstance().putBoolean(key, enabled);
	}

	public static boolean isNightMode() {
		return ThemeManager.getInstance().isNightMode();
	}

	public static void applyThemeColor(View view) {
		view.setBackgroundColor(ThemeManager.getInstance().getThemeColor());
	}

	public static void applyThemeTextColor(Context context, TextView view) {
		view.setTextColor(ThemeManager.getInstance().getThemeColor());
	}

	public static void applyCheckBoxStyle(Context context, CheckBox box) {
		// The single colour tints the box in every state, checked or not.
		CompoundButtonCompat.setButtonTintList(box, ColorStateList.valueOf(ThemeManager.getInstance().getThemeColor()));
	}

	public static int getStatusBarTint(Activity activity) {
		return ThemeManager.getInstance().getThemeColor();
	}
}
