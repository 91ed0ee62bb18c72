/*
 * Extends the platform WebView into a browser tab that keeps its own page state, applies user
 * preferences to WebSettings and forwards page and chrome callbacks to outside listeners.
 * CustomWebViewClient and CustomChromeClient call back into this view, which updates pageState,
 * fires events and then notifies the two listener fields. Every load method first asks
 * pageLoadGuard whether a load may start now, and otherwise hands the request to the guard. The
 * guard is marked ready when a page finishes, fails or history is restored. Text-selection search
 * is intercepted, routed through a page script and the JsBridge, and replayed through a Handler
 * when the page reports no usable selection.
 */
package com.android.webviewlib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import app.database.BrowserDbManager;
import app.dialog3.DialogHelper;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.search.FileCopier;

import com.android.webviewlib.entity.UserHistoryItem;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Pattern;

import executor.BackgroundExecutor;
import fast.explorer.web.browser.R;
import util.ClipboardUtil;
import com.prisario.browser.util.WebUtil;
import app.dialog2.PermissionDialogs;

import event.AnimationEvent;

import theme.ThemeManager;

import util.AppContext;
import util.DebugConfig;
import util.ToastUtils;
import util.ViewBackgroundUtils;

import com.prisario.browser.module.web.BrowserSettings;
import incognito.IncognitoState;
import core.PageLoadGuard;
import core.PageState;
import com.android.webviewlib.WebViewCallbacks.WebChromeClientCallback;
import core.WebScripts;
import com.android.webviewlib.WebViewCallbacks.WebViewClientCallback;

import config.AppConfig;

import download.WebDownloadListener;
import com.prisario.browser.module.web.WebViewHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both callback interfaces so the two custom clients can report to this view. Note the
 * field types: chromeClientListener is a WebViewClientCallback and webViewClientListener is a
 * WebChromeClientCallback.
 */
public class CustomWebView extends WebView implements WebViewClientCallback, WebChromeClientCallback, NestedScrollingChild {
    private CustomChromeClient customChromeClient;
    private CustomWebViewClient customWebViewClient;
    private final Context context;
    public BrowserSettings preferences;
    private WebViewClientCallback chromeClientListener;
    private WebChromeClientCallback webViewClientListener;
    private final NestedScrollingChildHelper nestedScrollHelper;
    /**
     * Only stored and read back through setCreateByWebSet and isCreatedByWebSet; nothing else in
     * this class reads it.
     */
    private boolean createdByWebSet;
    private PageLoadGuard pageLoadGuard;
    public PageState pageState;
    /**
     * URL of the last load that reached 100 percent. It is reset to empty in onPageStarted, so the
     * first full progress after a new start always counts as a new page.
     */
    private String lastPageUrl = "";
    private ActionMode.Callback actionModeCallback;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * view.
     */
    private final Handler handler = new WebViewHandler(this);
    private MenuItem pendingMenuItem;
    private ActionMode actionMode;
    /**
     * When true, canGoBack always reports true, and the single-argument loadUrl skips the guard's
     * deferral.
     */
    private boolean notHomepage = false;
    private OnScrollChangeListener scrollListener;
    /**
     * Distance between the two fingers when the second finger went down; handlePinchZoom compares
     * it with the distance when a finger lifts.
     */
    private double pinchDistance;
    /**
     * Makes onProgressChanged post its start event once per load instead of on every progress
     * step.
     */
    private boolean loadingStarted = false;

    public CustomWebView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CustomWebView(Context context, AttributeSet attributeSet) {
        // The parent receives the wrapped context, but the unwrapped one is kept in the context
        // field. initClients casts that field to Activity, so this view must be created with an
        // Activity context.
        super(FileCopier.wrapContext(context), attributeSet);
        pageLoadGuard = new PageLoadGuard();
        pageState = new PageState();
        this.context = context;
        initViewDefaults();
        // Must run before anything calls isTraceless, which dereferences preferences. This first
        // call has no earlier preferences, so it applies every setting.
        setupPreferences(BrowserSettings.create(IncognitoState.getInstance().isIncognito()));
        configureSettings();
        initClients();

        // The helper is built only after the settings and clients are in place;
        // setNestedScrollingEnabled below delegates to it, so it cannot run earlier.
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Any failure here is swallowed, so construction carries on without third-party
                // cookie support.
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            } catch (Exception e) {
            }
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int lastTouchY;

    // Visibility of the flip-to-top button
    private int flipTopVisibility = -1;

