/*
 * Forwards browser commands and queries from anywhere in the process to whichever TabManager was
 * last handed to setBrowser, plus a HomeToolbar kept for getListener. Most methods call the
 * TabManager directly; scrolling, stopping, find-next, loadUrl and the title, url, thumbnail and
 * scroll getters act instead on the current CustomWebView that getCurrentView fetches from it.
 * With no provider, actions do nothing and queries return false, 0, null or an empty string,
 * except isHomePage and isBackStackEmpty, which return true. Nothing reaches a tab until
 * setBrowser has been called with a live provider.
 */
package app.find;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import android.webkit.DownloadListener;
import app.home.HomeToolbar;

import java.lang.ref.WeakReference;

/**
 * Process-wide access point for the current TabManager. The provider and toolbar are held
 * only through weak references, so this singleton never keeps them alive. Once the provider is
 * unset or collected, each call does nothing or returns a neutral value.
 */
public class WebViewController {

    /**
     * volatile is required for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private volatile static WebViewController instance = null;

    /**
     * Stays null until setBrowser runs; afterwards get() can still return null once the provider
     * is collected.
     */
    private WeakReference<TabManager> browser;
    private WeakReference<HomeToolbar> listener;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer one from each creating an instance.
     */
    public static WebViewController getInstance() {
        if (instance == null) {
            synchronized (WebViewController.class) {
                if (instance == null) {
                    instance = new WebViewController();
                }
            }
        }
        return instance;
    }

    public void pauseTimers() {
        // Reading the reference once into a local keeps the provider strongly reachable for the
        // call, so it cannot be collected between the null check and its use; every forwarding
        // method uses this pattern.
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.pauseTimers();
    }

