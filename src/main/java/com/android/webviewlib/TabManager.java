package com.android.webviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.webviewlib.WebViewCallbacks.PageListener;
import com.android.webviewlib.WebViewCallbacks.WebChromeClientCallback;
import com.android.webviewlib.WebViewCallbacks.WebViewClientCallback;
import com.prisario.browser.module.web.BrowserSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

import app.prefs.AppPrefs;
import app.search.UrlResolver;
import config.AppConfig;
import incognito.IncognitoState;
import media.AudioPlaybackManager;
import theme.ThemeManager;

/**
 * The browser's tabs: one CustomWebView each, the tab in front shown in the container. A tab is
 * normal or traceless (incognito); the tab lists and the tab in front follow IncognitoState.
 *
 * A new tab loads nothing until it comes to the front, where it opens the home page (or, for a
 * restored tab, its page). Page events of the tab in front reach the screen's callbacks, the page
 * listener hears which address is in front, and the listener hears the tab count and the
 * back/forward state. The tabs are saved on stop and reopened on the next start as the restore
 * settings say ("prisario_restore_trace_web", "prisario_restore_no_trace_web"), or all of them
 * when the screen is recreated.
 */
public class TabManager {

    /**
     * The screen that hosts the tabs. It also hears the scrolling of every tab.
     */
    public interface Listener extends CustomWebView.OnScrollChangeListener {

        void onTabCountChanged(int count);

        /**
         * The tab in front changed or moved in its history.
         */
        void onStateChanged(boolean canGoBack, boolean canGoForward);

        /**
         * A page finished loading in the tab in front: time to see whether night mode is due.
         */
        void onNightCheck();
    }

    private static final String PREFS_NAME = "tabs";
    private static final String KEY_TABS = "tabs";
    private static final String KEY_CURRENT = "current";

    private final Activity activity;
    private final ViewGroup container;
    private final WebViewClientCallback clientCallback;
    private final WebChromeClientCallback chromeCallback;
    private final PageListener pageListener;
    private final TabCallbacks tabCallbacks = new TabCallbacks();
    private final ArrayList<CustomWebView> tabs = new ArrayList<>();
    /** Tabs that have not loaded anything yet. */
    private final HashSet<CustomWebView> unopened = new HashSet<>();
    private Listener listener;
    private DownloadListener downloadListener;
    private CustomWebView current;

    /**
     * Reopens the saved tabs (all of them when savedState is given, the screen being recreated)
     * and brings a tab of the current mode to the front, a new one when there is none.
     */
    public TabManager(Activity activity, ViewGroup container, WebViewClientCallback clientCallback,
                      WebChromeClientCallback chromeCallback, PageListener pageListener, Listener listener,
                      Bundle savedState) {
        this.activity = activity;
        this.container = container;
        this.clientCallback = clientCallback;
        this.chromeCallback = chromeCallback;
        this.pageListener = pageListener;
        this.listener = listener;
        CustomWebView front = restoreTabs(savedState != null);
        if (front == null || front.isTraceless() != IncognitoState.getInstance().isIncognito()) {
            front = lastTabOf(IncognitoState.getInstance().isIncognito());
        }
        if (front == null) {
            front = createTab(IncognitoState.getInstance().isIncognito());
        }
        setCurrentWebView(front);
    }

    public void setPageListener(Listener listener) {
        this.listener = listener;
        for (CustomWebView tab : tabs) {
            tab.setOnScrollChangeListenerExtra(listener);
        }
    }

    /**
     * Downloads started in any tab, now and later, go to this listener.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        for (CustomWebView tab : tabs) {
            tab.setDownloadListener(downloadListener);
        }
    }

    // ---- tabs

    public CustomWebView getCurrentWebView() {
        return current;
    }

    public CustomWebView getViewAt(int index) {
        return tabs.get(index);
    }

    public int getViewCount() {
        return tabs.size();
    }

    /**
     * Brings a tab to the front; a tab that has loaded nothing opens its page now.
     */
    public void setCurrentWebView(CustomWebView tab) {
        if (!tabs.contains(tab)) {
            return;
        }
        if (tab != current) {
            if (current != null) {
                container.removeView(current);
                current.onPause();
            }
            current = tab;
            container.addView(tab);
            tab.onResume();
            AudioPlaybackManager.getInstance().setCurrentWebView(tab);
        }
        if (unopened.remove(tab)) {
            openFirstPage(tab);
        }
        notifyPageChanged();
    }

