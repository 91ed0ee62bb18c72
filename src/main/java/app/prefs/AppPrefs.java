package app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.AppContext;

/**
 * Process-wide wrapper over the default SharedPreferences. Every write uses apply(): it updates
 * memory at once and writes to disk asynchronously.
 */
public class AppPrefs {
    private final SharedPreferences prefs;

    private AppPrefs() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
    }

    public static AppPrefs getInstance() {
        // Double-checked locking on the volatile field, so only one instance is ever created.
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    public boolean isAutoNightOnOff() {
        return prefs.getBoolean("prisario_auto_night_on_off", false);
    }

    public long getDayOnTime() {
        return prefs.getLong("prisario_day_on_time", 420L);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getHideToolBarMode() {
        return prefs.getInt("prisario_hide_tool_bar_mode", 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public long getNightOnTime() {
        return prefs.getLong("prisario_night_on_time", 1140L);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * The value is boxed here. setSwitchEnglish unboxes its argument, so passing null throws.
     */
    public Boolean isSwitchEnglish() {
        return prefs.getBoolean("prisario_switch_english", false);
    }

    public boolean isWindowSlide() {
        return prefs.getBoolean("WindowSlide", false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setAutoNightOnOff(boolean value) {
        prefs.edit().putBoolean("prisario_auto_night_on_off", value).apply();
    }

    public void setClearCache(boolean value) {
        prefs.edit().putBoolean("clear_cache", value).apply();
    }

    public void setClearCookies(boolean value) {
        prefs.edit().putBoolean("clear_cookies", value).apply();
    }

    public void setClearSearchHistory(boolean value) {
        prefs.edit().putBoolean("clear_search_history", value).apply();
    }

    public void setClearUserHistory(boolean value) {
        prefs.edit().putBoolean("clear_user_history", value).apply();
    }

    public void setDayOnTime(long time) {
        prefs.edit().putLong("prisario_day_on_time", time).apply();
    }

    public void setFirstShowNightMode(boolean value) {
        prefs.edit().putBoolean("prisario_first_show_night_mode", value).apply();
    }

    public void setHideToolBarMode(int mode) {
        prefs.edit().putInt("prisario_hide_tool_bar_mode", mode).apply();
    }

    public void setNightOnTime(long time) {
        prefs.edit().putLong("prisario_night_on_time", time).apply();
    }

    public void setSwitchEnglish(Boolean value) {
        prefs.edit().putBoolean("prisario_switch_english", value).apply();
    }

    public boolean isAutoDeleteApkAfterInstalled() {
        return prefs.getBoolean("prisario_auto_delete_apk_after_installed", false);
    }

    /**
     * The plain clear toggles default to true, while the "_Exit" toggles below default to false.
     */
    public boolean isClearCache() {
        return prefs.getBoolean("clear_cache", true);
    }

    public boolean isClearCacheOnExit() {
        return prefs.getBoolean("clear_cache_Exit", false);
    }

    public boolean isClearCookies() {
        return prefs.getBoolean("clear_cookies", true);
    }

    public boolean isClearCookiesOnExit() {
        return prefs.getBoolean("clear_cookies_Exit", false);
    }

    public boolean isClearSearchHistory() {
        return prefs.getBoolean("clear_search_history", true);
    }

    public boolean isClearUserHistory() {
        return prefs.getBoolean("clear_user_history", true);
    }

    public boolean isClearUserHistoryOnExit() {
        return prefs.getBoolean("clear_user_history_Exit", false);
    }

    public boolean isFirstShowNightMode() {
        return prefs.getBoolean("prisario_first_show_night_mode", true);
    }

    /**
     * Every key is removed in one edit, so afterwards the getters return their defaults. For
     * example, isClearCache() becomes true again and isClearCacheOnExit() becomes false. Both the
     * "_Exit" and the "_on_exit" key families are removed.
     */
    public void clearAllSettings() {
        prefs.edit()
                .remove("LockWindowStyle")
                .remove("WindowSlide")
                .remove("Cache")
                .remove("clear_search_history")
                .remove("clear_user_history")
                .remove("clear_cookies")
                .remove("clear_cache")
                .remove("prisario_mBrightness")
                .remove("prisario_mBrightnessBySys")
                .remove("clear_user_history_Exit")
                .remove("clear_cache_Exit")
                .remove("clear_cookies_Exit")
                .remove("prisario_hide_tool_bar_mode")
                .remove("prisario_auto_night_on_off")
                .remove("prisario_night_on_time")
                .remove("prisario_day_on_time")
                .remove("prisario_notification_search_bar")
                .remove("prisario_auto_delete_apk_after_installed")
                .remove("clear_open_tabs")
                .remove("clear_location_access")
                .remove("clear_downloads")
                .remove("clear_open_tabs_on_exit")
                .remove("clear_user_history_on_exit")
                .remove("clear_search_history_on_exit")
                .remove("clear_cookies_on_exit")
                .remove("clear_cache_on_exit")
                .remove("clear_location_access_on_exit")
                .remove("clear_downloads_on_exit")
                .apply();
    }

    public void setAutoDeleteApk(boolean value) {
        prefs.edit().putBoolean("prisario_auto_delete_apk_after_installed", value).apply();
    }

    public static volatile AppPrefs instance;
}