    public void resumeTimers() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.resumeTimers();
    }

    /**
     * Calls the same TabManager method as reloadCurrent, so the two are interchangeable.
     */
    public void reloadPage() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.reloadCurrent();
    }

    public void goBack() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.goBack();
    }

    public void clearCache() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.clearCache();
    }

    public void clearHistory() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.clearHistory();
    }

    public void clearFocus() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.clearFocus();
    }

    public void setCacheEnabled(boolean enabled) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setCacheEnabled(enabled);
    }

    public void loadUrlWithFlag(String url, boolean isForeground) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.loadUrlWithFlag(url, isForeground);
    }

    public void openTab(String url, boolean isForeground, boolean fromHome) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.openTab(url, isForeground, fromHome);
    }

    public void evaluateScript(String script, boolean isForeground) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.evaluateScript(script, isForeground);
    }

    public void reloadCurrent() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.reloadCurrent();
    }

    public void setScrollbars(boolean enabled, boolean animated) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setScrollbars(enabled, animated);
    }

    /**
     * Scrolls only the current tab's view to absolute coordinates, not by an offset.
     */
    public void scrollToPosition(int x, int y) {
        WebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.scrollTo(x, y);
        }
    }

    public void setListener(HomeToolbar homeToolbar) {
        // Each call replaces the previous toolbar; passing null makes getListener return null.
        listener = new WeakReference<>(homeToolbar);
    }

    public void setPageListener(TabManager.Listener pageListener) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setPageListener(pageListener);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setDownloadListener(downloadListener);
    }

    /**
     * Each call replaces the previous provider; passing null turns every forwarding method into
     * its no-provider case.
     */
    public void setBrowser(TabManager homePageProvider) {
        browser = new WeakReference<>(homePageProvider);
    }

    public void showFindPanel() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.showFindPanel();
    }

    public void dismissFindPanel() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.dismissFindPanel();
    }

    public boolean canGoForward() {
        TabManager b = (browser != null) ? browser.get() : null;
        return b != null && b.canGoForward();
    }

    public boolean canGoBack() {
        TabManager b = (browser != null) ? browser.get() : null;
        return b != null && b.canGoBack();
    }

    public void stopLoading() {
        // Stops loading in the current view only; other tabs keep loading.
        CustomWebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.stopLoading();
        }
    }

    public void destroyView() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.destroyView();
    }

    public void hideView() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.hideView();
    }

    /**
     * Goes through TabManager.getWebView, a separate call from the getCurrentWebView that
     * getCurrentView uses, so the two may return different views.
     */
    public CustomWebView getWebView() {
        TabManager b = (browser != null) ? browser.get() : null;
        return (b != null) ? b.getWebView() : null;
    }

    /**
     * WebView.findNext moves to the next match of the active find when forward is true and to the
     * previous one otherwise.
     */
    public void findNextMatch(boolean forward) {
        WebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.findNext(forward);
        }
    }

    public boolean isPageLoading() {
        TabManager b = (browser != null) ? browser.get() : null;
        return b != null && b.isPageLoading();
    }

    public boolean isSecure() {
        TabManager b = (browser != null) ? browser.get() : null;
        return b != null && b.isSecure();
    }

    /**
     * Every view-level method here funnels through this call, so a null result makes all of them
     * fall back to their defaults.
     */
    public CustomWebView getCurrentView() {
        TabManager b = (browser != null) ? browser.get() : null;
        return (b != null) ? b.getCurrentWebView() : null;
    }

    public HomeToolbar getListener() {
        return (listener != null) ? listener.get() : null;
    }

    public int getScrollY() {
        WebView currentView = getCurrentView();
        // Without a view this reports 0, the same value as a view scrolled to its top.
        return (currentView != null) ? currentView.getScrollY() : 0;
    }

    public Bitmap getThumbnail() {
        CustomWebView currentView = getCurrentView();
        return (currentView != null) ? currentView.getThumbnail() : null;
    }

    public String getTitle() {
        CustomWebView currentView = getCurrentView();
        // The empty string is only the no-view fallback; whatever the view itself returns, null
        // included, is passed through unchanged.
        return (currentView != null) ? currentView.getTitle() : "";
    }

    public String getUrl() {
        CustomWebView currentView = getCurrentView();
        return (currentView != null) ? currentView.getUrl() : "";
    }

    public CustomWebView getViewAt(int i) {
        TabManager b = (browser != null) ? browser.get() : null;
        // The index is passed through without a range check, so any bounds handling is left to
        // TabManager.
        return (b != null) ? b.getViewAt(i) : null;
    }

    public int getViewCount() {
        TabManager b = (browser != null) ? browser.get() : null;
        return (b != null) ? b.getViewCount() : 0;
    }

    /**
     * May return null even after setBrowser once the provider has been collected, so callers must
     * check.
     */
    public TabManager getBrowser() {
        return (browser != null) ? browser.get() : null;
    }

    public void pauseAll() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.pauseAll();
    }

    public void resumeAll() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.resumeAll();
    }

    public boolean isBackStackEmpty() {
        TabManager b = (browser != null) ? browser.get() : null;
        // With no provider the back stack counts as empty.
        return b == null || b.isBackStackEmpty();
    }

    public void loadUrl(String url) {
        CustomWebView currentView = getCurrentView();
        if (currentView != null) {
            // Loads into the current view directly, unlike loadUrlWithFlag, which lets TabManager
            // decide using the foreground flag.
            currentView.loadUrl(url);
        }
    }

    public void setVisible(boolean visible) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setVisible(visible);
    }

    public void setEnabledState(boolean enabled, boolean saveState) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setEnabledState(enabled, saveState);
    }

    public void refresh() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.refresh();
    }

    public void goForward() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.goForward();
    }

    /**
     * With no provider this reports the home page, the screen's state before any tab exists.
     */
    public boolean isHomePage() {
        TabManager b = (browser != null) ? browser.get() : null;
        return b == null || b.isHomePage();
    }

    /**
     * False when there is no provider or the page is already at its top.
     */
    public boolean pageUp() {
        TabManager b = (browser != null) ? browser.get() : null;
        return b != null && b.pageUp();
    }

    public boolean pageDown() {
        TabManager b = (browser != null) ? browser.get() : null;
        // False when there is no provider; otherwise TabManager's result is returned.
        return b != null && b.pageDown();
    }

    public void applySettings() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.applySettings();
    }

    public void setNightMode(boolean night) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.setNightMode(night);
    }

    public void openInBackground(String url, boolean newTab) {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.openInBackground(url, newTab);
    }

    public void closeAllTabs() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.closeAllTabs();
    }

    /**
     * The lifecycle hooks map onto existing calls: onPause to pauseAll, onResume to resumeAll,
     * onStop and onSaveInstanceState to saveTabs, and onDestroy to destroyView.
     */
    public void onPause() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.pauseAll();
    }

    public void onResume() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.resumeAll();
    }

    public void onStop() {
        TabManager b = (browser != null) ? browser.get() : null;
        // onStop and onSaveInstanceState both call saveTabs, so tabs can be saved twice in one
        // stop sequence.
        if (b != null) b.saveTabs();
    }

    public void onSaveInstanceState() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.saveTabs();
    }

    public void onLowMemory() {
        TabManager b = (browser != null) ? browser.get() : null;
        if (b != null) b.onLowMemory();
    }

    public void onDestroy() {
        TabManager b = (browser != null) ? browser.get() : null;
        // The weak reference is left in place, so later calls still reach this provider until it
        // is collected or setBrowser replaces it.
        if (b != null) b.destroyView();
    }
}