    /**
     * Closes a tab. With replace, a new tab of the current mode comes to the front in its place;
     * otherwise, when it was in front, the last tab of the current mode (or a new one) does.
     */
    public void removeWebView(CustomWebView tab, boolean replace) {
        if (!tabs.contains(tab)) {
            return;
        }
        boolean wasCurrent = tab == current;
        destroyTab(tab);
        if (replace) {
            setCurrentWebView(createTab(IncognitoState.getInstance().isIncognito()));
        } else if (wasCurrent) {
            showTabOfCurrentMode();
        }
        notifyTabCount();
    }

    /**
     * The new-tab action: opens a tab of the current mode on the home page, in front unless
     * background.
     */
    public void setVisible(boolean background) {
        setEnabledState(IncognitoState.getInstance().isIncognito(), background);
    }

    /**
     * Opens a new traceless or normal tab on the home page; it comes to the front unless
     * background. A page opened in the background goes to it (openInBackground).
     */
    public void setEnabledState(boolean traceless, boolean background) {
        CustomWebView tab = createTab(traceless);
        if (!background) {
            setCurrentWebView(tab);
        }
        notifyTabCount();
    }

    /**
     * The incognito mode changed: a tab of the new mode comes to the front (the last one, or a
     * new one when it has none).
     */
    public void refresh() {
        if (current != null && current.isTraceless() == IncognitoState.getInstance().isIncognito()) {
            notifyPageChanged();
        } else {
            showTabOfCurrentMode();
        }
        notifyTabCount();
    }

    /**
     * Closes every traceless tab, or every normal one. When the tab in front was among them, the
     * last tab of the current mode comes to the front; with reopen, a new one when the mode has
     * none left.
     */
    public void setScrollbars(boolean traceless, boolean reopen) {
        boolean currentClosed = false;
        for (CustomWebView tab : new ArrayList<>(tabs)) {
            if (tab.isTraceless() == traceless) {
                currentClosed |= tab == current;
                destroyTab(tab);
            }
        }
        if (currentClosed) {
            CustomWebView tab = lastTabOf(IncognitoState.getInstance().isIncognito());
            if (tab == null && reopen) {
                tab = createTab(IncognitoState.getInstance().isIncognito());
            }
            if (tab != null) {
                setCurrentWebView(tab);
            }
        }
        notifyTabCount();
    }

    /**
     * Closes all tabs and forgets the saved ones, so none is reopened on the next start.
     */
    public void closeAllTabs() {
        destroyView();
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        notifyTabCount();
    }

    /**
     * Destroys the web views of all tabs (the screen goes away); the saved tabs stay.
     */
    public void destroyView() {
        for (CustomWebView tab : new ArrayList<>(tabs)) {
            destroyTab(tab);
        }
        AudioPlaybackManager.getInstance().setCurrentWebView(null);
    }

    // ---- loading

    /**
     * Opens what the user typed (an address, or words to search for) in the tab in front, or in
     * a new tab in front.
     */
    public void loadUrlWithFlag(String input, boolean newTab) {
        if (newTab) {
            CustomWebView tab = createTab(IncognitoState.getInstance().isIncognito());
            load(tab, input);
            setCurrentWebView(tab);
            notifyTabCount();
        } else if (current != null) {
            load(current, input);
        }
    }

    /**
     * Opens a page in a new traceless or normal tab, in front or behind.
     */
    public void openTab(String input, boolean foreground, boolean traceless) {
        CustomWebView tab = createTab(traceless);
        load(tab, input);
        if (foreground) {
            setCurrentWebView(tab);
        }
        notifyTabCount();
    }

    /**
     * Opens a page without bringing it to the front: in a new tab, or in the newest tab (the one
     * a background tab was just opened for).
     */
    public void openInBackground(String input, boolean newTab) {
        CustomWebView tab = newTab ? createTab(IncognitoState.getInstance().isIncognito()) : tabs.get(tabs.size() - 1);
        load(tab, input);
        if (newTab) {
            notifyTabCount();
        }
    }

    /**
     * A page asks for a new window: it opens in a new tab in front, whose web view is returned.
     */
    public CustomWebView getWebView() {
        CustomWebView tab = createTab(current != null ? current.isTraceless() : IncognitoState.getInstance().isIncognito());
        unopened.remove(tab);
        tab.setNotHomepage(true);
        setCurrentWebView(tab);
        notifyTabCount();
        return tab;
    }

    public void reloadCurrent() {
        if (current != null) {
            current.reload();
        }
    }

    /**
     * Back in the tab in front; from the first page of a tab that was opened straight on a page,
     * back goes to the home page.
     */
    public void goBack() {
        if (current == null) {
            return;
        }
        if (current.copyBackForwardList().getCurrentIndex() > 0) {
            current.goBack();
        } else if (current.isNotHomepage()) {
            current.setNotHomepage(false);
            current.loadHomePage();
            notifyPageChanged();
        }
    }

