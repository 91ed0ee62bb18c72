package app.find;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.HomePageProvider;
import com.android.webviewlib.WebViewCallbacks;
import app.home.HomeToolbar;

import java.lang.ref.WeakReference;

/**
 * Process-wide access point for the current HomePageProvider. The provider and toolbar are held
 * only through weak references, so this singleton never keeps them alive. Once the provider is
 * unset or collected, each call does nothing or returns a neutral value.
 */
public class WebViewController {

    /**
     * Without volatile, the double-checked locking in getInstance could hand another thread a
     * reference before construction has finished.
     */
    private volatile static WebViewController instance = null;

    private WeakReference<HomePageProvider> browser;
    private WeakReference<HomeToolbar> listener;

    public static WebViewController getInstance() {
        // The first check runs without the lock so the common path stays cheap. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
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
        // The weak reference is read once into a local, so the provider cannot be collected
        // between the null check and the call.
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.pauseTimers();
    }

    public void resumeTimers() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.resumeTimers();
    }

    public void reloadPage() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.reloadPage();
    }

    public void goBack() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.goBack();
    }

    public void clearCache() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.clearCache();
    }

    public void clearHistory() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.clearHistory();
    }

    public void clearFocus() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.clearFocus();
    }

    public void setCacheEnabled(boolean enabled) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.setCacheEnabled(enabled);
    }

    public void loadUrlWithFlag(String url, boolean isForeground) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.loadUrlWithFlag(url, isForeground);
    }

    public void openTab(String url, boolean isForeground, boolean fromHome) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.openTab(url, isForeground, fromHome);
    }

    public void evaluateScript(String script, boolean isForeground) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.evaluateScript(script, isForeground);
    }

    public void reloadCurrent() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.reloadCurrent();
    }

    public void setScrollbars(boolean enabled, boolean animated) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.setScrollbars(enabled, animated);
    }

    /**
     * These are absolute pixel coordinates passed to View.scrollTo, not an offset from the current
     * scroll position.
     */
    public void scrollToPosition(int i, int i2) {
        WebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.scrollTo(i, i2);
        }
    }

    public void setListener(HomeToolbar homeToolbar) {
        listener = new WeakReference<>(homeToolbar);
    }

    /**
     * This is forwarded only to the provider set at the moment of the call. Called before
     * setBrowser, the listener is dropped.
     */
    public void setPageListener(HomePageProvider.PageListener pageListener) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.setPageListener(pageListener);
    }

    public void setDownloadListener(WebViewCallbacks.DownloadListener downloadListener) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.setDownloadListener(downloadListener);
    }

    /**
     * Replacing the reference does not carry listeners from the previous provider over to the new
     * one.
     */
    public void setBrowser(HomePageProvider homePageProvider) {
        browser = new WeakReference<>(homePageProvider);
    }

    public void showFindPanel() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.showFindPanel();
    }

    public void dismissFindPanel() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.dismissFindPanel();
    }

    public boolean canGoForward() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return b != null && b.canGoBack();
    }

    public boolean canGoBack() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return b != null && b.canGoBack();
    }

    public void stopLoading() {
        CustomWebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.finishActionMode();
        }
    }

    public void destroyView() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.destroyView();
    }

    public void hideView() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.hideView();
    }

    public CustomWebView getWebView() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return (b != null) ? b.getWebView() : null;
    }

    public void findNextMatch(boolean forward) {
        WebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.findNext(forward);
        }
    }

    public boolean isPageLoading() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return b != null && b.isPageLoading();
    }

    public boolean isSecure() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return b != null && b.isSecure();
    }

    public CustomWebView getCurrentView() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return (b != null) ? b.getCurrentView() : null;
    }

    public HomeToolbar getListener() {
        return listener.get();
    }

    public int getScrollY() {
        WebView currentView = getCurrentView();
        // With no view this returns 0, the same value as a page scrolled to the top.
        return (currentView != null) ? currentView.getScrollY() : 0;
    }

    public Bitmap getThumbnail() {
        CustomWebView currentView = getCurrentView();
        return (currentView != null) ? currentView.getThumbnail() : null;
    }

    public String getTitle() {
        CustomWebView currentView = getCurrentView();
        // Title and URL come back as empty strings rather than null when no view exists, so
        // callers need no null check.
        return (currentView != null) ? currentView.getTitle() : "";
    }

    public String getUrl() {
        CustomWebView currentView = getCurrentView();
        return (currentView != null) ? currentView.getUrl() : "";
    }

    public CustomWebView getViewAt(int i) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        return (b != null) ? b.getViewAt(i) : null;
    }

    public int getViewCount() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        // With no provider this returns 0, so a loop over getViewAt runs zero times.
        return (b != null) ? b.getViewCount() : 0;
    }

    public HomePageProvider getBrowser() {
        return browser.get();
    }

    public void pauseAll() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.pauseAll();
    }

    public void resumeAll() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.resumeAll();
    }

    public boolean isBackStackEmpty() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        // With no provider this reports an empty back stack, so callers treat it as having nothing
        // to go back to.
        return b == null || b.isBackStackEmpty();
    }

    public void loadUrl(String url) {
        CustomWebView currentView = getCurrentView();
        if (currentView != null) {
            currentView.loadUrl(url);
        }
    }

    public void setVisible(boolean visible) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.setVisible(visible);
    }

    public void setEnabledState(boolean enabled, boolean saveState) {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.setEnabledState(enabled, saveState);
    }

    public void refresh() {
        HomePageProvider b = (browser != null) ? browser.get() : null;
        if (b != null) b.refresh();
    }
}
