/*
 * A WebView subclass that configures page settings, keeps the current page's URL, title and
 * progress in a PageState, and receives page events through the WebViewCallback and PageListener
 * interfaces it implements, forwarding them to its own callback and pageListener. Load calls reach
 * WebView only while pendingLoads reports ready; otherwise they are queued. A finished page, a
 * load error and a state restore each mark it ready again. Finished pages and new titles are
 * recorded through HistoryManager, and a pending item held by BrowserSettings is updated instead
 * of inserted. Touch and fling handling report vertical scroll distances to a nested-scrolling
 * parent, passing on whatever the page cannot absorb at its top edge.
 */
package com.prisario.browser.module.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.OverScroller;

import com.prisario.browser.activity.ActivityMain;
import com.prisario.browser.data.HistoryManager;
import executor.BackgroundExecutor;
import com.prisario.browser.entity.UserHistoryItem;
import event.AnimationEvent;
import theme.ThemeManager;
import com.prisario.browser.util.WebUtil;
import app.dialog2.PermissionDialogs;
import util.AppContext;
import util.FileUtil;
import util.DebugConfig;
import util.ToastUtils;
import util.ViewBackgroundUtils;

import org.greenrobot.eventbus.EventBus;

import fast.explorer.web.browser.R;

import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

public class CustomWebView extends WebView implements androidx.core.view.NestedScrollingChild, WebViewCallback, PageListener {
	/**
	 * Both ad-blocking scripts are read from raw resources once, when the class loads, so
	 * AppContext must already hold a context by then.
	 */
	public static final String adBlockClassScript = WebUtil.readRawScript(AppContext.getInstance().getContext(),R.raw.android_block_ad_by_a_class);
	public static final String  adBlockDivScript = WebUtil.readRawScript(AppContext.getInstance().getContext(), R.raw.android_block_ad_by_div_class);

	NightModeHelper navigation;
	private WebViewHelper helper;
	private boolean blocked;
	private ActionMode actionMode;

	private WebViewCallback callback;
	private PageListener pageListener;
	/**
	 * Last visibility given to setProgressVisibility. It stays -1 until then, which matches
	 * neither View.GONE nor View.VISIBLE, so onTouchEvent neither shows nor hides the progress bar
	 * before the first report.
	 */
	private int progressVisibility = -1;//显示进度条
	/**
	 * Set once the current load has posted its hide event in onProgressChanged, and cleared when
	 * progress reaches 100.
	 */
	private boolean progressShown = false;

	private Runnable scrollRunnable = new ScrollRunnable(this);
	private Runnable flingRunnable = new FlingRunnable(this);
	private UserHistoryItem currentHistoryItem;
	private CustomWebChromeClient chromeClient;
	private boolean suppressed = false;

	private final NestedScrollingChildHelper nestedHelper;
	/**
	 * Reused output arrays for nested pre-scroll: index 1 of scrollConsumed receives the vertical
	 * distance the parent took.
	 */
	private final int[] scrollConsumed = new int[2];
	private final int[] scrollOffsetInWindow = new int[2];
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	/**
	 * Raw screen Y of the previous touch event, so the move delta is unaffected when a nested
	 * parent shifts this view.
	 */
	private int lastTouchY;
	private OverScroller scroller;
	/**
	 * Scroller Y at the previous computeScroll pass. The fling's per-frame delta is measured from
	 * it, and it returns to 0 when the fling ends.
	 */
	private int lastScrollY;
	/**
	 * Gate for load calls: while it is not ready, loadUrl and the loadData variants hand their
	 * arguments to this queue instead of loading.
	 */
	private final LoadQueue pendingLoads = new LoadQueue();
	public final PageState pageState = new PageState();
	private BrowserSettings browserSettings;

	public CustomWebView(Context paramContext){
		this(paramContext, null);
	}

