/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, with typed getters and
 * setters for browser settings plus access by any key. Each getter returns its hard-coded or
 * AppConfig-based default until a value is stored. Each write opens its own editor and commits
 * with apply(), which updates memory at once and writes to disk in the background.
 * clearAllSettings and resetToDefault each remove a group of keys in a single edit, which sends
 * the matching getters back to their defaults. The background-audio getter and setter work as
 * views over one stored int mode.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import config.AppConfig;
import util.AppContext;

public class AppPrefs {
    private final SharedPreferences prefs;

    private AppPrefs() {
        // AppContext must already hold a context when the first instance is made. The preferences
        // are the default file, shared with anything else that calls getDefaultSharedPreferences.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
    }

    public static AppPrefs getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the second check inside the lock stops two threads from each creating one.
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
        // Default 420 until setDayOnTime stores a value; clearAllSettings removes the key and
        // brings this default back.
        return prefs.getLong("prisario_day_on_time", 420L);
    }

    /**
     * The generic accessors take any key; SideSlipGestureListener reads its switch through
     * getBoolean with an AppConfig default.
     */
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
        // Default 1140 until setNightOnTime stores a value; clearAllSettings removes this key too.
        return prefs.getLong("prisario_night_on_time", 1140L);
    }

    /**
     * Exposes the underlying instance, so edits made through it are seen at once by every getter
     * here.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * The boxed Boolean is never null, since getBoolean yields a primitive.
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
        // A null value throws NullPointerException when it is unboxed for putBoolean.
        prefs.edit().putBoolean("prisario_switch_english", value).apply();
    }

    public boolean isAutoDeleteApkAfterInstalled() {
        return prefs.getBoolean("prisario_auto_delete_apk_after_installed", false);
    }

    public boolean isClearCache() {
        // The clear-on-demand switches default to true, while the matching Exit switches default
        // to false.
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

    public void clearAllSettings() {
        // All removals go into one edit and are committed together. Afterwards the clear switches
        // read true again and the Exit switches read false.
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

    /** Background playback modes, in the order the settings list offers them. */
    private static final int BACKGROUND_PLAY_OFF = 0;
    /**
     * BACKGROUND_PLAY_OFF is private, so outside code can't name the off mode. It is also the
     * getter's default, and resetToDefault falls back to it.
     */
    public static final int BACKGROUND_PLAY_AUDIO = 1;
    public static final int BACKGROUND_PLAY_VIDEO = 2;

    public int getBackgroundPlaybackMode() {
        return prefs.getInt("prisario_background_playback_mode", BACKGROUND_PLAY_OFF);
    }

    public void setBackgroundPlaybackMode(int mode) {
        // No range check: any int is stored as given, and isBackgroundAudioPlaybackEnabled is true
        // only for 1.
        prefs.edit().putInt("prisario_background_playback_mode", mode).apply();
    }

    /**
     * The audio switch is a view of the playback mode: on means BACKGROUND_PLAY_AUDIO.
     */
    public boolean isBackgroundAudioPlaybackEnabled() {
        return getBackgroundPlaybackMode() == BACKGROUND_PLAY_AUDIO;
    }

    /**
     * Turning audio off only clears the audio mode, so a chosen video mode stays as it is.
     */
    public void setBackgroundAudioPlaybackEnabled(boolean enabled) {
        if (enabled) {
            // Enabling overwrites any mode, so a stored video mode 2 becomes audio mode 1.
            setBackgroundPlaybackMode(BACKGROUND_PLAY_AUDIO);
        } else if (isBackgroundAudioPlaybackEnabled()) {
            setBackgroundPlaybackMode(BACKGROUND_PLAY_OFF);
        }
    }

    /**
     * Strength of the night-mode dim filter, 0 to 100 (0 is no dimming). This is not the screen
     * brightness, which is kept under "prisario_mBrightness".
     */
    public int getBrightness() {
        return prefs.getInt("prisario_night_brightness", 0);
    }

    public void setBrightness(int brightness) {
        // Stored without clamping, so keeping the value within 0 to 100 is up to the caller.
        prefs.edit().putInt("prisario_night_brightness", brightness).apply();
    }

    /**
     * The brightness dialog is offered once, the first time night mode is active.
     */
    public boolean shouldShowBrightnessDialog() {
        // Stays true until setShowBrightnessDialog(false) is stored; neither clearAllSettings nor
        // resetToDefault removes this key.
        return prefs.getBoolean("prisario_show_brightness_dialog", true);
    }

    public void setShowBrightnessDialog(boolean show) {
        prefs.edit().putBoolean("prisario_show_brightness_dialog", show).apply();
    }

    /**
     * Package of the app that downloads files; this app's own package means the built-in
     * downloader, which is also the default.
     */
    public String getDownloaderPackage() {
        // The fallback is computed from AppContext on each call, so it names the running package
        // whenever nothing is stored.
        return prefs.getString("prisario_downloader_package", AppContext.getInstance().getContext().getPackageName());
    }

    public void setDownloaderPackage(String packageName) {
        prefs.edit().putString("prisario_downloader_package", packageName).apply();
    }

    /**
     * One bit per SSL error type to ignore: 1 not yet valid, 2 expired, 4 host mismatch, 8
     * untrusted, 16 date invalid, 32 invalid. 0 ignores none.
     */
    public int getIgnoreSslErrorFlags() {
        return prefs.getInt("prisario_ignore_ssl_error_flags", 0);
    }

    public void setIgnoreSslErrorFlags(int flags) {
        prefs.edit().putInt("prisario_ignore_ssl_error_flags", flags).apply();
    }

    /** The online theme group whose page was open last; -1 while none was saved. */
    public int getSelectedThemeId() {
        return prefs.getInt("prisario_selected_theme_id", -1);
    }

    public void setSelectedThemeId(int themeId) {
        prefs.edit().putInt("prisario_selected_theme_id", themeId).apply();
    }

    /** The toolbar takes the colour of the page shown. */
    public boolean isAutoAdjustToolbarColor() {
        return prefs.getBoolean("prisario_auto_adjust_toolbar_color", false);
    }

    public void setAutoAdjustToolbarColor(boolean value) {
        prefs.edit().putBoolean("prisario_auto_adjust_toolbar_color", value).apply();
    }

    /** True until the first launch has shown the welcome guide. */
    public boolean isFirstLaunch() {
        // Neither clearAllSettings nor resetToDefault removes this key, so once it is stored false
        // it stays false.
        return prefs.getBoolean("prisario_first_launch", true);
    }

    public void setFirstLaunch(boolean value) {
        prefs.edit().putBoolean("prisario_first_launch", value).apply();
    }

    /** Night mode follows the system's dark theme. */
    public boolean isFollowSystem() {
        return prefs.getBoolean("prisario_follow_system", false);
    }

    public void setFollowSystem(boolean value) {
        prefs.edit().putBoolean("prisario_follow_system", value).apply();
    }

    /**
     * Pinch zoom on every page. The same key as the zoom switch of the settings screens, with the
     * config's default.
     */
    public boolean isForcePageZoomEnabled() {
        // The AppConfig value is read on each call, and resetToDefault removes this key so the
        // config value applies again.
        return prefs.getBoolean("prisario_web_support_zoom", AppConfig.getInstance().getConfig().webSupportZoom);
    }

    public void setForcePageZoomEnabled(boolean value) {
        prefs.edit().putBoolean("prisario_web_support_zoom", value).apply();
    }

    public boolean isPullDownRefreshEnabled() {
        // Pull-down refresh and safe browsing both default to on, and resetToDefault removes both
        // keys.
        return prefs.getBoolean("prisario_pull_down_refresh", true);
    }

    public void setPullDownRefreshEnabled(boolean value) {
        prefs.edit().putBoolean("prisario_pull_down_refresh", value).apply();
    }

    public boolean isSafeBrowsingEnabled() {
        return prefs.getBoolean("prisario_safe_browsing", true);
    }

    public void setSafeBrowsingEnabled(boolean value) {
        prefs.edit().putBoolean("prisario_safe_browsing", value).apply();
    }

    /** Off by default: incognito windows are secure, so screenshots of them are blocked. */
    public boolean isScreenshotInIncognitoAllowed() {
        return prefs.getBoolean("prisario_screenshot_in_incognito", false);
    }

    public void setScreenshotInIncognitoAllowed(boolean value) {
        prefs.edit().putBoolean("prisario_screenshot_in_incognito", value).apply();
    }

    /** Web pages are darkened while night mode is on. */
    public boolean isWebViewDark() {
        return prefs.getBoolean("prisario_web_view_dark", false);
    }

    public void setWebViewDark(boolean value) {
        prefs.edit().putBoolean("prisario_web_view_dark", value).apply();
    }

    public void setCurrentPosition(int position) {
        prefs.edit().putInt("prisario_current_position", position).apply();
    }

    /**
     * Resets the browsing settings that clearAllSettings leaves: the keys are removed in one edit,
     * so their readers get the AppConfig defaults again. Language, theme, night mode, download
     * location and downloader are kept.
     */
    public void resetToDefault() {
        // One editor carries every removal, so the keys disappear together. Removing the side-slip
        // key here makes SideSlipGestureListener fall back to its AppConfig default.
        prefs.edit()
                .remove("prisario_text_size_change")
                .remove("prisario_search_engine")
                .remove("prisario_load_image_mode")
                .remove("prisario_side_slip_back_forward")
                .remove("prisario_flip_top_on_off")
                .remove("prisario_quick_page_flip_enable")
                .remove("prisario_quick_page_flip_index")
                .remove("prisario_web_support_zoom")
                .remove("prisario_web_flash")
                .remove("prisario_web_view_agent")
                .remove("prisario_ad_block")
                .remove("prisario_save_password")
                .remove("prisario_js_enable")
                .remove("prisario_cookies_enable")
                .remove("prisario_window_enable")
                .remove("prisario_restore_trace_web")
                .remove("prisario_restore_no_trace_web")
                .remove("key_scroll_bar_mode")
                .remove("key_show_weather_information")
                .remove("prisario_background_playback_mode")
                .remove("prisario_ignore_ssl_error_flags")
                .remove("prisario_auto_adjust_toolbar_color")
                .remove("prisario_pull_down_refresh")
                .remove("prisario_safe_browsing")
                .remove("prisario_screenshot_in_incognito")
                .apply();
    }

    /**
     * Volatile, so a thread that sees it non-null also sees the prefs field set by the finished
     * constructor.
     */
    public static volatile AppPrefs instance;
}
