package com.prisario.browser.module.web;

import app.prefs.AppPrefs;
import config.AppConfig;

/**
 * The page settings a web view is set up with, read from the preferences when it is created:
 * JavaScript, text zoom, plugins, saved passwords, images, user agent, zoom and new windows, and
 * whether the view is traceless (keeps no history). CustomWebView compares a new snapshot with
 * the one it holds and applies only what changed.
 */
public class BrowserSettings {
    /** The image mode that never loads images (0 always loads them, 1 on Wi-Fi only). */
    private static final int IMAGE_MODE_NEVER = 2;

    /**
     * The render priority is a setting of the process, so it is set on the first web view only.
     */
    private static boolean renderPriorityHigh;

    private final boolean javaScriptEnabled;
    private final int textZoom;
    private final boolean pluginsEnabled;
    private final boolean savePassword;
    private final int imageMode;
    private final int userAgent;
    private final boolean supportZoom;
    private final boolean multipleWindows;
    private boolean traceless;

    private BrowserSettings(boolean traceless) {
        AppPrefs prefs = AppPrefs.getInstance();
        AppConfig.Config defaults = AppConfig.getInstance().getConfig();
        javaScriptEnabled = prefs.getBoolean("prisario_js_enable", defaults.jsEnabled);
        textZoom = prefs.getInt("prisario_text_size_change", defaults.textSize);
        pluginsEnabled = prefs.getBoolean("prisario_web_flash", false);
        savePassword = prefs.getBoolean("prisario_save_password", defaults.savePassword);
        imageMode = prefs.getInt("prisario_load_image_mode", defaults.loadImageMode);
        userAgent = prefs.getInt("prisario_web_view_agent", defaults.defaultAgent);
        supportZoom = prefs.isForcePageZoomEnabled();
        multipleWindows = prefs.getBoolean("prisario_window_enable", defaults.windowEnabled);
        this.traceless = traceless;
    }

    /**
     * The current settings, for a traceless view or a normal one.
     */
    public static BrowserSettings create(boolean traceless) {
        return new BrowserSettings(traceless);
    }

    public static boolean isRenderPriorityHigh() {
        return renderPriorityHigh;
    }

    public static void setRenderPriorityHigh(boolean high) {
        renderPriorityHigh = high;
    }

    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    /**
     * Text zoom in percent (100 is the page's own size).
     */
    public int getTextZoom() {
        return textZoom;
    }

    public boolean isPluginsEnabled() {
        return pluginsEnabled;
    }

    /**
     * Whether passwords and form data typed into pages are kept.
     */
    public boolean isSavePassword() {
        return savePassword;
    }

    /**
     * True when images are never loaded from the network.
     */
    public boolean isBlockNetworkImage() {
        return imageMode == IMAGE_MODE_NEVER;
    }

    public int getImageMode() {
        return imageMode;
    }

    /**
     * 0 the web view's own (mobile) agent, 1 a desktop one.
     */
    public int getUserAgent() {
        return userAgent;
    }

    public boolean isSupportZoom() {
        return supportZoom;
    }

    /**
     * Whether pages may open new windows (each becomes a new tab).
     */
    public boolean isMultipleWindows() {
        return multipleWindows;
    }

    public boolean isTraceless() {
        return traceless;
    }

    public void setTraceless(boolean traceless) {
        this.traceless = traceless;
    }
}