	public CustomWebView(Context context, AttributeSet attributeSet){
		super(context, attributeSet);

		setDrawingCacheBackgroundColor(Color.argb(0, 0, 0, 0));
		setFocusableInTouchMode(true);
		setFocusable(true);
		setAnimationCacheEnabled(false);
		setDrawingCacheEnabled(true);

		ViewBackgroundUtils.setBackground(getRootView(), null);
		setWillNotCacheDrawing(false);
		setAlwaysDrawnWithCacheEnabled(true);//为true时cache依然保留，表现在更新时调用的是cache里的内容
		setScrollbarFadingEnabled(true);//为true时滚动条会消失，需要滚动时它才会现身
		setSaveEnabled(true);

        // Runs while browserSettings is still null, so applySettings treats this as the initial
        // pass and writes every setting.
        applySettings(BrowserSettings.getDefault());
        WebSettings webSettings = getSettings();


        int androidVersion = Build.VERSION.SDK_INT;
		String dataDir = WebUtil.getDataPath(AppContext.getInstance().getContext());


        if (androidVersion < 11){			//3.0以下开启轻触模式
            webSettings.setLightTouchEnabled(true);
        }

        if((Build.VERSION.SDK_INT >= 21)) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");//字符集编码，最好和HTML同设为UTF-8(可以应对绝大部分情况了)

        webSettings.setDomStorageEnabled(true);//开启DOM的storage
        webSettings.setAppCacheEnabled(true);//优化本地缓存
        webSettings.setAppCachePath(dataDir + "/cache");//公共cache目录
        webSettings.setAllowFileAccess(true);//是否允许打开WebView中的本地文件

        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dataDir + "/databases");
        webSettings.setBuiltInZoomControls(true);//WebView载入页面的缩放功能开关
        if(androidVersion >= 11) {
            webSettings.setDisplayZoomControls(false);//WebView是否显示自带缩放控件
            webSettings.setAllowContentAccess(true);
        }