    public void goForward() {
        if (current != null && current.canGoForward()) {
            current.goForward();
        }
    }

    public boolean canGoBack() {
        return current != null && current.canGoBack();
    }

    public boolean canGoForward() {
        return current != null && current.canGoForward();
    }

    /**
     * True when the back history of the tab in front is empty.
     */
    public boolean isBackStackEmpty() {
        return current == null || current.copyBackForwardList().getCurrentIndex() <= 0;
    }

    /**
     * True when the tab in front shows the home page (or there is no tab).
     */
    public boolean isHomePage() {
        return current == null || current.isHomePage();
    }

    public boolean isPageLoading() {
        return current != null && current.getProgress() < 100;
    }

    public boolean isSecure() {
        return current != null && current.getUrl() != null && "https".equals(Uri.parse(current.getUrl()).getScheme());
    }

    /**
     * Scrolls the page in front up by half a screen; false at the top.
     */
    public boolean pageUp() {
        return current != null && current.pageUp(false);
    }

    public boolean pageDown() {
        return current != null && current.pageDown(false);
    }

    /**
     * Runs a script in the tab in front, or in every tab.
     */
    public void evaluateScript(String script, boolean currentOnly) {
        if (currentOnly) {
            if (current != null) {
                current.runJavascript(script);
            }
            return;
        }
        for (CustomWebView tab : tabs) {
            tab.runJavascript(script);
        }
    }

    /**
     * Shows the web view's own find-on-page bar over the page in front.
     */
    public void showFindPanel() {
        if (current != null) {
            current.showFindDialog(null, true);
        }
    }

    public void dismissFindPanel() {
        if (current != null) {
            current.clearMatches();
        }
    }

    public void clearFocus() {
        if (current != null) {
            current.clearFocus();
        }
    }

    public void hideView() {
        container.setVisibility(View.GONE);
    }

    // ---- settings

    /**
     * Every tab takes up the page settings again, keeping its traceless state.
     */
    public void applySettings() {
        for (CustomWebView tab : tabs) {
            tab.setupPreferences(BrowserSettings.create(tab.isTraceless()));
        }
    }

    public void setNightMode(boolean night) {
        for (CustomWebView tab : tabs) {
            applyNightMode(tab, night);
        }
    }

    /**
     * The web views' cache (it is shared by all of them, memory and disk).
     */
    public void clearCache() {
        if (current != null) {
            current.clearCache(true);
        }
    }

    public void clearHistory() {
        for (CustomWebView tab : tabs) {
            tab.clearHistory();
        }
    }

