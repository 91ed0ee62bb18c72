package config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The built-in defaults of the browser's settings. Each field is the value a setting has while
 * its preference key (named beside it) was never written.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private final Config config = new Config();

    /**
     * Told when the defaults are replaced. Nothing replaces them while the app runs, so for now
     * they are only kept.
     */
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Someone who reacts when the defaults change.
     */
    public interface ConfigListener {
        void onConfigChanged(Config config);
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public void addListener(ConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static class Config {
        /** Index into UrlResolver's engines: 0 is Google. ("prisario_search_engine") */
        public int defaultSearchEngine = 0;

        /** Page text zoom in percent. ("prisario_text_size_change") */
        public int textSize = 100;

        /** Top of the text size seek bars, in percent; larger stored values are shown as this. */
        public int maxTextSize = 150;

        /** 0 loads images, 2 blocks them. ("prisario_load_image_mode") */
        public int loadImageMode = 0;

        /** Swiping sideways goes back and forward. ("prisario_side_slip_back_forward") */
        public boolean sideSlipBackForward = false;

        /** The back-to-top button appears once a page is scrolled. ("prisario_flip_top_on_off") */
        public boolean flipTopEnabled = true;

        /** Quick page flip. ("prisario_quick_page_flip_enable") */
        public boolean quickPageFlipEnabled = false;

        /** Quick page flip control: 1 volume keys, 2 left buttons, 3 right buttons. ("prisario_quick_page_flip_index") */
        public int quickPageFlipIndex = 1;

        /** ("prisario_save_password") */
        public boolean savePassword = true;

        /** Reopen the last normal tabs on start. ("prisario_restore_trace_web") */
        public boolean restoreTraceWeb = true;

        /** Reopen the last incognito tabs on start. ("prisario_restore_no_trace_web") */
        public boolean restoreNoTraceWeb = false;

        /** ("prisario_js_enable") */
        public boolean jsEnabled = true;

        /** ("prisario_cookies_enable") */
        public boolean cookiesEnabled = true;

        /** Pages may open new windows. ("prisario_window_enable") */
        public boolean windowEnabled = false;

        /** Pinch zoom works on every page. ("prisario_web_support_zoom") */
        public boolean webSupportZoom = true;

        /** The ad-block feature: its database is installed and its menu and setting rows are shown. */
        public boolean adBlockEnabled = true;

        /** User agent: 0 the WebView's own (mobile), 1 desktop. ("prisario_web_view_agent") */
        public int defaultAgent = 0;

        /** Whether the settings screens open full screen. */
        public boolean fullScreen = false;
    }
}