    /**
     * Pattern.matches needs the whole string to match, and the dot does not cross line breaks, so
     * the leading and trailing wildcards only cover text on the same line. For example,
     * "width=device-width, user-scalable = no" matches and shows the no-zoom toast.
     */
    private void checkUserScalable(String content) {
        if (Pattern.matches(".*(user-scalable)(|\\s|\\n)+(=)(|\\s|\\n)+(no).*", content)) {
            ToastUtils.showToast(AppContext.getInstance().getContext(), WebScripts.pageZoomForbidden);
        }
    }
    //多点触摸点放大缩小
    private void handlePinchZoom(MotionEvent motionEvent) {
        //获取点的个数
        int points = motionEvent.getPointerCount();
        //获取状态的最后八个bit
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        // Masking with ACTION_MASK strips the pointer index bits, so a second finger going down or
        // lifting is seen as POINTER_DOWN or POINTER_UP. A count of two at POINTER_UP still
        // includes the lifting finger, so this is the end of a two-finger gesture.
        if (action == MotionEvent.ACTION_POINTER_DOWN && points == 2) {
            //第一点与第二点的X、Y的距离（距离）
            int d1 = Math.abs((int) motionEvent.getX(0) - (int) motionEvent.getX(1));
            int d2 = Math.abs((int) motionEvent.getY(0) - (int) motionEvent.getY(1));
            //两点之间的距离
            pinchDistance = Math.sqrt((double) d1 * d1 + (double) d2 * d2);
        } else if (action == MotionEvent.ACTION_POINTER_UP && points == 2) {
            int d1 = Math.abs((int) motionEvent.getX(0) - (int) motionEvent.getX(1));
            int d2 = Math.abs((int) motionEvent.getY(0) - (int) motionEvent.getY(1));
            //两点之间的距离
            double pinchVariance = Math.sqrt((double) d1 * d1 + (double) d2 * d2);
            // A change of at least 36 counts as a pinch in either direction. For example, a start
            // of 50 and an end of 100 differ by 50, so the zoom script runs when zoom support is
            // on in AppPrefs (the AppConfig value is the fallback), and otherwise a toast says
            // zoom is off.
            if (Math.abs(pinchVariance - pinchDistance) >= 36) {
                if (AppPrefs.getInstance().getBoolean("prisario_web_support_zoom", AppConfig.getInstance().getConfig().webSupportZoom)) {
                    runJavascript(ZOOM_SCRIPT);
                } else {
                    ToastUtils.showToast(AppContext.getInstance().getContext(), WebScripts.zoomOff);
                }
            }
        }
    }

    //post事件
    private void postEvent(int what) {
        // Every call sends the same AnimationEvent shape: the given code plus the fixed 1202 tag,
        // posted on the default EventBus.
        AnimationEvent animationEvent = new AnimationEvent();
        animationEvent.setData(what, 1202);
        EventBus.getDefault().post(animationEvent);
    }

    private void initClients() {
        // Both clients and the download listener get the Activity, and the clients also get this
        // view, which they use to call back the callback methods below.
        final Activity activity = (Activity) context;
        setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        customChromeClient = new CustomChromeClient(activity, this);
        customWebViewClient = new CustomWebViewClient(activity, this);
        setWebChromeClient(customChromeClient);
        setWebViewClient(customWebViewClient);
        setDownloadListener(new WebDownloadListener(activity));
    }

    private void configureSettings() {
        WebSettings settings = getSettings();
        int version = Build.VERSION.SDK_INT;
        // One app data directory is used for both the WebSettings database path and the
        // geolocation database path.
        String appCachePath = FileCopier.getDataDir(context);

        if (version < Build.VERSION_CODES.HONEYCOMB) {
            settings.setLightTouchEnabled(true);
        }

        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(appCachePath + "/databases");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setBuiltInZoomControls(true);
        if (version >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
            settings.setAllowContentAccess(true);
        }

        if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The high render priority is requested only while the static flag in BrowserSettings
            // is false, and the flag is set before the attempt. A failing call is ignored.
            if (!BrowserSettings.isRenderPriorityHigh()) {
                BrowserSettings.setRenderPriorityHigh(true);
                try {
                    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                } catch (Exception ignore) {
                }
            }
        }
        // Geolocation follows the location permission held when the view is built. It is not
        // checked again in this class.
        if (PermissionDialogs.hasLocationPermission(context)) {
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(appCachePath);
        } else {
            settings.setGeolocationEnabled(false);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    private void initViewDefaults() {
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        // getThumbnail later switches the drawing cache off, so it does not stay enabled after a
        // thumbnail has been taken.
        setDrawingCacheEnabled(true);
        ViewBackgroundUtils.setBackground(getRootView(), null);
        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);
    }