		// The static flag makes the render-priority call happen once per process, not once per
		// view, on releases below API 18.
		if(androidVersion < 18 && !BrowserSettings.isRenderPrioritySet()) {
			BrowserSettings.markRenderPrioritySet();
			try {
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}

        // Geolocation is decided at construction, so a permission granted later only affects views
        // created afterwards.
        if(PermissionDialogs.hasLocationPermission(getContext())) {
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(dataDir);
        } else {
            webSettings.setGeolocationEnabled(false);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The context must be an Activity; the clients and the download listener below are built
        // with it.
        Activity activity = (Activity)getContext();
        navigation = new DefaultNightModeHelper();
        navigation.setNightMode(ThemeManager.getInstance().isNightMode());
		setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
		chromeClient = new CustomWebChromeClient(activity,this);
        CustomWebViewClient webViewClient = new CustomWebViewClient(activity,this);

        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
        setDownloadListener(new WebDownloadListener(activity,this));

		// The helper is created before setNestedScrollingEnabled, because this class routes that
		// call through it.
		nestedHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
		scroller = new OverScroller(getContext());
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Posts an AnimationEvent on the default EventBus with the requested View visibility (callers
	 * pass 8, View.GONE, or 0, View.VISIBLE) and the value 100.
	 */
	private static void postProgressVisibility(int visibility) {
		AnimationEvent event = new AnimationEvent();
  	    event.setData(visibility, 100);
  	    EventBus.getDefault().post(event);
	}

	//页面viewport禁止缩放时给出提示
	static void checkViewportZoom(String content) {
		// Pattern.matches requires the whole string to match, hence the leading and trailing .*.
		// For example "width=device-width, user-scalable = no" matches, while "user-scalable=0"
		// does not.
		if (Pattern.matches(".*(user-scalable)(|\\s|\\n)+(=)(|\\s|\\n)+(no).*", content)) {
			ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.web_not_support_zoom);
		}
	}

	private void notifyTitle(){
		if(callback != null) {
			callback.onTitleLoaded(pageState.getTitle());
		}
	}

  	private void notifyProgress(){
  		if(callback != null) {
  			callback.onProgressChanged(pageState.getProgress());
  		}
  	}

	public final Bitmap loadThumbnail(Object paramObject){
		// The file name is keyed by the argument's hashCode; onTitleLoaded deletes the file keyed
		// by this view's own hashCode.
		File f = new File(WebUtil.DATA_PATH + getContext().getPackageName() + "/web" + paramObject.hashCode() + ".jpg");
		// An existing file is decoded and returned at once; otherwise the drawing cache is rebuilt
		// and the lines below run.
		if(f.exists())
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		else
			buildDrawingCache();
		Bitmap bitmap = getDrawingCache();
		// The captured bitmap goes to SaveThumbnailTask on BackgroundExecutor, and the same bitmap
		// is returned to the caller.
		BackgroundExecutor.execute(new SaveThumbnailTask(this, bitmap));
		return bitmap;
	}

	@Override
	public final WebView createNewWindow(Activity activity) {
        WebView view = null;
        // A new window is requested from the callback only when a callback is set and the stored
        // settings allow multiple windows.
        if (callback != null && browserSettings.isMultipleWindowsSupported()) {
			view = callback.createNewWindow(activity);
		}
        if (DebugConfig.DEBUG) {
            Log.e("CustomWebView", "createNewWindow->" + (view == null ? "Failed" : "Succeed"));
        }
        // On failure, multiple-window support is switched off in WebSettings. applySettings
        // rewrites it only when a supplied value differs from the stored one.
        if (view == null) {
            getSettings().setSupportMultipleWindows(false);
        }
		return view;
	}

    public final void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

	@Override
	public final void a(int i) {
		nestedHelper.stopNestedScroll(i);
	}

	@Override
	public final void onIconLoaded(Bitmap icon) {
        if (DebugConfig.DEBUG) {
            Log.e("CustomWebView", "onIconLoaded");
        }
		if(callback != null) {
			callback.onIconLoaded(icon);
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		// A failed load ends like a finished one: progress is forced to 100 and pendingLoads is
		// marked ready, so later load calls go straight to WebView.
		pageState.setFinishedUrl(failingUrl);
		pageState.setProgress(100);
		notifyProgress();
		pendingLoads.markReady();
		if(pageListener != null){
			pageListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		pageState.setFinishedUrl(url);
		pageState.setProgress(100);
		this.notifyProgress();
        pendingLoads.markReady();
        if(pageListener != null) {
        	pageListener.onPageFinished(view,url);
		}
		// Night mode is re-read from ThemeManager on every finished page.
		this.navigation.setNightMode(ThemeManager.getInstance().isNightMode());
        if (DebugConfig.DEBUG) {
            Log.e("CustomWebView", "onPageFinished->" + url);
        }
        // The home page is not recorded in history.
        if(!"file:///android_asset/home/home_page.html".equals(url)){
			// A pending item held by BrowserSettings takes priority: it is updated and then
			// cleared, so the next page does not reuse it. Otherwise a new item is inserted, but
			// only when the page title is non-empty.
			currentHistoryItem = BrowserSettings.getInstance().getPendingHistoryItem();
			if(currentHistoryItem == null){
				String title = getTitle();
				if(!TextUtils.isEmpty(title)){
					currentHistoryItem = UserHistoryItem.create(title, url);
					HistoryManager.getInstance().insert(currentHistoryItem);
				}
			} else {
				BrowserSettings.getInstance().setPendingHistoryItem(null);
				HistoryManager.getInstance().update(currentHistoryItem);
			}
		}
	}

	public final void setCallback(WebViewCallback callback) {
		this.callback = callback;
	}

	public final void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

    @SuppressLint("AddJavascriptInterface")
    public final void applySettings(BrowserSettings settings) {
        // initial is 1 on the first call, when there are no previous settings. Each block below
        // writes a WebSettings value only on that pass or when the new settings differ from the
        // stored ones.
        int initial = 0;
        if(browserSettings == null) {
			initial = 1;
		}

        int androidVersion = Build.VERSION.SDK_INT;
        WebSettings webSettings = getSettings();
        if(initial != 0 || browserSettings.isJavaScriptEnabled() != settings.isJavaScriptEnabled()) {
            webSettings.setJavaScriptEnabled(settings.isJavaScriptEnabled());
            webSettings.setJavaScriptCanOpenWindowsAutomatically(settings.isJavaScriptEnabled());
		}

        // The JavaScript interface is added on every call, whether or not any setting changed.
        JsInterface jsInterface = new JsInterface(this);
        this.addJavascriptInterface(jsInterface, "JSWebViewInterface");
		int textZoom;
		// Below API 14 the size level drives setTextSize, falling back to the zoom percentage if
		// that throws. From API 14 the zoom comes from the shared BrowserSettings instance and its
		// changed flag, not from the settings argument, and the flag is cleared once applied.
		if(androidVersion < 14){
            if (initial != 0 || browserSettings.getTextSizeLevel() != settings.getTextSizeLevel()) {
                try {
                    webSettings.setTextSize(settings.getTextSize());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    textZoom = settings.getTextZoom();
                    webSettings.setTextZoom(textZoom);
                }
            }
        } else {
            if(initial != 0 || BrowserSettings.getInstance().isTextZoomChanged()) {
				BrowserSettings.getInstance().setTextZoomChanged(false);
				textZoom = BrowserSettings.getInstance().getTextZoom();
				webSettings.setTextZoom(textZoom);
			}
        }

        // Plugin state and password saving are only touched below API 18.
        if((initial != 0 || browserSettings.isPluginsEnabled() != settings.isPluginsEnabled()) && androidVersion < 18) {
            webSettings.setPluginState(settings.isPluginsEnabled() ? WebSettings.PluginState.ON_DEMAND : WebSettings.PluginState.OFF);
        }

        if(initial != 0 || browserSettings.isSaveFormData() != settings.isSaveFormData()) {
        	if(androidVersion < 18) {
        		webSettings.setSavePassword(settings.isSaveFormData());
        	}
        	webSettings.setSaveFormData(settings.isSaveFormData());
        }

        if(initial != 0 || browserSettings.isMultipleWindowsSupported() != settings.isMultipleWindowsSupported()) {
    		webSettings.setSupportMultipleWindows(settings.isMultipleWindowsSupported());
        }

		if(initial != 0 || browserSettings.isBlockNetworkImage() != settings.isBlockNetworkImage()) {
            webSettings.setBlockNetworkImage(settings.isBlockNetworkImage());
        }

        if(initial != 0 || browserSettings.isLoadImagesAutomatically() != settings.isLoadImagesAutomatically()) {
    		webSettings.setLoadsImagesAutomatically(settings.isLoadImagesAutomatically());
        }

        // Rewritten only when the new value is non-null and either this is the initial pass, the
        // stored value is null, or the two differ. "Windows" maps to "Windows NT 6.1" and any
        // other value to an empty string.
        if((initial != 0 || browserSettings.getUserAgent() == null || !browserSettings.getUserAgent().equals(settings.getUserAgent())) && settings.getUserAgent() != null) {
        	String ua = settings.getUserAgent().equals("Windows") ? "Windows NT 6.1" : "";
			webSettings.setUserAgentString(ua);
        }

        if(initial != 0 || browserSettings.isZoomSupported() != settings.isZoomSupported()) {
        	webSettings.setSupportZoom(settings.isZoomSupported());
		}
    	// Stored last, so the next call compares against these settings.
    	this.browserSettings = settings;
	}

	public final void runScript(String javascript){
		// API 19 and up evaluate the script directly. Older releases go through super.loadUrl,
		// which skips pendingLoads and leaves pageState's URL unchanged.
		if(Build.VERSION.SDK_INT >= 19) {
			evaluateJavascript(javascript, null);
		} else {
			super.loadUrl(javascript);
		}
	}

	public final void reloadPage(boolean checkSuccess){
		// Only sets night mode and reposts scrollRunnable; removing it first keeps a single
		// pending copy.
		navigation.setNightMode(checkSuccess);
		removeCallbacks(scrollRunnable);
		post(scrollRunnable);
	}

	public final void loadHomePage(){
		// Calls super directly, bypassing the pendingLoads gate and the pageState update that
		// loadUrl performs.
		super.loadUrl("file:///android_asset/home/home_page.html");
	}

	public final void setProgressVisibility(int visibility){
		progressVisibility = visibility;
	}

	@Override
	public void goBack() {
		if(DebugConfig.DEBUG){
			Log.e("CustomWebView", "goBack()");
		}
		// Loading is stopped before navigating. Then pageState is resynced from the back/forward
		// list, and listeners get the new URL, title and progress.
		this.stopLoading();
		super.goBack();
		this.pageState.syncHistory(copyBackForwardList());
		this.notifyPageState();
	}

	@Override
	public void goForward() {
		this.stopLoading();
		super.goForward();
		this.pageState.syncHistory(copyBackForwardList());
		this.notifyPageState();
	}

	@Override
	public final void onTitleLoaded(String str) {
		if(DebugConfig.DEBUG){
			Log.e("CustomWebView", "onTitleLoaded->" + str + " url->" + getUrl());
		}
		pageState.setTitle(str);
		notifyTitle();
		// A non-empty title records a history entry unless a browser option is set or this is the
		// home page. It also deletes the thumbnail file keyed by this view's hashCode.
		if(!TextUtils.isEmpty(str) && !browserSettings.isOptionSet()) {
	        if(!isHomePage()){
	        	UserHistoryItem userHistoryItem = UserHistoryItem.create(str, getUrl());
	        	HistoryManager.getInstance().insert(userHistoryItem);
	        }
	        FileUtil.deleteRecursively(new File(WebUtil.DATA_PATH + getContext().getPackageName() + "/web" + hashCode() + ".jpg"));
		}
	}

	public final void setSuppressed(boolean value){
		this.suppressed = value;
	}

	public final void startFling(){
		removeCallbacks(flingRunnable);
		post(flingRunnable);
	}

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        this.actionMode = super.startActionMode(callback);
        return this.actionMode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int i) {
        this.actionMode = super.startActionMode(callback, i);
        return this.actionMode;
    }

	@Override
	public boolean startNestedScroll(int i) {
		return nestedHelper.startNestedScroll(i);
	}

	@Override
	public final void onProgressChanged(int progress) {
		if(DebugConfig.DEBUG){
            Log.e("CustomWebView", "onProgressChanged->" + progress + " url->" + getUrl());
		}
		pageState.setProgress(progress);
		// The hide event (8, View.GONE) is posted on the first report after progressShown was
		// cleared, and progressShown is cleared again at 100.
		if(!progressShown) {
        	postProgressVisibility(8);
        	progressShown = true;
		}
        notifyProgress();
        if(progress == 100){
        	progressShown = false;
        }
        
        // From 90 percent on, the night overlay is applied when night mode is on or the home page
        // is showing, and cleared otherwise. This repeats on each report at or above 90.
        if(progress >= 90){
        	if(navigation.isNightMode() || isHomePage()){
        		navigation.apply(this);
        	} else {
        		navigation.clear(this);
        	}
        }
	}

	@Override
	public final void onHistoryUrl(String url) {
		pageState.setHistoryUrl(url);
        // History rows stored under the current URL are switched to the reported history URL. The
        // context must be ActivityMain whenever at least one row changes, since only then is it
        // refreshed.
        int updateCount = HistoryManager.getInstance().updateHistoryUrl(getUrl(), url);
        if(updateCount > 0){
        	((ActivityMain) getContext()).refreshHistory();
        }
	}

	@Override
	public boolean canGoBack() {
		boolean bR = super.canGoBack();
        if (DebugConfig.DEBUG) {
            Log.e("CustomWebView", "canGoBack()->" + bR);
        }
		if(!bR){
			WebBackForwardList webBackForwardList = copyBackForwardList();
			if(webBackForwardList != null && webBackForwardList.getSize() > 0){
				WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(0);
				if(webHistoryItem != null){//当前url与第一个WebHistoryItem的url不同时可后退
					bR = !getUrl().equals(webHistoryItem.getUrl());
				}
		        if (DebugConfig.DEBUG) {
                    Log.e("CustomWebView", "canGoBack--getCurrentIndex->" + webBackForwardList.getCurrentIndex());
		        }
			}
		}
		return bR;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While a fling runs, the scroller's Y change since the last frame is reported to the
		// nested parent as non-touch scroll (type 1).
		if(scroller.computeScrollOffset()){
			scroller.getCurrX();
			int newScrollY = scroller.getCurrY();
			int dy = newScrollY - lastScrollY;
			if(dy != 0){
				int oldScrollY = getScrollY();
				int consumedY = 0;
				int unconsumedY = dy;
				// At scroll 0 the whole delta goes unconsumed to the parent. Otherwise this view
				// keeps it, except the part that would pass the top: with scroll 30 and dy -50,
				// consumed is -30 and unconsumed -20.
				if(oldScrollY != 0){
					consumedY = dy;
					unconsumedY = 0;
					if(oldScrollY + dy < 0){
						consumedY = -oldScrollY;
						unconsumedY = oldScrollY + dy;
					}
				}
                nestedHelper.dispatchNestedScroll(0, consumedY, 0, unconsumedY, null, 1);
			}
			lastScrollY = newScrollY;
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// Once the fling is over, the non-touch nested scroll is stopped and lastScrollY is
			// reset for the next fling.
			if(nestedHelper.hasNestedScrollingParent(1)){
                a(1);
			}
			lastScrollY = 0;
		}
	}

	public final UserHistoryItem getCurrentHistoryItem(){
		return currentHistoryItem;
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int i, int i1, int[] ints, int[] ints1) {
		return nestedHelper.dispatchNestedPreScroll(i, i1, ints, ints1);
	}

	@Override
	public boolean dispatchNestedScroll(int i, int i1, int i2, int i3, int[] ints) {
		return nestedHelper.dispatchNestedScroll(i, i1, i2, i3, ints);
	}

	@Override
	public final void onPageStarted(String url){
		pageState.setUrl(url);
		postProgressVisibility(8);
		notifyPageState();
        if (DebugConfig.DEBUG) {
            Log.e("CustomWebView", "onPageStarted->" + url);
		}
	}

	public final void notifyPageState(){
		if(pageListener != null){
			this.pageListener.onPageStarted(this.pageState.getUrl());
		}
		this.notifyTitle();
		this.notifyProgress();
	}

	public final void destroyWebView(){
		// Detached from its parent before destroy is called.
		if(getParent() != null){
			((ViewGroup) getParent()).removeView(this);
		}
		removeAllViews();
		destroy();
	}

	public final void startHelper(){
		// startHelper and stopHelper both create the helper lazily, so either may be called first.
		if(helper == null){
			helper = new WebViewHelper(this);
		}
		helper.start();
	}

	public final void stopHelper(){
		if(helper == null){
			helper = new WebViewHelper(this);
		}
		helper.stop();
	}

	@Override
	public int getProgress(){
		return pageState.getProgress();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return nestedHelper.hasNestedScrollingParent();
	}

	@Override
	public String getTitle(){
		return pageState.getTitle();
	}

	@Override
	public String getUrl(){
		// WebView's own URL wins when it is non-empty and differs from pageState's. Otherwise
		// pageState's URL is returned, which loadData sets to the data string itself.
		if(!TextUtils.isEmpty(super.getUrl()) && !super.getUrl().equals(pageState.getUrl())){
			return super.getUrl();
		}
		return pageState.getUrl();
	}

	public final boolean isHomePage(){
		return "file:///android_asset/home/home_page.html".equals(getUrl());
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return nestedHelper.isNestedScrollingEnabled();
	}

	public final boolean isBlocked(){
		return blocked;
	}

	public final void setBlocked(){
		blocked = true;
	}

	public final boolean isSuppressed(){
		return suppressed;
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		// While pendingLoads is not ready, the arguments are queued and pageState is left
		// unchanged.
		if(pendingLoads.isReady()){
			super.loadData(data, mimeType, encoding);
			this.pageState.setUrl(data);
			this.notifyPageState();
		} else {
			pendingLoads.queueLoadData(this, data, mimeType, encoding);
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if(pendingLoads.isReady()){
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			pageState.setUrl(historyUrl);
			notifyPageState();
		} else {
			pendingLoads.queueLoadDataWithBaseURL(this, baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	@Override
	public void loadUrl(String url) {
		if(pendingLoads.isReady()){
			// Only this overload stops the current load first; the header-map overload does not.
			stopLoading();
			super.loadUrl(url);
			pageState.setUrl(url);
			notifyPageState();
		} else {
			pendingLoads.queueLoadUrl(this, url);
		}
	}

	@Override
	public void loadUrl(String url, Map map) {
		if(pendingLoads.isReady()){
			super.loadUrl(url, map);
			pageState.setUrl(url);
			notifyPageState();
		} else {
			pendingLoads.queueLoadUrlWithHeaders(this, url, map);
		}
	}

	@Override
	public WebBackForwardList restoreState(Bundle bundle) {
		// Marked ready before restoring, so loads requested afterwards are not queued. pageState
		// then takes its history from the restored list.
		pendingLoads.markReady();
		WebBackForwardList restoredState = super.restoreState(bundle);
		pageState.syncHistory(restoredState);
		return restoredState;
	}

	@Override
	public WebBackForwardList saveState(Bundle bundle) {
		return super.saveState(bundle);
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		nestedHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public void stopNestedScroll() {
		nestedHelper.stopNestedScroll();
	}

	public final boolean isBrowserOptionSet(){
		return browserSettings.isOptionSet();
	}

	public final void resetBrowserOption(){
		browserSettings.resetOption();
	}

	public final CustomWebChromeClient getChromeClient(){
		return chromeClient;
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(navigation.isNightMode()){
			// Night mode paints a translucent black layer over the rendered page.
			canvas.drawColor(0x99000000);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean handled = false;
		// One VelocityTracker spans a gesture: it is obtained on the first event and recycled on
		// up or cancel.
		if(velocityTracker == null){
			velocityTracker = VelocityTracker.obtain();
		}
		// The copy is what gets offset and passed to WebView, so the caller's event is not
		// altered.
		MotionEvent eventCopy = MotionEvent.obtain(event);
		int action = event.getAction();
		int dy;
		switch(action){
			case MotionEvent.ACTION_DOWN:
				lastTouchY = (int) event.getRawY();
                // Argument 2 is the vertical axis.
                startNestedScroll(2);
				velocityTracker.addMovement(eventCopy);
				scroller.computeScrollOffset();
				if(!scroller.isFinished()){
					scroller.abortAnimation();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Velocity is in pixels per second, capped at the system maximum, and only speeds
				// above the minimum start a fling. It is negated because a finger moving up yields
				// a negative velocity while the content should scroll down, and the Y range is
				// left unbounded.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTracker.getYVelocity();
				if(Math.abs(velocityY) > minFlingVelocity){
					nestedHelper.startNestedScroll(2, 1);
					scroller.fling(getScrollX(), getScrollY(), 0, -velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					lastScrollY = getScrollY();
					ViewCompat.postInvalidateOnAnimation(this);
				}
				//抬起后继续执行与取消相同的清理
			case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
				if(velocityTracker != null){
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int currentY = (int) event.getRawY();
				// dy is positive when the finger moves up. Distance a nested parent takes first is
				// removed from dy, and the event copy is shifted by it.
				dy = lastTouchY - currentY;
                if(dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffsetInWindow)){
                    eventCopy.offsetLocation(0.0F, scrollConsumed[1]);
                    dy -= scrollConsumed[1];
                }
                lastTouchY = currentY;
                int scrollY = getScrollY();
				int unconsumedY = 0;
				// At the top the whole move goes to the parent. When it would pass the top, the
				// excess is unconsumed and the copy is shifted back: scroll 10 and dy -25 give
				// unconsumed -15, shift 15, and the parent is told -10 consumed and -15
				// unconsumed.
				if(scrollY == 0){
					unconsumedY = dy;
				} else if(scrollY + dy < 0){
					unconsumedY = scrollY + dy;
                    eventCopy.offsetLocation(0.0F, -unconsumedY);
				}
                velocityTracker.addMovement(eventCopy);
				handled = super.onTouchEvent(eventCopy);
                dispatchNestedScroll(0, dy - unconsumedY, 0, unconsumedY, scrollOffsetInWindow);
				// Moves return here and skip the progress-bar check below.
				return handled;
			default:
				break;
		}

		// For other actions, if auto-show is on, the bar is shown (0, View.VISIBLE) while hidden
		// once scrolled past one view height, and it is hidden again at the top. For example, with
		// height 800 a scroll of 900 shows it.
		if(BrowserSettings.getInstance().isAutoShowEnabled() && getScrollY() >= getHeight() && progressVisibility == View.GONE){
			postProgressVisibility(0);
		} else if(getScrollY() == 0 && progressVisibility == View.VISIBLE){
			postProgressVisibility(8);
		}
		return super.onTouchEvent(eventCopy);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Activated and enabled follow window visibility.
		setActivated(visibility == View.VISIBLE);
		setEnabled(visibility == View.VISIBLE);
		super.onWindowVisibilityChanged(visibility);
	}

}