    public void setCacheEnabled(boolean enabled) {
        for (CustomWebView tab : tabs) {
            tab.getSettings().setCacheMode(enabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        }
    }

    // ---- lifecycle

    /**
     * The screen goes to the background: the tabs behind are paused; the tab in front goes on
     * playing only with background playback on.
     */
    public void pauseAll() {
        for (CustomWebView tab : tabs) {
            if (tab != current) {
                tab.onPause();
            }
        }
        AudioPlaybackManager.getInstance().update(true);
    }

    public void resumeAll() {
        AudioPlaybackManager.getInstance().update(false);
    }

    public void pauseTimers() {
        if (current != null) {
            current.pauseTimers();
        }
    }

    public void resumeTimers() {
        if (current != null) {
            current.resumeTimers();
        }
    }

    /**
     * Frees the memory the tabs behind the front one can give back.
     */
    @SuppressWarnings("deprecation")
    public void onLowMemory() {
        for (CustomWebView tab : tabs) {
            if (tab != current) {
                tab.freeMemory();
            }
        }
    }

    /**
     * Saves every tab (address, title, traceless or not) and which one is in front.
     */
    public void saveTabs() {
        JSONArray saved = new JSONArray();
        try {
            for (CustomWebView tab : tabs) {
                JSONObject item = new JSONObject();
                String url = tab.pageState.getUrl();
                if (url != null && !tab.isHomePage()) {
                    item.put("url", url);
                    item.put("title", tab.pageState.getTitle());
                }
                item.put("traceless", tab.isTraceless());
                saved.put(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TABS, saved.toString())
                .putInt(KEY_CURRENT, tabs.indexOf(current))
                .apply();
    }

    // ---- inside

    /**
     * Reopens the saved tabs, all of them or those the restore settings keep; returns the one
     * that was in front if it is among them.
     */
    private CustomWebView restoreTabs(boolean all) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        AppConfig.Config defaults = AppConfig.getInstance().getConfig();
        boolean restoreNormal = all || AppPrefs.getInstance().getBoolean("prisario_restore_trace_web", defaults.restoreTraceWeb);
        boolean restoreTraceless = all || AppPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", defaults.restoreNoTraceWeb);
        int currentIndex = prefs.getInt(KEY_CURRENT, -1);
        CustomWebView front = null;
        try {
            JSONArray saved = new JSONArray(prefs.getString(KEY_TABS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject item = saved.getJSONObject(i);
                boolean traceless = item.getBoolean("traceless");
                if (traceless ? !restoreTraceless : !restoreNormal) {
                    continue;
                }
                CustomWebView tab = createTab(traceless);
                tab.pageState.setUrl(item.optString("url", null));
                tab.pageState.setTitle(item.optString("title", null));
                if (i == currentIndex) {
                    front = tab;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return front;
    }

    private CustomWebView createTab(boolean traceless) {
        CustomWebView tab = new CustomWebView(activity);
        tab.setTracelessMode(traceless);
        tab.setWebChromeClientInterface(tabCallbacks);
        tab.setWebViewClientInterface(tabCallbacks);
        tab.setOnScrollChangeListenerExtra(listener);
        if (downloadListener != null) {
            tab.setDownloadListener(downloadListener);
        }
        tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyNightMode(tab, ThemeManager.getInstance().isNightMode());
        tabs.add(tab);
        unopened.add(tab);
        return tab;
    }

    /**
     * A tab that loaded nothing opens its saved page, or the home page.
     */
    private void openFirstPage(CustomWebView tab) {
        String url = tab.pageState.getUrl();
        if (url != null) {
            tab.setNotHomepage(true);
            tab.loadUrl(url);
        } else {
            tab.loadHomePage();
        }
    }

    /**
     * Loads what the user typed into a tab; a tab that shows nothing yet opens straight on the
     * page, one that shows a page (or is still opening the home page) loads it when ready.
     */
    private void load(CustomWebView tab, String input) {
        if (unopened.remove(tab)) {
            tab.setNotHomepage(true);
        }
        tab.loadUrl(UrlResolver.resolveUrl(input));
    }

    private void destroyTab(CustomWebView tab) {
        tabs.remove(tab);
        unopened.remove(tab);
        if (tab == current) {
            current = null;
        }
        tab.destroyView();
    }

    private CustomWebView lastTabOf(boolean traceless) {
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (tabs.get(i).isTraceless() == traceless) {
                return tabs.get(i);
            }
        }
        return null;
    }

    private void showTabOfCurrentMode() {
        boolean incognito = IncognitoState.getInstance().isIncognito();
        CustomWebView tab = lastTabOf(incognito);
        setCurrentWebView(tab != null ? tab : createTab(incognito));
    }

    /**
     * Pages are drawn on the theme's background; with "web view dark" on, night mode also
     * darkens the pages themselves (Android 10 and later).
     */
    @SuppressWarnings("deprecation")
    private void applyNightMode(CustomWebView tab, boolean night) {
        tab.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean dark = night && AppPrefs.getInstance().isWebViewDark();
            tab.getSettings().setForceDark(dark ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
        tab.invalidate();
    }

    private void notifyPageChanged() {
        if (current == null) {
            return;
        }
        pageListener.onPageChanged(current.getUrl());
        notifyState();
    }

    private void notifyState() {
        if (current != null) {
            listener.onStateChanged(current.canGoBack(), current.canGoForward());
        }
    }

    private void notifyTabCount() {
        listener.onTabCountChanged(tabs.size());
    }

    /**
     * What the tabs report: the events of the tab in front go on to the screen; file choosers,
     * new windows and history changes come from any tab.
     */
    private class TabCallbacks implements WebViewClientCallback, WebChromeClientCallback {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (view == current) {
                chromeCallback.onPageStarted(view, url, favicon);
                pageListener.onPageChanged(url);
                notifyState();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view == current) {
                chromeCallback.onPageFinished(view, url);
                notifyState();
                listener.onNightCheck();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (view == current) {
                chromeCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (view == current) {
                clientCallback.onProgressChanged(view, progress);
            }
        }

        @Override
        public void onTitleLoaded(WebView view, String title) {
            if (view == current) {
                clientCallback.onTitleLoaded(view, title);
            }
        }

        @Override
        public void onIconLoaded(WebView view, Bitmap icon) {
            if (view == current) {
                clientCallback.onIconLoaded(view, icon);
            }
        }

        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
            return clientCallback.onShowFileChooser(callback, params);
        }

        @Override
        public WebView onCreateWindow(WebView view) {
            return clientCallback.onCreateWindow(view);
        }

        @Override
        public void onUrlChanged(WebView view, String url) {
            clientCallback.onUrlChanged(view, url);
            if (view == current) {
                notifyState();
            }
        }
    }
}