    public void loadHomePage() {
        // Goes straight to super.loadUrl, bypassing the guard and the pageState update in this
        // class's loadUrl override. isHomePage compares against this same asset URL.
        super.loadUrl("file:///android_asset/home/home_page.html");
    }

    public void runJavascript(String js) {
        //使用Javascript
        if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the script is evaluated with no result callback. Earlier versions
            // pass the string to super.loadUrl instead, which also skips this class's guard.
            evaluateJavascript(js, null);
        } else {
            super.loadUrl(js);
        }
    }

    private Runnable refreshPrefsRunnable = new Runnable() {
        @Override
        public void run() {
            // Rebuilds preferences from this view's own traceless flag, whereas the global variant
            // below uses the app-wide incognito state.
            setupPreferences(BrowserSettings.create(isTraceless()));
        }
    };

    private Runnable refreshGlobalPrefsRunnable = new Runnable() {
        @Override
        public void run() {
            setupPreferences(BrowserSettings.create(IncognitoState.getInstance().isIncognito()));
        }
    };

    public void scheduleRefreshPrefs() {
        // Removing before posting keeps at most one pending refresh of this kind, so bursts of
        // calls collapse into one setupPreferences run on the UI thread.
        removeCallbacks(refreshPrefsRunnable);
        post(refreshPrefsRunnable);
    }

    public void scheduleRefreshGlobalPrefs() {
        removeCallbacks(refreshGlobalPrefsRunnable);
        post(refreshGlobalPrefsRunnable);
    }

    public void notifyPageChanged() {
        if (webViewClientListener != null) {
            // The page URL is reported through onPageStarted with a null icon, then the title and
            // progress listeners are refreshed from pageState.
            webViewClientListener.onPageStarted(this, this.pageState.getUrl(), null);
        }
        notifyTitleChanged();
        notifyProgress();
    }

    public void notifyProgress() {
        if (chromeClientListener != null) {
            chromeClientListener.onProgressChanged(this, this.pageState.getProgress());
        }
    }

    public void notifyTitleChanged() {
        if (chromeClientListener != null) {
            chromeClientListener.onTitleLoaded(this, this.pageState.getTitle());
        }
    }

    public void destroyView() {
        // Detaching from the parent before destroy() keeps the layout from holding a destroyed
        // view.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }

    @Override
    public void onPageStarted(WebView webView, String title, Bitmap bitmap) {
        // Clearing lastPageUrl lets onProgressChanged treat the next 100 percent as a new page,
        // even if the URL is the same as before.
        lastPageUrl = "";
        this.pageState.setUrl(title);
        postEvent(8);
        notifyPageChanged();
        DebugConfig.log(CustomWebView.class.getSimpleName(), "onPageStarted->" + title);
    }

    @Override
    public void onIconLoaded(WebView webView, Bitmap icon) {
        //加载页面的Icon
        DebugConfig.log(CustomWebView.class.getSimpleName(), "onIconLoaded");
        if (chromeClientListener != null) {
            chromeClientListener.onIconLoaded(webView, icon);
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returns false when no listener is set, leaving the chooser unhandled.
        return chromeClientListener != null && chromeClientListener.onShowFileChooser(valueCallback, fileChooserParams);
    }

    @Override
    public boolean canGoBack() {
        boolean canGoBack = super.canGoBack();

        DebugConfig.log(CustomWebView.class.getSimpleName(), "canGoBack()->" + canGoBack);

        // If the platform says there is nothing to go back to, the current URL is compared with
        // the oldest history entry. If they differ, there is still an earlier page, and the answer
        // becomes true.
        if (!canGoBack) {
            WebBackForwardList backForwardList = copyBackForwardList();
            if (backForwardList != null && backForwardList.getSize() > 0) {
                WebHistoryItem historyItem = backForwardList.getItemAtIndex(0);
                if (historyItem != null) {
                    canGoBack = !getUrl().equals(historyItem.getUrl());
                }

                DebugConfig.log(CustomWebView.class.getSimpleName(), "canGoBack--getCurrentIndex->" + backForwardList.getCurrentIndex());
            }
        }

        // notHomepage forces true whatever the history says, so a caller can treat back as always
        // available.
        return canGoBack || notHomepage;
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        // Progress is forced to 100 and the guard is marked ready before listeners hear of the
        // finish, so loads deferred while this page loaded can now go through.
        pageState.setProgress(100);
        notifyProgress();
        pageLoadGuard.setReady();
        if (webViewClientListener != null) {
            webViewClientListener.onPageFinished(view, url);
        }
        // The ad-block script is read and injected after every finished page, but only while the
        // preference is on; it is off by default.
        if (AppPrefs.getInstance().getBoolean("prisario_ad_block", false)) {
            runJavascript(WebUtil.readRawScript(getContext(), WebScripts.adBlock));
        }
        DebugConfig.log(CustomWebView.class.getSimpleName(), "onPageFinished->" + url);
    }


    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public void onTitleLoaded(WebView view, final String title) {
        // The URL is taken at title time and captured for the background task, so the history
        // entry pairs this title with the page that produced it.
        final String url = getUrl();
        DebugConfig.log(CustomWebView.class.getSimpleName(), "onTitleLoaded->" + title + " url->" + url);
        this.pageState.setTitle(title);
        notifyTitleChanged();

        final String pageTitle = this.pageState.getTitle();
        // History is written off the UI thread, only for a non-empty title and only when this view
        // is not traceless.
        if (!TextUtils.isEmpty(pageTitle) && !isTraceless()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BrowserDbManager.getInstance().addHistory(UserHistoryItem.create(pageTitle, url));
                }
            });
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String fallingUrl) {
        // Does the same as a finished page: progress is set to 100 and the guard is released, so a
        // failed load does not leave later loads deferred.
        pageState.setProgress(100);
        notifyProgress();
        pageLoadGuard.setReady();
        if (webViewClientListener != null) {
            webViewClientListener.onReceivedError(view, errorCode, description, fallingUrl);
        }
    }

    @Override
    public WebView onCreateWindow(WebView view) {
        // A new window is asked for only when a listener exists and preferences allow multiple
        // windows. If no window comes back, multiple-window support is turned off on the settings
        // and null is returned.
        WebView web = chromeClientListener != null && preferences.isMultipleWindows() ? chromeClientListener.onCreateWindow(view) : null;
        DebugConfig.log(CustomWebView.class.getSimpleName(), "createNewWindow->" + (web == null ? "Failed" : "Succeed"));
        boolean supportMultipleWindows = false;

        if (web == null) {
            WebSettings settings = getSettings();
            settings.setSupportMultipleWindows(supportMultipleWindows);
        }
        return web;
    }

    public CustomChromeClient getCustomChromeClient() {
        return customChromeClient;
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return customWebViewClient;
    }

    @Override
    public int getProgress() {
        return pageState.getProgress();
    }

    public Bitmap getThumbnail() {
        setDrawingCacheEnabled(true);
        // The cache is copied with createBitmap before destroyDrawingCache runs, so the returned
        // bitmap outlives the released cache. Returns null when there is no cache or it is already
        // recycled.
        Bitmap cache = getDrawingCache();
        Bitmap bitmap = (cache != null && !cache.isRecycled()) ? Bitmap.createBitmap(cache) : null;
        setDrawingCacheEnabled(false);
        destroyDrawingCache();
        return bitmap;
    }

    @Override
    public String getTitle() {
        return this.pageState.getTitle();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void goBack() {
        DebugConfig.log(CustomWebView.class.getSimpleName(), "goBack()");
        // Calling stopLoading first also syncs pageState with the current history item before the
        // navigation. The state is then read again from history after going back.
        stopLoading();

        super.goBack();
        this.pageState.updateFromHistory(this.copyBackForwardList());
        notifyPageChanged();
    }

    @Override
    public void goForward() {
        DebugConfig.log(CustomWebView.class.getSimpleName(), "goForward()");
        stopLoading();

        super.goForward();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        DebugConfig.log(CustomWebView.class.getSimpleName(), "onProgressChanged->" + newProgress + " url->" + getUrl());
        this.pageState.setProgress(newProgress);
        // Posts code 8 on the first progress report of a load. The flag is cleared only when
        // progress reaches 100 on a URL different from lastPageUrl. For example, page A at 10
        // posts, A at 100 clears it, and a second 100 for A changes nothing.
        if (loadingStarted == false) {
            postEvent(8);
            loadingStarted = true;
        }
        notifyProgress();
        if (pageState.getProgress() == 100 && !lastPageUrl.equals(getUrl())) {
            lastPageUrl = getUrl();
            loadingStarted = false;
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public void onUrlChanged(WebView view, String url) {
        // pageState gets the new URL before the outside listener is told, so the listener sees the
        // updated state.
        this.pageState.updateUrl(url);
        if (chromeClientListener != null) {
            chromeClientListener.onUrlChanged(view, url);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void loadData(String data, String mime, String encoding) {
        // While the guard is not ready, the data is handed to it instead of loaded. When it is
        // loaded, the data string itself is stored as the page URL.
        if (pageLoadGuard.isReady()) {
            super.loadData(data, mime, encoding);
            this.pageState.setUrl(data);
            notifyPageChanged();
            return;
        }
        this.pageLoadGuard.deferLoadData(this, data, mime, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mime, String encoding, String historyUrl) {
        if (pageLoadGuard.isReady()) {
            super.loadDataWithBaseURL(baseUrl, data, mime, encoding, historyUrl);
            // The history URL, not the base URL, becomes the page URL in pageState.
            this.pageState.setUrl(historyUrl);
            notifyPageChanged();
            return;
        }
        this.pageLoadGuard.deferLoadDataWithBaseURL(this, baseUrl, data, mime, encoding, historyUrl);
    }

    @Override
    public void loadUrl(final String url) {
        // This overload alone lets notHomepage bypass the guard. When the load goes ahead,
        // stopLoading runs first so pageState syncs with history before the new URL replaces it.
        if (!pageLoadGuard.isReady() && !this.notHomepage) {
            this.pageLoadGuard.deferLoadUrl(this, url);
        } else {
            stopLoading();

            super.loadUrl(url);
            this.pageState.setUrl(url);
            notifyPageChanged();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // Unlike the single-argument loadUrl, this overload ignores notHomepage and does not call
        // stopLoading.
        if (pageLoadGuard.isReady()) {
            super.loadUrl(url, extraHeaders);
            this.pageState.setUrl(url);
            notifyPageChanged();
            return;
        }
        this.pageLoadGuard.deferLoadUrlWithHeaders(this, url, extraHeaders);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeManager.getInstance().isNightMode()) {
            // In night mode, black at alpha 153 of 255 (60 percent) is drawn over the finished
            // page, dimming it without changing page content.
            canvas.drawColor(Color.argb(153, 0, 0, 0));
        }
    }

    public interface OnLeftRightSlideListener {

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // scrollCallbackEnabled is a public flag passed through unchanged, so callers can tell
            // the listener whether to react to this scroll.
            scrollListener.onScrollChange(this, l, t, oldl, oldt, scrollCallbackEnabled);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(WebView webView, int l, int t, int oldl, int oldt, boolean callback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handlePinchZoom(event);
        // The raw action is used here without masking, so second-finger events fall through every
        // case. Those are handled only by handlePinchZoom above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getRawY();
                // A finger moving up gives a positive dy. For example, a last Y of 500 and a
                // current Y of 470 give 30, which the nested parent may consume before the page
                // scrolls.
                final int dy = lastTouchY - y;
                if (dispatchNestedPreScroll(0, dy, scrollOffset, scrollConsumed)) {
                    event.offsetLocation(0, scrollOffset[1]);
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        // flipTopVisibility starts at -1, which is neither VISIBLE nor GONE, so neither event
        // fires until setFlipTopVisibility is called. When the preference is on, a scroll of one
        // view height or more (for example 1200 on a 1000-high view) posts 0 while the button is
        // GONE, and returning to the top posts 8 while it is VISIBLE.
        if (AppPrefs.getInstance().getBoolean("prisario_flip_top_on_off", AppConfig.getInstance().getConfig().flipTopEnabled) && getScrollY() >= getHeight() && flipTopVisibility == View.GONE) {
            postEvent(0);
        } else if (getScrollY() == 0 && flipTopVisibility == View.VISIBLE) {
            postEvent(8);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The view is activated and enabled only while its window is visible.
        setActivated(visibility == View.VISIBLE);
        setEnabled(visibility == View.VISIBLE);
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        // The guard is released before restoring, and pageState is rebuilt from the restored list,
        // so loads can follow a restored tab straight away.
        pageLoadGuard.setReady();
        WebBackForwardList list = super.restoreState(inState);
        pageState.updateFromHistory(list);
        return list;
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return super.saveState(outState);
    }

    public void setCreateByWebSet(boolean createdByUi) {
        this.createdByWebSet = createdByUi;
    }

    public void setFlipTopVisibility(int flipTopVisibility) {
        this.flipTopVisibility = flipTopVisibility;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    public void setNotHomepage(boolean notHomepage) {
        this.notHomepage = notHomepage;
    }

    public void setOnLeftRightSlideListener(OnLeftRightSlideListener listener) {
    }

    public boolean scrollCallbackEnabled = true;

    public void setOnScrollChangeListenerExtra(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    public void setTracelessMode(boolean enable) {
        // Only flips the flag on the current preferences object. WebSettings pick it up when the
        // next refresh rebuilds preferences through isTraceless.
        preferences.setTraceless(enable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setWebChromeClientInterface(WebViewClientCallback clientInterface) {
        chromeClientListener = clientInterface;
    }

    public void setWebViewClientInterface(WebChromeClientCallback webViewClientInterface) {
        webViewClientListener = webViewClientInterface;
    }

    /**
     * After the first call, a setting is written only when the new preferences differ from the
     * stored ones, and the stored object is replaced at the end. Any early return would leave the
     * old preferences stored.
     */
    @SuppressLint("AddJavascriptInterface")
    public void setupPreferences(BrowserSettings preferences) {
        boolean firstCall = false;
        boolean applyImageBlock = false;
        // On the first call every setting is applied
        if (this.preferences == null) {
            firstCall = true;
            applyImageBlock = true;
        }

        int currentSdk = Build.VERSION.SDK_INT;

        WebSettings settings = getSettings();
        if (firstCall || this.preferences.isJavaScriptEnabled() != preferences.isJavaScriptEnabled()) {
            settings.setJavaScriptEnabled(preferences.isJavaScriptEnabled());
            settings.setJavaScriptCanOpenWindowsAutomatically(preferences.isJavaScriptEnabled());
        }
        // javascript interface
        addJavascriptInterface(new JsBridge(), "JSWebViewInterface");

        if (firstCall || this.preferences.getTextZoom() != preferences.getTextZoom()) {
            settings.setTextZoom(preferences.getTextZoom());
        }

        if ((firstCall || this.preferences.isPluginsEnabled() != preferences.isPluginsEnabled()) && currentSdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setPluginState(preferences.isPluginsEnabled() ? WebSettings.PluginState.ON_DEMAND : WebSettings.PluginState.OFF);
        }

        // While the app-wide incognito state is on, password and form saving are forced off
        // whatever the preferences say, and the change check is skipped.
        if (IncognitoState.getInstance().isIncognito()) {
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
        } else if (firstCall || this.preferences.isSavePassword() != preferences.isSavePassword()) {
            settings.setSavePassword(preferences.isSavePassword());
            settings.setSaveFormData(preferences.isSavePassword());
        }

        if (firstCall || this.preferences.isMultipleWindows() != preferences.isMultipleWindows()) {
            settings.setSupportMultipleWindows(preferences.isMultipleWindows());
        }

        if (applyImageBlock || this.preferences.isBlockNetworkImage() != preferences.isBlockNetworkImage()) {
            settings.setBlockNetworkImage(false);
        }

        if (firstCall || this.preferences.getImageMode() != preferences.getImageMode()) {
            boolean loadImages = false;
            int imageMode = preferences.getImageMode();
            // Mode 0 always loads images, mode 1 loads them only when ClipboardUtil reports a
            // nonzero network type, and mode 2 or any other value leaves loading off.
            if (imageMode == 0) {
                loadImages = true;
            } else if (imageMode == 1) {
                if (ClipboardUtil.getNetworkType(context) != 0) {
                    loadImages = true;
                } else {
                    loadImages = false;
                }
            } else if (imageMode == 2) {
                loadImages = false;
            }
            settings.setLoadsImagesAutomatically(loadImages);
        }

        //useragent
        if (firstCall || this.preferences.getUserAgent() != preferences.getUserAgent()) {
            int value = preferences.getUserAgent();
            String userAgent;
            // Only values 0 and 1 set a user agent string. Any other value leaves the current
            // string as it is.
            if (value == 0) {
                userAgent = "";
                settings.setUserAgentString(userAgent);
            } else if (value == 1) {
                userAgent = "Windows NT 6.1";
                settings.setUserAgentString(userAgent);
            }
        }
        if (firstCall || this.preferences.isSupportZoom() != preferences.isSupportZoom()) {
            settings.setSupportZoom(preferences.isSupportZoom());
        }
        this.preferences = preferences;
    }

    //start up the default action mode for this mode
    @Override
    public android.view.ActionMode startActionMode(ActionMode.Callback callback) {
        // From Android M on, the incoming callback is cast to Callback2, so callers there must
        // pass a Callback2. The wrapper and the mode are kept for the Handler replay of a deferred
        // search click.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            actionModeCallback = new ActionModeCallback23((ActionMode.Callback2) callback);
        } else {
            actionModeCallback = new ActionModeCallbackCompat(callback);
        }

        actionMode = super.startActionMode(actionModeCallback);

        return actionMode;
    }

    //start up the given actionMode type for the given call back
    @Override
    public android.view.ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Same wrapping as the one-argument version, for a mode started with an explicit type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            actionModeCallback = new ActionModeCallback23((ActionMode.Callback2) callback);
        } else {
            actionModeCallback = new ActionModeCallbackCompat(callback);
        }

        actionMode = super.startActionMode(actionModeCallback, type);
        return actionMode;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopLoading() {
        WebBackForwardList backForwardList = copyBackForwardList();
        // Before stopping, pageState takes the current history URL when it is non-empty and
        // differs from the stored one, and the title listener is told.
        WebHistoryItem historyItem = backForwardList != null ? backForwardList.getCurrentItem() : null;
        if (historyItem != null) {
            String url = historyItem.getUrl();
            if (!(TextUtils.isEmpty(url) || url.equals(pageState.getUrl()))) {
                pageState.setUrl(url);
                notifyTitleChanged();
            }
        }
        super.stopLoading();
    }

    @Override
    public void stopNestedScroll() {
        this.nestedScrollHelper.stopNestedScroll();
    }

    /**
     * Static scripts are read when the class is first loaded, so AppContext must already hold a
     * context at that time.
     */
    public static final String SEARCH_SCRIPT = WebUtil.readRawScript(AppContext.getInstance().getContext(),
            WebScripts.search);
    public static final String ZOOM_SCRIPT = WebUtil.readRawScript(AppContext.getInstance().getContext(), WebScripts.zoom);
    public static final String SELECTION_SCRIPT = WebUtil.readRawScript(AppContext.getInstance().getContext(), WebScripts.selection);

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private WebViewHelper zoomHelper;

    public void startZoomHelper() {
        // The helper is created on first use and then reused by both start and stop.
        if(zoomHelper == null){
            zoomHelper = new WebViewHelper(this);
        }
        zoomHelper.start();
    }

    public void stopZoomHelper(){
        if(zoomHelper == null){
            zoomHelper = new WebViewHelper(this);
        }
        zoomHelper.stop();
    }

    public class JsBridge {
        /**
         * Receives messages posted by the page scripts.
         * @param tag
         * @param data
         */
        @JavascriptInterface
        public void show(final String tag, String data) {
            // Methods marked JavascriptInterface are called by the page on a WebView background
            // thread, which is why UI work below is posted to the view. Empty data is ignored, and
            // any exception in the tag handling is swallowed.
            DebugConfig.log("SelectionLog", "SelectedText = " + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            try {
                if ("GetContentImage".equals(tag)) {
                    // The page's image addresses are shown first; none is fetched until the user
                    // confirms.
                    final String[] array = data.split("\\$");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final Activity activity = customWebViewClient.getActivity();
                            DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
                            builder.title = activity.getString(R.string.download);
                            builder.message = TextUtils.join("\n", array);
                            builder.negativeText = activity.getString(R.string.cancel);
                            builder.positiveText = activity.getString(R.string.confirm);
                            builder.positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    for (String url : array) {
                                        customWebViewClient.downloadFile(activity, url, "image/*");
                                    }
                                }
                            };
                            DialogHelper.showDialog(activity, builder);
                        }
                    });
                    return;
                }

                if ("PrisaRio_WebView_Content".equals(tag)) {
                    if ("PrisaRio_WebView_Content_Invalid".equals(data)) {
                        // The invalid-content marker is turned into an event with code 1200; any
                        // other content data under this tag is dropped.
                        EventBus.getDefault().post(new AnimationEvent(1200));
                    }
                    return;
                }

                if ("PrisaRio_Web_Support_Zoom".equals(tag)) {
                    checkUserScalable(data);
                    return;
                }


                if ("PrisaRio_Ad_Block_Url".equals(tag)) {
                    AnimationEvent event = new AnimationEvent(1203);
                    event.setData(data, 1203);
                    EventBus.getDefault().post(event);
                    return;
                }

                // The reply to SEARCH_SCRIPT run from a search click. Real text is posted as an
                // event with code 1201. The invalid marker instead sets selectedTextRequested and
                // replays the saved menu item through the Handler.
                if ("Get_Selected_Text".equals(tag)) {
                    if ("PrisaRio_Get_Selected_Text_Invalid".equals(data)) {
                        selectedTextRequested = true;
                        // Removing queued replays first means only one replay of the pending menu
                        // item is waiting at a time.
                        handler.removeMessages(0);
                        handler.sendEmptyMessage(0);
                    }
                    else {
                        AnimationEvent event = new AnimationEvent();
                        event.setData(data, 1201);
                        EventBus.getDefault().post(event);
                    }
                    return;
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Set when the page reports no usable selection. The next search click passes through to the
     * original callback and clears the flag.
     */
    private boolean selectedTextRequested = false;

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private class ActionModeCallback23 extends ActionMode.Callback2 {
        private ActionMode.Callback2 callback;

        ActionModeCallback23(ActionMode.Callback2 callback2) {
            this.callback = callback2;
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            callback.onGetContentRect(mode, view, outRect);
        }

        /**
         * 点击
         * @param mode
         * @param item
         * @return
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Items without a title go straight to the wrapped callback. Titles are compared in
            // upper case against "SEARCH", two Chinese spellings, and the platform's localized
            // search_go string.
            if (item == null || TextUtils.isEmpty(item.getTitle())) {
                return callback.onActionItemClicked(mode, item);
            }

            String title = item.getTitle().toString().toUpperCase();
            String localized = context.getString(android.R.string.search_go).toUpperCase();
            if (title.contains("SEARCH") || title.contains("搜索") || title.contains("搜尋") || title.contains(localized)) {
                // On the first click, the item is saved and the search script runs, and the click
                // is consumed. The replayed click finds the flag set, clears it and falls through
                // to the wrapped callback.
                if (!selectedTextRequested) {
                    pendingMenuItem = item;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        evaluateJavascript(SEARCH_SCRIPT, null);
                    }
                    else {
                        runJavascript(SEARCH_SCRIPT);
                    }
                    return true;
                }
                else {
                    selectedTextRequested = false;
                }
            }
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }
    }

    private class ActionModeCallbackCompat implements ActionMode.Callback {
        private ActionMode.Callback callback;

        ActionModeCallbackCompat(ActionMode.Callback callback2) {
            this.callback = callback2;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Same search interception as the Android M wrapper, for older versions where the
            // callback is a plain ActionMode.Callback.
            if (item == null || TextUtils.isEmpty(item.getTitle())) {
                return this.callback.onActionItemClicked(mode, item);
            }

            String title = item.getTitle().toString().toUpperCase();
            String localized = CustomWebView.this.context.getString(android.R.string.search_go).toUpperCase();
            if (title.contains("SEARCH") || title.contains("搜索") || title.contains("搜尋") || title.contains(localized)) {
                // The first search click saves the item, runs the script and consumes the click. A
                // replay with the flag set clears it and goes to the wrapped callback.
                if (!CustomWebView.this.selectedTextRequested) {
                    CustomWebView.this.pendingMenuItem = item;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        CustomWebView.this.evaluateJavascript(CustomWebView.SEARCH_SCRIPT, null);
                    } else {
                        CustomWebView.this.runJavascript(CustomWebView.SEARCH_SCRIPT);
                    }
                    return true;
                }
                CustomWebView.this.selectedTextRequested = false;
            }
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }
    }


    public static class WebViewHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a discarded view alive; messages for a
         * collected view are dropped.
         */
        private final WeakReference<CustomWebView> viewRef;

        WebViewHandler(CustomWebView webView) {
            this.viewRef = new WeakReference<CustomWebView>(webView);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomWebView webView = this.viewRef.get();
            if (webView != null) {
                switch (msg.what) {
                    case 0:
                        // Message 0 replays the saved search click through the current wrapper,
                        // using the mode and item stored when the click was first intercepted.
                        webView.actionModeCallback.onActionItemClicked(webView.actionMode, webView.pendingMenuItem);
                        break;
                }
            }
        }
    }

    public boolean isCreatedByWebSet() {
        return this.createdByWebSet;
    }

    public boolean isHomePage() {
        return "file:///android_asset/home/home_page.html".equals(getUrl());
    }

    public boolean isNotHomepage() {
        return this.notHomepage;
    }

    public boolean isTraceless() {
        // Throws if preferences were never set; the constructor sets them, so this holds for any
        // built view.
        return this.preferences.isTraceless();
    }
}
