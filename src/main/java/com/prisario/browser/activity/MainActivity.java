/*
 * Runs the browser's main screen: the address bar, the home page, the web view area and the panels
 * around it, including the screenshot preview, the vertical page seek bar, pull-to-refresh, the
 * brightness dialog and the weather card. Launch and later intents both go through handleIntent,
 * which turns notification actions, shortcuts and view intents into searches, tab openings or URL
 * loads on the WebViewController singleton. The controller calls back through onStateChanged,
 * onTabCountChanged and onScrollChange, and each callback restyles the screen for either the home
 * page or a web page. EventBus subscriptions are registered in redirectIfNeeded and removed in
 * onDestroy. A weakly bound Handler runs the delayed notification, brightness and seek-bar work.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.OpenTabsEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.CustomChromeClient;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.TabManager;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.browser.view.VerticalSeekBar;
import com.prisario.browser.activity.AddCityActivity;
import com.prisario.common.activity.CropImageActivity;
import com.prisario.common.activity.ThemeActivity;
import com.prisario.browser.activity.base.WebBaseActivity;

import ads.InterstitialAds;

import overlay.DayNightWindow;

import app.database.BrowserDbManager;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.prefs.SideSlipGestureListener;

import config.AppConfig;

import app.find.WebViewController;

import z2.BrightnessHelper;

import app.dialog.DownloadFinishWindow;
import app.dialog.SearchEnginePopup;
import app.database2.BrowserDatabase;
import app.dialog.SkinDialog;
import app.dialog.SnifferDialog;

import download.DownloadManager2.DownloadCallback;
import download.DownloadManager2;

import gift.GiftManager;

import appwall.ActivityFilter;
import appwall.AppWallDataSource;

import app.home2.HomePageDisplay;
import app.home2.SearchBoxController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.weather.common.CityManager;

import app.home.FindOnPageBar;
import app.home.HomeToolbar;
import app.home.NavigationBar;
import app.home.NotificationHelper;
import app.home.WeatherCard;
import app.home.WebViewCallbacks;

import menu.MainMenuDialog;

import app.dialog2.BrowserDialogs;
import tools.ImagePicker;
import app.dialog2.PermissionDialogs;


import app.dialog3.DialogHelper;

import app.gift2.ItemProcessor;


import theme.ThemeManager;

import incognito.IncognitoState;
import com.android.webviewlib.QuickFlipController;


import executor.BackgroundExecutor;

import util.AppContext;
import util.DensityUtils;
import util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.ListUtils;
import util.AppHandler;
import util.ToastUtils;
import util.ViewBackgroundUtils;
import util.WindowStyler;

import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;

import download.WebDownloadListener;

public class MainActivity extends WebBaseActivity implements View.OnClickListener, TabManager.Listener,
        QuickFlipController.FlipListener, TextWatcher, CustomWebView.OnScrollChangeListener,
        VerticalSeekBar.OnSeekBarChangeExtraListener, PermissionDialogs.PermissionCallback,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in initViews; shows the default notification, shows the weather notification or
     * cancels it, depending on the notification on/off preference, and is dismissed in onDestroy.
     */
    private NotificationHelper notificationHelper;
    /**
     * Its progress drawable is replaced with a night or day version on every theme change.
     */
    public ProgressBar progressBar;
    /**
     * Its background comes from getTitleBarColor; in full screen it is hidden on web pages and
     * shown again on the home page.
     */
    private View titleBar;
    /**
     * Placed against the right or left edge, or hidden, by updateScrollBarMode according to the
     * key_scroll_bar_mode preference.
     */
    public FrameLayout scrollBarLayout;
    /**
     * The mic is shown only on the home page; updateNavigationVisibility hides the search icon in
     * both states.
     */
    private AppCompatImageView searchIcon;
    private AppCompatImageView micIcon;
    /**
     * Refresh and cancel are hidden on the home page, and onClick maps them to reload and
     * stop-loading on the current tab.
     */
    public AppCompatImageView cancelIcon;
    public AppCompatImageView siteIcon;
    public AppCompatImageView searchTypeIcon;
    public AppCompatImageView refreshIcon;
    /**
     * Panel that previews the screenshot bitmap; back press, close, and save all hide it.
     */
    public View screenshotLayout;
    public AppCompatImageView screenshotImage;
    public AppBarLayout appBar;
    /**
     * Drives the address-bar suggestions for urlInput; it is built in initViews right after the
     * text watcher is attached.
     */
    public SearchBoxController urlSuggestion;
    public View urlParent;
    private ImageView recoverMenuIcon;
    private View wallpaperForeground;
    public AppCompatImageView wallpaper;
    public FrameLayout navigationBar;
    /**
     * Full height of the title bar in pixels (56 dp), set in initView before initViews runs
     * because the app bar offset listener, the navigation bar height reset and the pull-to-refresh
     * offsets all measure from it.
     */
    private int titleHeight;
    /**
     * Read from the wallpaper_height dimension in initView and exposed for other home-screen
     * classes.
     */
    public int wallpaperHeight;
    /** How far below its place the weather card's text starts when it fades in, in pixels. */
    public int weatherSlideOffset;
    public int toolbarOffset;
    /**
     * The activity is its TextWatcher; only afterTextChanged does work, toggling app bar scrolling
     * when the text goes between empty and non-empty.
     */
    private AutoCompleteTextView urlInput;
    /**
     * Jump-to-top button; updateFlipTopVisibility keeps its visibility in step with the current
     * web view's own flip-top state.
     */
    private AppCompatImageView flipTopIcon;
    private ViewGroup adBannerLayout;
    /**
     * Content view of the open brightness dialog; non-null only while that dialog exists, since
     * the dismiss listener sets it back to null.
     */
    private View brightnessDialogView;
    /**
     * Drag position maps to page scroll in onSeekProgress; shown on a large user scroll and hidden
     * by message 5 one second after the last scroll or drag.
     */
    private VerticalSeekBar verticalSeekBar;
    /**
     * Shown whenever a web page is in front and hidden on the home page; its flip callbacks page
     * the current tab down or up.
     */
    private QuickFlipController quickFlipHelper;
    private HomeToolbar tabManager;
    private NavigationBar toolbarManager;
    private WeatherCard bottomNavigation;
    private FindOnPageBar menuManager;
    private MainMenuDialog tipDialogHelper;
    /**
     * Fed every touch in dispatchTouchEvent, so side-slip gestures are seen even when a child view
     * consumes the event.
     */
    private GestureDetector gestureDetector;
    /**
     * Guarded by synchronized(this) wherever it is recycled or written to disk, so the background
     * share and save tasks never read a bitmap that back press or close recycled.
     */
    public Bitmap screenshot;
    /**
     * Output file of the image crop step: set when a picked image (result 207) is sent to
     * CropImageActivity, and read when the crop returns (result 208) to register it as a skin.
     */
    private String screenshotPath;
    /**
     * Kept so that a second voice-search failure does not stack another install-prompt dialog over
     * one still showing.
     */
    private DialogHelper speechDialog;
    /**
     * Loaded from preferences in initView and reloaded on AnimationEvent 100; when false,
     * checkNightModeTime never changes the theme.
     */
    private boolean nightModeScheduled;
    private boolean fullScreen;
    /**
     * Start and end of the automatic night window, compared against the current hour times 60 plus
     * minute, so both are minutes since midnight.
     */
    private long nightStartMinute;
    private long nightEndMinute;
    /**
     * Pending multi-file chooser callback set by setFileCallback; each result is delivered once
     * and the field is cleared so a later result cannot reach a stale callback.
     */
    private ValueCallback<Uri[]> fileCallback;
    private ValueCallback<Uri> uriCallback;
    /**
     * When true at dismissal, the brightness dialog reverts the window to the saved brightness;
     * Save clears it so the new value stays.
     */
    private boolean restoreBrightnessOnDismiss;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True while the brightness dialog follows system brightness, in which case -1 is passed to
     * BrightnessHelper instead of the slider value.
     */
    private boolean brightnessBySystem;
    /**
     * Uninstalled gift entries whose category contains "weather", rebuilt by loadWeatherGifts at
     * startup and on every gift data change.
     */
    public List<GiftEntity> giftEntities;
    private SnifferDialog resourceSnifferDialog;
    /**
     * Skin picker dialog, created once on first need and then reused; also forwarded configuration
     * changes.
     */
    private SkinDialog imagePermissionDialog;
    /**
     * Held so onDestroy can unregister the exact listener instance added to GiftManager.
     */
    private AppWallDataSource.DataChangeListener giftDataListener;
    /**
     * Remembers whether the address bar had text after the last edit, so app bar scrolling is
     * switched only on empty/non-empty transitions.
     */
    private boolean hasSearchText = false;
    /**
     * Cleared in onStop and set in onResume; the window-removed event shows the brightness dialog
     * only while this is true.
     */
    private boolean resumed = true;
    private boolean gestureEnabled = true;
    /**
     * Set false when the user picks an image from the skin dialog, so its dismissal does not run
     * resetPendingAction while the pick is still under way.
     */
    private boolean returnFromImageDialog = true;
    /**
     * Delivers message 0 (brightness dialog), 3 (refresh notification) and 5 (hide seek bar);
     * senders remove an earlier copy before sending to keep one pending at a time.
     */
    public final Handler handler = new ActivityHandler(this);

    /**
     * Holds the activity through a WeakReference so delayed messages, such as the 5-second
     * notification refresh, do not keep a finished activity in memory.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        ActivityHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MainActivity activity = this.activityRef.get();
            // If the activity has already been collected the message is dropped; any exception
            // from the UI work is swallowed.
            if (activity != null) {
                try {
                    switch (message.what) {
                        case 0:
                            activity.showBrightnessDialog();
                            // Clearing the preference after showing means later window-removed
                            // events do not open the dialog again while the flag stays false.
                            AppPrefs.getInstance().setShowBrightnessDialog(false);
                            break;
                        case 3:
                            activity.updateNotification();
                            break;
                        case 5:
                            activity.verticalSeekBar.setVisibility(View.GONE);
                            // 8 is View.GONE, so the jump-to-top button is hidden together with
                            // the seek bar.
                            activity.updateFlipTopVisibility(8);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Called from onInitView with the launch intent and from onNewIntent, so a running activity
     * handles new intents the same way as a fresh launch.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Interstitial ads are set up once per process, guarded by a flag on AppContext; the
            // filter accepts only MainActivity instances whose isPrivateTab returns true.
            if (!AppContext.getInstance().isInterstitialInit()) {
                AppContext.getInstance().setInterstitialInit(true);
                ActivityFilter filter = new ActivityFilter() {
                    @Override
                    public boolean accept(Activity activity) {
                        if (activity instanceof MainActivity) {
                            return ((MainActivity) activity).isPrivateTab();
                        }
                        return false;
                    }
                };
                InterstitialAds.register(this.getApplicationContext(), filter);
                InterstitialAds.show(this.getApplicationContext());
            }

            String action = intent.getAction();
            // Each explicit action first dismisses the main menu dialog so the opened screen or
            // new tab is not covered by it.
            if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
                this.dismissTip();
                SearchActivity.start(this);
            } else if ("com.prisario.music.ACTION_BOOKMARK".equals(action)) {
                this.dismissTip();
                BookmarkActivity.start(this);
            } else if ("com.prisario.music.ACTION_TAB_ADD".equals(action)) {
                this.dismissTip();
                // The two tab-add actions differ only in the incognito flag set before
                // WebViewController.setVisible(false).
                IncognitoState.getInstance().setIncognito(false);
                WebViewController.getInstance().setVisible(false);
            } else if ("com.prisario.music.ACTION_SECRET_TAB_ADD".equals(action)) {
                this.dismissTip();
                IncognitoState.getInstance().setIncognito(true);
                WebViewController.getInstance().setVisible(false);
            } else {
                // The notification bar's buttons name what they open under key_search_type.
                String type = intent.getStringExtra("key_search_type");
                // Looked up before the branches because the hotspot case needs the current tab's
                // URL to decide whether to load.
                CustomWebView current = WebViewController.getInstance().getCurrentView();
                if ("text_type".equals(type)) {
                    SearchActivity.start(this);
                } else if ("voice_type".equals(type)) {
                    this.startVoiceSearch();
                } else if ("weather_type".equals(type)) {
                    this.bottomNavigation.openWeather();
                } else if ("hotspot".equals(type) && (current == null || current.getUrl() == null
                        || !current.getUrl().contains("https://news.google.com/"))) {
                    // Not reloaded when the tab in front already shows the news.
                    this.loadUrl("https://news.google.com/", false);
                } else if ("setting".equals(type)) {
                    this.startActivity(new Intent(this, NotificationActivity.class));
                }
                Bundle extras = intent.getExtras();
                String url;
                if (extras != null) {
                    // Intents carrying an application id extra: the query extra wins over the data
                    // string, the new_search extra decides whether a new tab is used, and the
                    // method returns without reaching the generic step below.
                    if (extras.get("com.android.browser.application_id") != null) {
                        url = extras.getString("query");
                        if (TextUtils.isEmpty(url)) {
                            url = intent.getDataString();
                        }

                        WebViewController.getInstance().loadUrlWithFlag(url, extras.getBoolean("new_search"));
                        return;
                    }

                    // A shortcut whose URL the front tab already shows returns early; otherwise it
                    // is loaded in a new tab, and with no return after that call control continues
                    // to the data-string step below.
                    if (extras.containsKey("web_browser_shortcut")) {
                        url = (String) extras.get("web_browser_shortcut");
                        if (url != null) {
                            CustomWebView currentView = WebViewController.getInstance().getCurrentView();
                            if (currentView != null && url.equals(currentView.getUrl())) {
                                return;
                            }

                            WebViewController.getInstance().loadUrlWithFlag(url, true);
                        }
                    }
                }

                // Generic path: the data string is tried first and the query extra second; when
                // both are empty nothing is loaded, otherwise the URL opens without the new-tab
                // flag.
                url = intent.getDataString();
                if (TextUtils.isEmpty(url)) {
                    url = intent.getStringExtra("query");
                }

                if (!TextUtils.isEmpty(url)) {
                    WebViewController.getInstance().loadUrlWithFlag(url, false);
                }

            }
        }
    }

    /**
     * Finds and wires the title bar, screenshot panel and seek bar, then builds the tab container
     * and helper objects and registers them with WebViewController; it relies on initView having
     * set titleHeight, the night schedule and flipTopIcon first.
     */
    private void initViews(Bundle bundle) {
        this.updateContainerWidth();
        this.adBannerLayout = (ViewGroup) this.findViewById(fast.explorer.web.browser.R.id.main_adv_banner_layout);
        this.urlParent = this.findViewById(fast.explorer.web.browser.R.id.main_title_url_parent);
        this.urlInput = (AutoCompleteTextView) this.findViewById(fast.explorer.web.browser.R.id.main_title_url);
        this.urlInput.addTextChangedListener(this);
        this.urlSuggestion = new SearchBoxController(this, this.urlInput);
        this.wallpaperForeground = this.findViewById(fast.explorer.web.browser.R.id.wallpaper_foreground);
        this.wallpaper = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.wallpaper);
        this.appBar = (AppBarLayout) this.findViewById(fast.explorer.web.browser.R.id.main_appbar);
        this.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // Mode 2 ignores app bar movement; otherwise the seek bar's top margin follows the
                // visible title height, e.g. titleHeight 168 px and offset -60 give a margin of
                // 108 px.
                int mode = AppPrefs.getInstance().getHideToolBarMode();
                if (mode != 2) {
                    int visibleHeight = MainActivity.this.titleHeight - Math.abs(verticalOffset);
                    FrameLayout.LayoutParams seekBarParams = (FrameLayout.LayoutParams) MainActivity.this.verticalSeekBar.getLayoutParams();
                    seekBarParams.topMargin = visibleHeight;
                    MainActivity.this.verticalSeekBar.setLayoutParams(seekBarParams);
                    // In mode 1 the navigation bar shrinks with the title; its params are reset
                    // only when the height actually changes, avoiding a layout request on every
                    // offset callback.
                    if (mode == 1) {
                        LinearLayout.LayoutParams navigationParams = (LinearLayout.LayoutParams) MainActivity.this.navigationBar.getLayoutParams();
                        if (navigationParams.height != visibleHeight) {
                            navigationParams.height = visibleHeight;
                            MainActivity.this.navigationBar.setLayoutParams(navigationParams);
                        }
                    }

                }
            }
        });
        this.titleBar = this.findViewById(fast.explorer.web.browser.R.id.main_title);
        this.searchTypeIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.select_search_btn);
        SearchEnginePopup.updateIcon(this.searchTypeIcon);
        this.searchTypeIcon.setOnClickListener(this);
        this.siteIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.main_title_icon_traceless);

        this.micIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.main_icon_mic);
        this.micIcon.setOnClickListener(this);
        this.searchIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.main_icon_search);
        this.searchIcon.setOnClickListener(this);
        this.cancelIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.main_icon_cancel);
        this.cancelIcon.setOnClickListener(this);
        this.refreshIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.main_icon_refresh);
        this.refreshIcon.setOnClickListener(this);
        this.navigationBar = (FrameLayout) this.findViewById(fast.explorer.web.browser.R.id.layout_navigation_bar);

        // Screenshot part
        this.findViewById(fast.explorer.web.browser.R.id.screenshot_close).setOnClickListener(this);
        TextView shareView = (TextView) this.findViewById(fast.explorer.web.browser.R.id.screenshot_share);
        shareView.setOnClickListener(this);
        TextView saveView = (TextView) this.findViewById(fast.explorer.web.browser.R.id.screenshot_save);
        saveView.setOnClickListener(this);

        // Outlines the share and save buttons in the accent color; if either background is not a
        // GradientDrawable the cast throws and both stay unstyled.
        try {
            int strokeWidth = DensityUtils.dp2px(this, 1.0F);
            GradientDrawable background = (GradientDrawable) shareView.getBackground();
            background.setStroke(strokeWidth, ThemeManager.getInstance().getAccentColor());
            background = (GradientDrawable) saveView.getBackground();
            background.setStroke(strokeWidth, ThemeManager.getInstance().getAccentColor());
        } catch (Exception e) {
        }

        this.screenshotLayout = this.findViewById(fast.explorer.web.browser.R.id.screenshot_layout);

        this.screenshotImage = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.screenshot_image);

        // Seek bar part
        this.scrollBarLayout = (FrameLayout) this.findViewById(fast.explorer.web.browser.R.id.layout_web_seek_bar);
        this.verticalSeekBar = (VerticalSeekBar) this.findViewById(fast.explorer.web.browser.R.id.web_seek_bar);
        this.verticalSeekBar.setOnSeekBarChangeExtraListener(this);
        // Run once here so the seek bar starts on the preferred side; ModeChangedEvent repeats it
        // when the preference changes.
        this.updateScrollBarMode();

        ViewGroup homeParent = (ViewGroup) this.findViewById(fast.explorer.web.browser.R.id.main_home_parent);
        this.tabManager = new HomeToolbar(this, homeParent);
        ViewGroup webParent = (ViewGroup) this.findViewById(fast.explorer.web.browser.R.id.main_web_parent);
        WebViewCallbacks callbacks = new WebViewCallbacks(this);
        // The tab container gets the web view parent, the same WebViewCallbacks object for two
        // callback roles, the HomeToolbar, this activity as its listener and the saved-state
        // bundle.
        TabManager factory = new TabManager(this, webParent, callbacks, callbacks, this.tabManager, this, bundle);
        // The controller must have its browser, listeners and download listener before the view
        // count and back/forward state are queried just below.
        WebViewController.getInstance().setBrowser(factory);
        WebViewController.getInstance().setListener(this.tabManager);
        WebViewController.getInstance().setPageListener(this);
        WebDownloadListener downloadListener = new WebDownloadListener(this);
        WebViewController.getInstance().setDownloadListener(downloadListener);
        this.quickFlipHelper = new QuickFlipController((ViewGroup) this.findViewById(fast.explorer.web.browser.R.id.quick_flip_parent));
        this.quickFlipHelper.setFlipListener(this);
        this.toolbarManager = new NavigationBar(this);
        this.bottomNavigation = new WeatherCard(this);
        this.menuManager = new FindOnPageBar(this);
        this.menuManager.resetState();
        this.notificationHelper = new NotificationHelper(this);
        // Seeds the navigation bar and home/web styling from the controller's current state before
        // any callback arrives.
        this.onTabCountChanged(WebViewController.getInstance().getViewCount());
        this.onStateChanged(WebViewController.getInstance().canGoBack(), WebViewController.getInstance().canGoForward());
        // The title bar starts pinned; afterTextChanged and updateSearchBarState make it
        // scrollable later.
        this.hideAppBarScroll();
        this.bottomNavigation.refreshWeather();
        this.bottomNavigation.onResume();
        this.updateFlipTopVisibility(8);
        this.checkNightModeTime();
        // Shows the default notification after 5 seconds unless showNotification runs first and
        // removes this message.
        this.handler.sendEmptyMessageDelayed(3, 5000L);
        // Lets the download manager ask for storage permission through this activity with request
        // code 3.
        DownloadManager2.getInstance().addCallback(new DownloadCallback() {
            @Override
            public void requestPermission() {
                PermissionDialogs.requestStoragePermission(MainActivity.this, 3);
            }
        });
    }

    /**
     * Queries gifts through a processor that keeps uninstalled entries whose category contains
     * "weather"; entries with a null category are skipped rather than failing.
     */
    private void loadWeatherGifts() {
        this.giftEntities = GiftManager.getInstance().getDataSource().queryGifts(new ItemProcessor<List<GiftEntity>>() {
            @Override
            public List<GiftEntity> process(List<GiftEntity> list) {
                List<GiftEntity> result = new ArrayList<>();
                for (GiftEntity entity : list) {
                    if (!entity.isInstalled() && entity.getCategory() != null && entity.getCategory().contains("weather")) {
                        result.add(entity);
                    }
                }

                return result;
            }
        });
    }

    /**
     * Acts only on request 202 with a pending multi-file callback; a cancelled or empty result
     * delivers null, and the callback is cleared after one delivery.
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 202 && this.fileCallback != null) {
            Uri[] uris = null;
            if (resultCode == -1 && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple selections arrive as ClipData, one Uri per item.
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];

                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                }

                // A single data string yields a one-element array, and when both are present this
                // assignment is the one delivered.
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }

            this.fileCallback.onReceiveValue(uris);
            this.fileCallback = null;
        }
    }

    private void resetPendingAction() {
    }

    /**
     * Colors the margin view placed under the status bar; below API 19 or when the layout has no
     * such view nothing changes.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            View marginView = this.findViewById(android.R.id.content).findViewById(fast.explorer.web.browser.R.id.action_bar_margin_top);
            if (marginView != null) {
                marginView.setBackgroundColor(color);
            }
        }

    }

    /**
     * Home page: a day or night drawable at 48 dp tall; web page: a 10 dp rounded rectangle, white
     * by day or search_color at night, at 40 dp tall.
     */
    private void updateTitleBarBackground() {
        ViewGroup.LayoutParams params = this.urlParent.getLayoutParams();
        float height;
        if (WebViewController.getInstance().isHomePage()) {
            int backgroundRes = ThemeManager.getInstance().isNightMode() ? fast.explorer.web.browser.R.drawable.main_title_url_night_bg : fast.explorer.web.browser.R.drawable.main_title_url_day_bg;
            Drawable background = ResourcesCompat.getDrawable(this.getResources(), backgroundRes, this.getTheme());
            ViewBackgroundUtils.setBackground(this.urlParent, background);
            height = 48.0F;
        } else {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ThemeManager.getInstance().isNightMode() ? this.getResources().getColor(fast.explorer.web.browser.R.color.search_color) : -1);
            background.setCornerRadius((float) DensityUtils.dpToPx(this, 10.0F));
            ViewBackgroundUtils.setBackground(this.urlParent, background);
            height = 40.0F;
        }

        params.height = DensityUtils.dp2px(this, height);
        this.urlParent.setLayoutParams(params);
    }

    /**
     * On web pages refresh and cancel keep whatever visibility they already have.
     */
    private void updateNavigationVisibility() {
        if (WebViewController.getInstance().isHomePage()) {
            this.micIcon.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.GONE);
            this.refreshIcon.setVisibility(View.GONE);
            this.cancelIcon.setVisibility(View.GONE);
        } else {
            this.micIcon.setVisibility(View.GONE);
            this.searchIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when the theme is already in the requested mode, so repeated schedule checks do
     * not replay the 2-second overlay or the toast.
     */
    private void setNightMode(boolean night) {
        int messageRes;
        if (night) {
            if (ThemeManager.getInstance().isNightMode()) {
                return;
            }

            DayNightWindow.show(this, 2000L, true);
            ThemeManager.getInstance().setNightMode(true);
            messageRes = fast.explorer.web.browser.R.string.night_on;
        } else {
            if (!ThemeManager.getInstance().isNightMode()) {
                return;
            }

            DayNightWindow.show(this, 2000L, false);
            ThemeManager.getInstance().setNightMode(false);
            messageRes = fast.explorer.web.browser.R.string.night_off;
        }

        ToastUtils.showToast(this, messageRes);
    }

    /**
     * Called by handler message 3 and AnimationEvent 102; the preference defaults to off, in which
     * case any notification is cancelled.
     */
    private void updateNotification() {
        if (AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false)) {
            this.notificationHelper.showDefaultNotification();
        } else {
            this.notificationHelper.cancelNotification();
        }

    }

    /**
     * Loads the current skin into the wallpaper view with Glide, using the drawable already shown
     * as placeholder to avoid a blank frame, and the default wallpaper on error.
     */
    private void updateWallpaper() {
        String wallpaperPath = ThemeManager.getInstance().getSkin();
        Drawable drawable = this.wallpaper.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap cannot be drawn, so it is dropped instead of being used as the
            // placeholder.
            if (bitmap == null || bitmap.isRecycled()) {
                drawable = null;
            }
        }

        // Glide.with rejects a destroyed activity, so no load is started after destruction.
        if (!this.isDestroyed()) {
            RequestBuilder<Drawable> request;
            if (drawable != null) {
                request = Glide.with(this).load(wallpaperPath).placeholder(drawable);
            } else {
                request = Glide.with(this).load(wallpaperPath);
            }

            request.error(fast.explorer.web.browser.R.drawable.prisario_wallpaper).priority(Priority.HIGH)
                    .centerCrop()
                    .dontAnimate()
                    .into(this.wallpaper);
        }

    }

    /**
     * Transparent on the home page so the wallpaper shows through; fixed night or day colors on
     * web pages.
     */
    public int getTitleBarColor(boolean homePage) {
        return homePage ? 0 : (ThemeManager.getInstance().isNightMode() ? -15262943 : -592138);
    }

    /**
     * Chooses one of four colors from night mode and home-page state, then applies it to the layer
     * over the wallpaper and to the status bar with the current day-mode flag.
     */
    private void updateBackgroundColor() {
        int color;
        if (ThemeManager.getInstance().isNightMode()) {
            if (this.isHomePage()) {
                color = -2145969375;
            } else {
                color = -15262943;
            }
        } else if (this.isHomePage()) {
            color = 0;
        } else {
            color = -592138;
        }

        this.wallpaperForeground.setBackgroundColor(color);
        boolean dayMode = BrowserHelper.isDayModeActive(this);
        WindowStyler.setStatusBarColor(this, color, dayMode);
    }

    /**
     * Mode 0 aligns the bar right (rule 11, ALIGN_PARENT_RIGHT), mode 1 left (rule 9,
     * ALIGN_PARENT_LEFT), mode 2 hides it; the opposite rule is removed first because both
     * together would stretch the bar.
     */
    private void updateScrollBarMode() {
        if (this.scrollBarLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.scrollBarLayout.getLayoutParams();
            switch (AppPrefs.getInstance().getInt("key_scroll_bar_mode", 0)) {
                case 0:
                    params.removeRule(9);
                    params.addRule(11);
                    this.scrollBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    params.removeRule(11);
                    params.addRule(9);
                    this.scrollBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    this.scrollBarLayout.setVisibility(View.GONE);
            }

            // For any other mode value the params are reapplied unchanged.
            this.scrollBarLayout.setLayoutParams(params);
        }

    }

    /**
     * Only when no current city is set and location permission is missing; refusing via the button
     * or the back key both open AddCityActivity so the user can pick a city by hand.
     */
    private void showAddCityDialog() {
        if (CityManager.getInstance().getCurrentCity() == null && !PermissionDialogs.hasLocationPermission(this)) {
            DialogHelper.DialogBuilder builder = PermissionDialogs.createLocationDialogBuilder(this);
            builder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity.this.startActivity(new Intent(MainActivity.this, AddCityActivity.class));
                }
            };
            builder.keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        MainActivity.this.startActivity(new Intent(MainActivity.this, AddCityActivity.class));
                    }

                    // Returning false leaves the key event unconsumed after the dialog handling.
                    return false;
                }
            };
            DialogHelper.showDialog(this, builder);
        }

    }

    /**
     * Shows the skin dialog once, guarded by ThemeManager.showSkinDialog, which is cleared after
     * showing; when the flag is false only resetPendingAction runs.
     */
    private void checkImagePermission(Context context) {
        if (ThemeManager.getInstance().showSkinDialog) {
            if (this.imagePermissionDialog == null) {
                this.imagePermissionDialog = new SkinDialog(context);
                this.imagePermissionDialog.setPickListener(new SkinDialog.PickListener() {
                    @Override
                    public void onPick() {
                        MainActivity.this.returnFromImageDialog = false;
                        // With media permission the gallery opens at once under request 207;
                        // otherwise storage permission is requested with code 1.
                        if (PermissionDialogs.hasMediaPermission(MainActivity.this, "image")) {
                            ImagePicker.pickImage(MainActivity.this, 207);
                        } else {
                            PermissionDialogs.requestStoragePermission(MainActivity.this, 1);
                        }

                    }
                });
                this.imagePermissionDialog.setDismissListener(new SkinDialog.DismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (MainActivity.this.returnFromImageDialog) {
                            MainActivity.this.resetPendingAction();
                        }

                    }
                });
            }

            this.imagePermissionDialog.show();
            ThemeManager.getInstance().showSkinDialog = false;
        } else {
            this.resetPendingAction();
        }

    }

    /**
     * Builds the permission explanation dialog for dialogType; for type 1 both the negative button
     * and the back key also run resetPendingAction.
     */
    private void showPermissionDialog(final int dialogType) {
        DialogHelper.DialogBuilder builder = PermissionDialogs.createPermissionDialogBuilder(this, dialogType);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (dialogType == 1) {
                    MainActivity.this.resetPendingAction();
                }

            }
        };
        builder.keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    if (dialogType == 1) {
                        MainActivity.this.resetPendingAction();
                    }
                }

                return false;
            }
        };
        DialogHelper.showDialog(this, builder);
    }

    /**
     * Switches night mode from the current minute of day (fields 11 and 12 are HOUR_OF_DAY and
     * MINUTE); the start is inclusive and the end exclusive.
     */
    private void checkNightModeTime() {
        if (this.nightModeScheduled) {
            Calendar calendar = Calendar.getInstance();
            long minuteOfDay = calendar.get(11) * 60L + calendar.get(12);
            // Window crossing midnight: start 1320 (22:00) and end 420 (07:00) make 23:30 (1410)
            // and 06:00 (360) night, while 12:00 (720) falls through to day.
            if (this.nightStartMinute > this.nightEndMinute) {
                if (minuteOfDay < this.nightEndMinute || minuteOfDay >= this.nightStartMinute) {
                    this.setNightMode(true);
                    return;
                }
            } else {
                // Equal start and end leave the theme unchanged rather than forcing night or day.
                if (this.nightStartMinute >= this.nightEndMinute) {
                    return;
                }

                // Same-day window: start 60 and end 300 make 02:00 (120) night and 05:00 (300)
                // day.
                if (minuteOfDay >= this.nightStartMinute && minuteOfDay < this.nightEndMinute) {
                    this.setNightMode(true);
                    return;
                }
            }

            this.setNightMode(false);
        }

    }

    private void dismissTip() {
        MainMenuDialog tipDialog = this.tipDialogHelper;
        if (tipDialog != null) {
            tipDialog.dismiss();
        }

    }

    /**
     * Besides returning whether music is active, it shows a toast explaining why the volume keys
     * did not page.
     */
    public boolean isMusicPlaying() {
        AudioManager audioManager = (AudioManager) this.getSystemService("audio");
        if (audioManager != null && audioManager.isMusicActive()) {
            ToastUtils.showToast(this, this.getString(fast.explorer.web.browser.R.string.valume_btn_conflict));
            return true;
        } else {
            return false;
        }
    }

    public boolean isHomePage() {
        return WebViewController.getInstance().isHomePage();
    }

    /**
     * Returns whether the HomeToolbar's HomePageDisplay is currently shown on screen.
     */
    public boolean isPrivateTab() {
        return this.getTabManager().getToolbar().isShown();
    }

    /**
     * Scroll flags 0 pin the title bar's first child so it no longer collapses with content.
     */
    public void hideAppBarScroll() {
        View child = this.appBar.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) child.getLayoutParams();
        params.setScrollFlags(0);
        child.setLayoutParams(params);
    }

    public void clearHomeTabs() {
        this.tabManager.getToolbar().notifyDataChanged();
    }

    public void loadUrl(String url) {
        this.loadUrl(url, false);
    }

    public void loadUrl(String url, boolean newTab) {
        WebViewController.getInstance().loadUrlWithFlag(url, newTab);
    }

    public void loadUrlInBackground(String url, boolean newTab) {
        WebViewController.getInstance().openInBackground(url, newTab);
    }

    public void setFileCallback(ValueCallback<Uri[]> callback) {
        this.fileCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return fast.explorer.web.browser.R.layout.activity_main;
    }

    /**
     * An explicit visibility is applied to both the button and the current web view; -1 only
     * re-evaluates, hiding the button on the home page and leaving it alone on web pages.
     */
    public void updateFlipTopVisibility(int visibility) {
        ImageView flipTop = this.flipTopIcon;
        // The button is null until initView finds it, and calls before then are ignored.
        if (flipTop != null) {
            if (visibility != -1) {
                flipTop.setVisibility(visibility);
                if (WebViewController.getInstance().getCurrentView() != null) {
                    WebViewController.getInstance().getCurrentView().setFlipTopVisibility(visibility);
                }
            } else {
                // Already hidden on the home page, so there is nothing to sync.
                if (WebViewController.getInstance().isHomePage() && this.flipTopIcon.getVisibility() == View.GONE) {
                    return;
                }

                if (WebViewController.getInstance().isHomePage()) {
                    this.flipTopIcon.setVisibility(View.GONE);
                    if (WebViewController.getInstance().getCurrentView() != null) {
                        WebViewController.getInstance().getCurrentView().setFlipTopVisibility(View.GONE);
                    }
                }

            }
        }
    }

    public void updateFullScreenState() {
        this.setFullScreen(this.fullScreen);
    }

    /**
     * Sets the fragment container to the current screen width; repeated on configuration change
     * because the width changes with rotation.
     */
    public void updateContainerWidth() {
        View container = this.findViewById(fast.explorer.web.browser.R.id.fragment_container);
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = DisplayUtils.getScreenWidth(this);
            container.setLayoutParams(params);
        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Handles the launch intent after the base class has set up the views.
        this.handleIntent(this.getIntent());
    }

    /**
     * Preference and dimension values, recoverMenuIcon and flipTopIcon are set before initViews
     * because it reads titleHeight, checks the night schedule and updates the jump-to-top button.
     */
    @Override
    protected void initView(Bundle bundle) {
        this.loadWeatherGifts();
        this.wallpaperHeight = this.getResources().getDimensionPixelSize(fast.explorer.web.browser.R.dimen.wallpaper_height);
        this.weatherSlideOffset = this.getResources().getDimensionPixelSize(fast.explorer.web.browser.R.dimen.home_weather_slide_offset);
        this.titleHeight = BrowserHelper.dpToPx(this, 56.0F);
        this.nightModeScheduled = AppPrefs.getInstance().isAutoNightOnOff();
        this.nightStartMinute = AppPrefs.getInstance().getNightOnTime();
        this.nightEndMinute = AppPrefs.getInstance().getDayOnTime();
        this.fullScreen = AppPrefs.getInstance().getBoolean("prisario_is_full_sceen", false);
        this.recoverMenuIcon = (ImageView) this.findViewById(fast.explorer.web.browser.R.id.recover_menu);
        this.recoverMenuIcon.setOnClickListener(this);
        this.progressBar = (ProgressBar) this.findViewById(fast.explorer.web.browser.R.id.main_progress_bar);
        this.flipTopIcon = (AppCompatImageView) this.findViewById(fast.explorer.web.browser.R.id.flip_top);
        this.flipTopIcon.setOnClickListener(this);
        this.initViews(bundle);
        this.gestureDetector = new GestureDetector(this, new SideSlipGestureListener(this));
        this.checkImagePermission(this);
        // On gift data change the weather gift list and the home top sites are rebuilt.
        GiftManager.getInstance().addDataChangeListener(this.giftDataListener = new AppWallDataSource.DataChangeListener() {
            @Override
            public void onDataChanged() {
                MainActivity.this.loadWeatherGifts();
                MainActivity.this.tabManager.getToolbar().initAdapter();
                MainActivity.this.tabManager.getToolbar().loadTopSites();
            }
        });
        PermissionDialogs.getInstance().addPermissionCallback(this);
        BrowserDialogs.showSetDefaultBrowserDialog(this);
        this.swipeRefresh = (SwipeRefreshLayout) this.findViewById(fast.explorer.web.browser.R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        // The refresh spinner travels from the title bar's bottom edge to 50 px below it, so it is
        // not hidden behind the title.
        this.swipeRefresh.setProgressViewOffset(false, this.titleHeight, this.titleHeight + 50);
        // Pull-to-refresh is allowed only when the current page is scrolled to the very top.
        this.swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return WebViewController.getInstance().getScrollY() != 0;
            }
        });
        BrowserHelper.refreshStatusBarTheme(this);
    }

    /**
     * Registers on the EventBus before anything else, even when finishing, since onDestroy
     * unregisters only if registered.
     */
    @Override
    protected boolean redirectIfNeeded(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        Intent intent = this.getIntent();
        // A theme-apply intent carries one particular data string and a non-empty extra keyed by
        // the package name; it applies the theme and finishes without showing the browser.
        if (intent != null && "http://www.vendor.example".equals(intent.getDataString()) && !TextUtils.isEmpty(intent.getStringExtra(this.getPackageName()))) {
            ThemeManager.getInstance().applyThemeFromIntent(this);
            this.finish();
            return true;
        } else {
            // Other intents are first passed to the interstitial ad handler and then to the base
            // class's redirect check.
            InterstitialAds.handleIntent(this.getIntent());
            return super.redirectIfNeeded(savedInstanceState);
        }
    }

    public void showNotification(CityInfo city, WeatherData forecast) {
        // Cancels the pending default notification so it cannot replace the weather notification
        // shown here.
        this.handler.removeMessages(3);
        if (AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false)) {
            this.notificationHelper.showNotification(city, forecast);
        } else {
            this.notificationHelper.cancelNotification();
        }

    }

    @Override
    public void applyFullScreen(boolean hidden) {
        // The weather card loses its status-bar padding when the system bars are hidden and gets
        // it back otherwise.
        WeatherCard weatherCard = this.bottomNavigation;
        if (weatherCard != null) {
            weatherCard.adjustHeight(hidden ? 0 : BaseActivity.getStatusBarHeight(this));
        }

        super.applyFullScreen(hidden);
    }

    /**
     * Persists the full-screen choice and toggles the title input, recover icon and navigation
     * bar; in full screen the changes are posted 100 ms later so they apply after the base class
     * has updated the window.
     */
    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        this.fullScreen = fullScreen;
        if (fullScreen) {
            this.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!WebViewController.getInstance().isHomePage()) {
                        MainActivity.this.findViewById(fast.explorer.web.browser.R.id.main_title_input).setVisibility(View.GONE);
                    }

                    // In full screen the recover icon appears only on web pages and the navigation
                    // bar only on the home page.
                    MainActivity.this.recoverMenuIcon.setVisibility(MainActivity.this.isHomePage() ? View.GONE : View.VISIBLE);
                    MainActivity.this.navigationBar.setVisibility(MainActivity.this.isHomePage() ? View.VISIBLE : View.GONE);
                }
            }, 100L);
        } else {
            this.findViewById(fast.explorer.web.browser.R.id.main_title_input).setVisibility(View.VISIBLE);
            this.titleBar.setVisibility(View.VISIBLE);
            this.recoverMenuIcon.setVisibility(View.GONE);
            this.navigationBar.setVisibility(View.VISIBLE);
        }

        AppPrefs.getInstance().putBoolean("prisario_is_full_sceen", fullScreen);
        this.refreshSystemUi();
    }

    /**
     * Example: typing the first character makes the title bar scrollable, and clearing the last
     * one pins it again; edits in between change nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        boolean hasText;
        if (TextUtils.isEmpty(editable)) {
            if (this.hasSearchText) {
                this.hideAppBarScroll();
            }

            hasText = false;
        } else {
            if (!this.hasSearchText) {
                this.showAppBarScroll();
            }

            hasText = true;
        }

        this.hasSearchText = hasText;
    }

    /**
     * Live preview: checkbox and slider changes apply to the window at once, Save persists the
     * slider value and the system flag, and Cancel or any other dismissal reverts to the saved
     * settings.
     */
    @SuppressLint({"InflateParams"})
    public void showBrightnessDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = this.getString(fast.explorer.web.browser.R.string.setting_brightness);
        this.brightnessDialogView = this.getLayoutInflater().inflate(fast.explorer.web.browser.R.layout.brightness_dialog, null);
        this.brightnessBySystem = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true);
        this.restoreBrightnessOnDismiss = true;
        ImageView imageView = (ImageView) this.brightnessDialogView.findViewById(fast.explorer.web.browser.R.id.brightness_indicator_left);
        ImageView imageView2 = (ImageView) this.brightnessDialogView.findViewById(fast.explorer.web.browser.R.id.brightness_indicator_right);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) this.brightnessDialogView.findViewById(fast.explorer.web.browser.R.id.seekbar);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) this.brightnessDialogView.findViewById(fast.explorer.web.browser.R.id.checkbox);

        if (ThemeManager.getInstance().isNightMode()) {
            imageView.setImageDrawable(this.getResources().getDrawable(fast.explorer.web.browser.R.drawable.brightness_dialog_indicator_left_night));
            imageView2.setImageDrawable(this.getResources().getDrawable(fast.explorer.web.browser.R.drawable.brightness_dialog_indicator_right_night));
        } else {
            imageView.setImageDrawable(this.getResources().getDrawable(fast.explorer.web.browser.R.drawable.brightness_dialog_indicator_left_day));
            imageView2.setImageDrawable(this.getResources().getDrawable(fast.explorer.web.browser.R.drawable.brightness_dialog_indicator_right_day));
        }

        // Starts at system brightness when following the system, otherwise at the saved value,
        // which itself defaults to system brightness.
        seekBar.setProgress(this.brightnessBySystem ? BrightnessHelper.getSystemBrightness(this) : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(this)));
        seekBar.setSelected(this.brightnessBySystem);
        checkBox.setChecked(this.brightnessBySystem);
        // Checking follows the system again (-1); unchecking applies the saved value and moves the
        // slider there.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                MainActivity.this.brightnessBySystem = checked;
                int savedBrightness = AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(MainActivity.this));
                BrightnessHelper.setWindowBrightness(MainActivity.this, checked ? -1.0F : (float) savedBrightness);
                seekBar.setProgress(checked ? BrightnessHelper.getSystemBrightness(MainActivity.this) : savedBrightness);
                seekBar.setSelected(checked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Touching the slider clears brightnessBySystem in onStartTrackingTouch, so
                // dragging unchecks the box and applies the raw progress as the window brightness.
                if (!MainActivity.this.brightnessBySystem) {
                    checkBox.setChecked(false);
                }

                MainActivity activity = MainActivity.this;
                float brightness;
                if (MainActivity.this.brightnessBySystem) {
                    brightness = -1.0F;
                } else {
                    brightness = (float) progress;
                }

                BrightnessHelper.setWindowBrightness(activity, brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                MainActivity.this.brightnessBySystem = false;
                seekBar.setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        builder.contentView = this.brightnessDialogView;
        builder.negativeText = this.getString(fast.explorer.web.browser.R.string.cancel);
        builder.positiveText = this.getString(fast.explorer.web.browser.R.string.save);
        // The same content view is themed before the dialog is shown.
        ViewGroup viewGroup = (ViewGroup) builder.contentView;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity activity = MainActivity.this;
                float brightness;
                if (MainActivity.this.brightnessBySystem) {
                    brightness = -1.0F;
                } else {
                    brightness = (float) seekBar.getProgress();
                }

                BrightnessHelper.setWindowBrightness(activity, brightness);
                AppPrefs.getInstance().putInt("prisario_mBrightness", seekBar.getProgress());
                AppPrefs.getInstance().putBoolean("prisario_mBrightnessBySys", MainActivity.this.brightnessBySystem);
                // Cleared before dismiss so the dismiss listener keeps the values just saved.
                MainActivity.this.restoreBrightnessOnDismiss = false;
                dialog.dismiss();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.restoreBrightnessOnDismiss = true;
                dialog.dismiss();
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the stored settings, so an unsaved preview is undone even when the dialog
                // closes by the back key or outside touch.
                if (MainActivity.this.restoreBrightnessOnDismiss) {
                    float brightness;
                    if (AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true)) {
                        brightness = -1.0F;
                    } else {
                        brightness = AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(MainActivity.this));
                    }

                    BrightnessHelper.setWindowBrightness(MainActivity.this, brightness);
                }

                MainActivity.this.brightnessDialogView = null;
            }
        };
        ThemeManager.getInstance().applyTheme(viewGroup);
        DialogHelper.showDialog(this, builder);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /**
     * The count is not used; the navigation bar reads the tab count itself, which is why onResume
     * can pass -1.
     */
    @Override
    public void onTabCountChanged(int count) {
        NavigationBar navigation = this.toolbarManager;
        if (navigation != null) {
            navigation.refreshTabCount();
        }

    }

    /**
     * Restyles every themed view for the current night or day mode; it assumes initViews has
     * already created the helpers and found the views.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        View root = this.rootView;
        int color;
        if (ThemeManager.getInstance().isNightMode()) {
            color = -15262943;
        } else {
            color = -592138;
        }

        root.setBackgroundColor(color);
        this.updateWallpaper();
        this.recoverMenuIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getAccentColor(), 1));
        this.recoverMenuIcon.setAlpha(0.72F);
        this.updateTitleBarBackground();
        // Hint and text colors switch together with the theme so the address bar stays readable on
        // either background.
        this.urlInput.setHintTextColor(ThemeManager.getInstance().isNightMode() ? -11775396 : -5000269);
        this.urlInput.setTextColor(ThemeManager.getInstance().isNightMode() ? -7829368 : -16777216);
        // Web content is told the new mode as well, not only the native views.
        WebViewController.getInstance().setNightMode(ThemeManager.getInstance().isNightMode());
        this.tabManager.hideHomeLayout();
        this.toolbarManager.applyTint();
        int titleColor = this.getTitleBarColor(WebViewController.getInstance().isHomePage());
        this.titleBar.setBackgroundColor(titleColor);
        this.setStatusBarColor(titleColor);
        this.updateBackgroundColor();
        this.bottomNavigation.updateTextColors();
        this.menuManager.applyBackground();
        BrowserHelper.refreshStatusBarTheme(this);
        Drawable progressDrawable;
        if (ThemeManager.getInstance().isNightMode()) {
            progressDrawable = ResourcesCompat.getDrawable(this.getResources(), fast.explorer.web.browser.R.drawable.brightness_dialog_progress_night_drawable, this.getTheme());
        } else {
            progressDrawable = ResourcesCompat.getDrawable(this.getResources(), fast.explorer.web.browser.R.drawable.brightness_dialog_progress_day_drawable00, this.getTheme());
        }

        this.progressBar.setProgressDrawable(progressDrawable);
        this.flipTopIcon.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? fast.explorer.web.browser.R.drawable.flip_top_bg_night : fast.explorer.web.browser.R.drawable.flip_top_bg_day);
        ViewGroup bannerLayout = this.adBannerLayout;
        if (ThemeManager.getInstance().isNightMode()) {
            color = -15262943;
        } else {
            color = -592138;
        }

        bannerLayout.setBackgroundColor(color);
        this.verticalSeekBar.setThumb(ResourcesCompat.getDrawable(this.getResources(), ThemeManager.getInstance().isNightMode() ? fast.explorer.web.browser.R.drawable.ic_fast_scroller_night : fast.explorer.web.browser.R.drawable.ic_fast_scroller, this.getTheme()));
    }

    /**
     * The detector only observes; every event still reaches the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.gestureEnabled) {
            GestureDetector detector = this.gestureDetector;
            if (detector != null) {
                detector.onTouchEvent(event);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 3002 maps to permission dialog type 1 and 3006 to type 3; a denied location request (3050)
     * refreshes the weather card and offers manual city entry instead; other codes are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        int dialogType;
        switch (requestCode) {
            case 3002:
                dialogType = 1;
                break;
            case 3006:
                dialogType = 3;
                break;
            case 3050:
                this.bottomNavigation.refresh();
                this.showAddCityDialog();
                return;
            default:
                return;
        }

        this.showPermissionDialog(dialogType);
    }

    /**
     * Maps slider progress to a scroll position: content height 2000, scale 1.5, progress 50 of
     * max 100 scrolls to 1500 px; the hide timer restarts on every move.
     */
    @Override
    public void onSeekProgress(VerticalSeekBar bar, int progress) {
        WebView currentView = WebViewController.getInstance().getCurrentView();
        if (currentView != null) {
            currentView.scrollTo(0, (int) (currentView.getContentHeight() * currentView.getScale() * progress / bar.getMax()));
            this.handler.removeMessages(5);
            this.handler.sendEmptyMessageDelayed(5, 1000L);
        }

    }

    /**
     * Starts speech recognition with request 205; when starting it throws, a dialog offers to open
     * the speech app's store page, unless that dialog is already showing.
     */
    public void startVoiceSearch() {
        try {
            Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            speechIntent.putExtra("android.speech.extra.PROMPT", this.getString(fast.explorer.web.browser.R.string.starting_speech));
            this.startActivityForResult(speechIntent, 205);
        } catch (Exception e) {
            Dialog dialog = this.speechDialog;
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
            builder.title = this.getString(fast.explorer.web.browser.R.string.tips);
            builder.message = this.getString(fast.explorer.web.browser.R.string.download_speech);
            builder.negativeText = this.getString(fast.explorer.web.browser.R.string.cancel);
            builder.positiveText = this.getString(fast.explorer.web.browser.R.string.download);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
                    Intent viewIntent = new Intent("android.intent.action.VIEW", uri);

                    MainActivity.this.startActivity(viewIntent);
                }
            };
            builder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };
            this.speechDialog = new DialogHelper(this, builder);
            this.speechDialog.show();
        }

    }

    /**
     * 3002 opens the gallery for a skin image and 3050 refreshes the weather card with the new
     * location permission.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        switch (requestCode) {
            case 3002:
                ImagePicker.pickImage(this, 207);
                break;
            case 3050:
                this.bottomNavigation.refresh();
                break;
            default:
                break;
        }

    }

    public void createSearchTip() {
        this.tipDialogHelper = new MainMenuDialog(this);
    }

    /**
     * Reloads the current tab and stops the spinner after a fixed second, whether or not the page
     * has finished loading.
     */
    @Override
    public void onRefresh() {
        WebViewController.getInstance().reloadCurrent();
        AppHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.swipeRefresh.setRefreshing(false);
            }
        }, 1000L);
    }

    /**
     * Shows the media files the current tab's client has collected and then turns collection off
     * for that client; with none found only a toast appears.
     */
    public void showResourceSniffer() {
        if (WebViewController.getInstance().getCurrentView() != null) {
            CustomWebViewClient client = WebViewController.getInstance().getCurrentView().getCustomWebViewClient();
            List<DownloadFile> files = client.getSniffedFiles();
            if (files != null && files.size() > 0) {
                this.resourceSnifferDialog = new SnifferDialog(this, files);
                this.resourceSnifferDialog.show();
                client.setSnifferEnabled(false);
            } else {
                ToastUtils.showLongToast(this, fast.explorer.web.browser.R.string.resource_sniffer_no_resource);
            }

        }
    }

    /**
     * The title bar stays pinned on the home page and while menuManager is showing; on web pages
     * it may scroll away.
     */
    public void updateSearchBarState() {
        if (WebViewController.getInstance().isHomePage() || this.menuManager.isShowing()) {
            this.hideAppBarScroll();
        } else {
            this.showAppBarScroll();
        }

    }

    /**
     * A backward flip pages the current tab down and a forward flip pages it up.
     */
    @Override
    public void onFlipBack() {
        WebViewController.getInstance().pageDown();
    }

    public void onWallpaperReady() {
    }

    /**
     * Reacts only to user scrolling; a jump of 40 px or more between callbacks shows the seek bar
     * and re-enables pull-to-refresh, which onStateChanged turns off.
     */
    @Override
    public void onScrollChange(WebView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean byUser) {
        if (byUser) {
            if (Math.abs(scrollY - oldScrollY) >= 40) {
                this.verticalSeekBar.setVisibility(View.VISIBLE);
                this.swipeRefresh.setEnabled(true);
            }

            // Example: scrollY 600 with content height 2000 and scale 1.5 gives 0.2, so the seek
            // bar shows 20 of 100.
            float ratio = (float) view.getScrollY() / ((float) view.getContentHeight() * view.getScale());
            this.verticalSeekBar.setProgress((int) (ratio * (float) this.verticalSeekBar.getMax()));
            // The hide timer restarts only while the bar is visible, so small scrolls keep a
            // visible bar up but never show a hidden one.
            if (this.verticalSeekBar.getVisibility() == View.VISIBLE) {
                this.handler.removeMessages(5);
                this.handler.sendEmptyMessageDelayed(5, 1000L);
            }
        }

    }

    @Override
    public void onNightCheck() {
        this.checkNightModeTime();
    }

    @Override
    public void onFlipForward() {
        WebViewController.getInstance().pageUp();
    }

    /**
     * Routes returns from sub-screens by request code; each case catches and ignores its own
     * exceptions so one bad result cannot crash the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                try {
                    // The orientation lock is reapplied whatever the settings screen returned.
                    this.setScreenOrientationStyle(AppPrefs.getInstance().getInt("LockWindowStyle", 0));
                    if (resultCode == -1) {
                        // Only changed preferences reapply web settings, text size, quick flip and
                        // the search engine icon.
                        if (data != null && data.getBooleanExtra("PreferenceChanged", false)) {
                            WebViewController.getInstance().applySettings();
                            this.getTabManager().getToolbar().updateTextSize();
                            if (!WebViewController.getInstance().isHomePage()) {
                                this.quickFlipHelper.show();
                            }

                            SearchEnginePopup.updateIcon(this.searchTypeIcon);
                        }

                        this.bottomNavigation.updateVisibility();
                        if (!AppPrefs.getInstance().getBoolean("prisario_flip_top_on_off", AppConfig.getInstance().getConfig().flipTopEnabled)) {
                            this.updateFlipTopVisibility(8);
                        }

                        int hideMode = AppPrefs.getInstance().getHideToolBarMode();
                        // Every mode except 1, which tracks the app bar offset, gets the
                        // navigation bar back at full title height.
                        if (hideMode != 1) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.navigationBar.getLayoutParams();
                            params.height = this.titleHeight;
                            this.navigationBar.setLayoutParams(params);
                        }

                        if (hideMode == 2) {
                            this.hideAppBarScroll();
                        } else {
                            this.updateSearchBarState();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 202:
                try {
                    // The multi-file callback takes precedence; the single-Uri callback receives
                    // only the data Uri, or null when cancelled.
                    if (this.uriCallback != null || this.fileCallback != null) {
                        Uri uri = null;
                        if (data != null && resultCode == -1) {
                            uri = data.getData();
                        }

                        if (this.fileCallback != null) {
                            this.handleFileChooserResult(requestCode, resultCode, data);
                            break;
                        }

                        if (this.uriCallback != null) {
                            this.uriCallback.onReceiveValue(uri);
                            this.uriCallback = null;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 204:
                try {
                    this.bottomNavigation.refreshIfStale();
                } catch (Exception e) {
                }
                break;
            case 205:
                try {
                    if (resultCode == -1) {
                        List<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                        if (ListUtils.getSize(results) > 0) {
                            this.loadUrl(results.get(0), false);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 206:
                try {
                    if (resultCode == -1) {
                        this.tabManager.getToolbar().loadTopSites();
                    }
                } catch (Exception e) {
                }
                break;
            case 207:
                try {
                    if (data != null) {
                        // An image whose file path cannot be resolved is rejected with a toast.
                        if (TextUtils.isEmpty(ImagePicker.getPath(this, data.getData()))) {
                            ToastUtils.showToast(this, fast.explorer.web.browser.R.string.skin_result_null);
                            this.resetPendingAction();
                            break;
                        }

                        Bundle bundle = new Bundle();
                        // The crop output file is named by the current time under the skin folder
                        // and kept in screenshotPath so result 208 can register it; a folder that
                        // cannot be created aborts the flow.
                        this.screenshotPath = ThemeActivity.SKIN_DIR + System.currentTimeMillis();
                        File file = new File(ThemeActivity.SKIN_DIR);
                        if (!file.exists() && !file.mkdirs()) {
                            this.resetPendingAction();
                            break;
                        }

                        bundle.putParcelable("output", Uri.fromFile(new File(this.screenshotPath)));
                        Intent cropIntent = new Intent(this, CropImageActivity.class);
                        cropIntent.putExtras(bundle);
                        cropIntent.setData(data.getData());
                        this.startActivityForResult(cropIntent, 208);
                        break;
                    }

                    this.resetPendingAction();
                } catch (Exception e) {
                }
                break;
            case 208:
                try {
                    // A successful crop adds the file to the custom skins and makes it the active
                    // skin.
                    if (resultCode == -1) {
                        BrowserDatabase.getInstance().addCustomSkin(this.screenshotPath);
                        ThemeManager.getInstance().setSkin(this.screenshotPath);
                        ThemeManager.getInstance().setSkinType(999);
                    }

                    this.resetPendingAction();
                } catch (Exception e) {
                }
                break;
            case 3003:
                try {
                    // Opens the gallery only if media permission is now granted.
                    if (PermissionDialogs.hasMediaPermission(this, "image")) {
                        ImagePicker.pickImage(this, 207);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

    }

    /**
     * Back closes, in order, the screenshot panel, menuManager, a page's custom view, then goes
     * back in page history; only when none applies does it show the exit ad and quit.
     */
    @Override
    public void onBackPressed() {
        if (this.screenshotLayout.getVisibility() == View.VISIBLE) {
            this.screenshotLayout.setVisibility(View.GONE);
            // Locks against the background share and save tasks so the bitmap is not recycled
            // while one of them is writing it.
            synchronized (this) {
                Bitmap bitmap = this.screenshot;
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.screenshot.recycle();
                }
            }
            return;
        }

        if (this.menuManager.isShowing()) {
            this.hideQuickFlip();
            return;
        }

        if (WebViewController.getInstance().getCurrentView() != null) {
            CustomChromeClient customView = WebViewController.getInstance().getCurrentView().getCustomChromeClient();
            if (customView != null && customView.isCustomViewShown()) {
                customView.hideCustomView();
                return;
            }
        }

        if (!WebViewController.getInstance().isHomePage() && WebViewController.getInstance().canGoBack()) {
            WebViewController.getInstance().goBack();
            return;
        }

        InterstitialAds.showExitAd(this, new Runnable() {
            @Override
            public void run() {
                // After the exit ad, tabs are stopped and privacy data is cleared before the
                // application exits.
                WebViewController.getInstance().onStop();
                BrowserHelper.clearPrivacyDataOnExit(MainActivity.this);
                ((App) AppContext.getInstance().getApplication()).exit();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == fast.explorer.web.browser.R.id.main_icon_mic) {
            this.startVoiceSearch();
        } else if (id == fast.explorer.web.browser.R.id.main_icon_refresh) {
            WebViewController.getInstance().reloadCurrent();
        } else if (id == fast.explorer.web.browser.R.id.main_icon_cancel) {
            WebViewController.getInstance().stopLoading();
        } else if (id == fast.explorer.web.browser.R.id.recover_menu) {
            this.setFullScreen(false);
            ToastUtils.showToast(this, fast.explorer.web.browser.R.string.full_screen_off);
        } else if (id == fast.explorer.web.browser.R.id.select_search_btn) {
            KeyboardUtils.hideKeyboard(this.urlInput, this);
            SearchEnginePopup popup = new SearchEnginePopup(this);
            popup.setIconView(this.searchTypeIcon);
            popup.show(view);
        } else if (id == fast.explorer.web.browser.R.id.flip_top) {
            // Pages up and then scrolls to the origin, so the page lands at the very top before
            // the button is hidden.
            WebViewController.getInstance().pageUp();
            WebViewController.getInstance().scrollToPosition(0, 0);
            this.updateFlipTopVisibility(8);
        } else if (id == fast.explorer.web.browser.R.id.screenshot_close) {
            this.screenshotLayout.setVisibility(View.GONE);
            synchronized (this) {
                Bitmap bitmap = this.screenshot;
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.screenshot.recycle();
                }
            }
        } else if (id == fast.explorer.web.browser.R.id.screenshot_share) {
            // Writes a temporary image off the main thread and shares it; the bitmap is kept so
            // the preview can still be saved afterwards.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainActivity.this) {
                        Bitmap bitmap = MainActivity.this.screenshot;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            File file = BrowserHelper.saveBitmapToImage(MainActivity.this.screenshot, "ScreenshotTemp.jpg", false);
                            if (file != null) {
                                BrowserHelper.shareImage(MainActivity.this, file.getPath());
                            }
                        }
                    }
                }
            });
        } else if (id == fast.explorer.web.browser.R.id.screenshot_save) {
            // Hides the panel at once, then saves under a time-stamped name in the background and
            // recycles the bitmap once it is written.
            this.screenshotLayout.setVisibility(View.GONE);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainActivity.this) {
                        Bitmap bitmap = MainActivity.this.screenshot;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            String fileName = "Screenshot_" + System.currentTimeMillis() + ".jpg";
                            BrowserHelper.saveBitmapToImage(MainActivity.this.screenshot, fileName, true);
                            MainActivity.this.screenshot.recycle();
                        }
                    }
                }
            });
        }

    }

    /**
     * The wallpaper, home layout, sniffer and skin dialogs and container width depend on screen
     * size, so each is refreshed on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.updateWallpaper();
        if (this.tabManager != null) {
            this.tabManager.onConfigurationChanged(configuration);
        }

        if (this.resourceSnifferDialog != null) {
            this.resourceSnifferDialog.onConfigurationChanged(configuration);
        }

        this.updateContainerWidth();
        if (this.imagePermissionDialog != null) {
            this.imagePermissionDialog.onConfigurationChanged(configuration);
        }

    }

    @Override
    protected void onDestroy() {
        // Tabs are torn down first, then listeners and notifications, and the gift listener is
        // removed last before the base class runs.
        WebViewController.getInstance().onDestroy();
        if (this.menuManager != null) {
            this.menuManager.unregisterLayoutListener();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (this.notificationHelper != null) {
            this.notificationHelper.dismiss();
        }

        if (this.bottomNavigation != null) {
            this.bottomNavigation.onPause();
        }

        if (this.tabManager != null) {
            this.tabManager.getToolbar().release();
        }

        GiftManager.getInstance().removeDataChangeListener(this.giftDataListener);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event.WindowRemovedEvent event) {
        this.wallpaper.setVisibility(View.VISIBLE);
        // The brightness dialog is offered only while resumed, in night mode and when the
        // preference still asks for it; removing message 0 first keeps a single pending request.
        if (this.resumed && ThemeManager.getInstance().isNightMode() && AppPrefs.getInstance().shouldShowBrightnessDialog()) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessage(0);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(app.event.DownloadEvent event) {
        DownloadFinishWindow.show(this, event.file, ThemeManager.getInstance().isNightMode()).showView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(app.event.DownloadingEvent event) {
        ToastUtils.showToast(this, fast.explorer.web.browser.R.string.downloading2);
    }

    /**
     * 100 reloads the night schedule, 101 clears the cache, 102 updates the notification, 103
     * resets to a single bundled home tab, 104 and 300 refresh weather, 105 and 1201 load the
     * event's URL in the current or a new tab, 1200 goes back and 1202 sets jump-to-top
     * visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event.AnimationEvent event) {
        int type = event.getType();
        switch (type) {
            case 100:
                this.nightModeScheduled = AppPrefs.getInstance().isAutoNightOnOff();
                this.nightStartMinute = AppPrefs.getInstance().getNightOnTime();
                this.nightEndMinute = AppPrefs.getInstance().getDayOnTime();
                this.checkNightModeTime();
                break;
            case 101:
                WebViewController.getInstance().clearCache();
                break;
            case 102:
                this.updateNotification();
                break;
            case 103:
                WebViewController.getInstance().closeAllTabs();
                WebViewController.getInstance().openTab("file:///android_asset/home/home_page.html", true, false);
                break;
            case 104:
                this.bottomNavigation.refresh();
                break;
            case 105:
                WebViewController.getInstance().loadUrlWithFlag((String) event.getValue(), false);
                break;
            case 300:
                this.bottomNavigation.refreshWeather();
                break;
            case 1200:
                WebViewController.getInstance().goBack();
                break;
            case 1201:
                WebViewController.getInstance().loadUrlWithFlag((String) event.getValue(), true);
                break;
            case 1202:
                this.updateFlipTopVisibility((Integer) event.getValue());
                break;
            case 1203:
                // The page reports its address: the elements of its site's ad mark are hidden.
                String adMark = BrowserDbManager.getInstance().getAdBlockClass(Uri.parse((String) event.getValue()).getHost());
                if (!TextUtils.isEmpty(adMark)) {
                    // JSONObject.quote turns the ad mark into an escaped JavaScript string literal
                    // before it goes into the injected script.
                    WebViewController.getInstance().getCurrentView().runJavascript("javascript:(function(){var e=document.getElementsByClassName("
                            + org.json.JSONObject.quote(adMark) + ");for(var i=0;i<e.length;i++){e[i].style.display='none';}})();");
                }
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(app.event.OpenBackgroundEvent event) {
        this.tabManager.getToolbar().openUrlInBackgroundTab(false, event.url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(app.event.IncognitoOpenCommand event) {
        if (event.url != null) {
            this.tabManager.getToolbar().openUrl(true, event.url);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(app.event.OpenIncognitoTabsEvent event) {
        // The pending URL list is replaced, not appended to, before all of its entries are opened
        // as incognito tabs.
        this.getTabManager().getToolbar().pendingUrls.clear();
        this.getTabManager().getToolbar().pendingUrls.addAll(event.getTabs());
        HomePageDisplay display = this.getTabManager().getToolbar();
        display.openUrls(display.pendingUrls, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(app.event.NewTabOpenCommand event) {
        this.tabManager.getToolbar().openUrl(false, event.url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenTabsEvent event) {
        this.getTabManager().getToolbar().openUrls(event.getUrls(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event.ModeChangedEvent event) {
        this.updateScrollBarMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(event.IncognitoChangeEvent event) {
        // The site icon marks incognito mode, and the system bars are restyled for the new mode.
        this.siteIcon.setVisibility(IncognitoState.getInstance().isIncognito() ? View.VISIBLE : View.GONE);
        this.updateSystemBars();
    }

    /**
     * With quick flip on and index 1, volume up pages up and volume down pages down; the key is
     * consumed only when the page moved and no music plays, otherwise it keeps its volume role.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys flip the current page when quick page flip uses the volume keys
        if (AppPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled) && AppPrefs.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex) == 1) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN || this.isMusicPlaying()) {
                    return super.onKeyDown(keyCode, event);
                }

                if (WebViewController.getInstance().pageDown()) {
                    return true;
                }

                return super.onKeyDown(keyCode, event);
            }

            if (!this.isMusicPlaying() && WebViewController.getInstance().pageUp()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WebViewController.getInstance().onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewController.getInstance().onPause();
        if (this.tabManager != null) {
            this.tabManager.getToolbar().onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        WebViewController.getInstance().onResume();
        if (this.tabManager != null) {
            this.tabManager.getToolbar().onResume();
        }

        SearchEnginePopup.updateIcon(this.searchTypeIcon);
        // -1 is passed because onTabCountChanged ignores the count and just refreshes the display.
        this.onTabCountChanged(-1);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        WebViewController.getInstance().onSaveInstanceState();
    }

    @Override
    protected void onStop() {
        // Tabs are stopped before the base class; clearing resumed blocks the brightness dialog
        // until onResume.
        WebViewController.getInstance().onStop();
        this.resumed = false;
        super.onStop();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /**
     * Restyles the screen after navigation: back/forward buttons, quick flip, title, banner,
     * wallpaper, seek bar, refresh and full-screen state; any exception is swallowed so a callback
     * arriving mid-setup cannot crash.
     */
    @Override
    public void onStateChanged(boolean canGoBack, boolean canGoForward) {
        try {
            if (this.toolbarManager != null) {
                this.toolbarManager.setNavEnabled(canGoBack, canGoForward);
                if (!WebViewController.getInstance().isHomePage()) {
                    this.quickFlipHelper.show();
                } else if (this.quickFlipHelper != null) {
                    this.quickFlipHelper.hide();
                }
            }

            // Home page: transparent title, banner and wallpaper shown, seek bar hidden; in full
            // screen the title input comes back so the user can search.
            if (WebViewController.getInstance() == null || WebViewController.getInstance().isHomePage()) {
                this.titleBar.setBackgroundColor(this.getTitleBarColor(true));
                this.setStatusBarColor(this.getTitleBarColor(true));
                if (this.fullScreen) {
                    this.findViewById(fast.explorer.web.browser.R.id.main_title_input).setVisibility(View.VISIBLE);
                    this.titleBar.setVisibility(View.VISIBLE);
                }

                this.adBannerLayout.setVisibility(View.VISIBLE);
                this.verticalSeekBar.setVisibility(View.GONE);
                this.wallpaper.setVisibility(View.VISIBLE);
            } else {
                this.titleBar.setBackgroundColor(this.getTitleBarColor(false));
                this.setStatusBarColor(this.getTitleBarColor(false));
                if (this.fullScreen) {
                    this.findViewById(fast.explorer.web.browser.R.id.main_title_input).setVisibility(View.GONE);
                    this.titleBar.setVisibility(View.GONE);
                }

                this.adBannerLayout.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the wallpaper's space in the layout while a web
                // page covers it.
                this.wallpaper.setVisibility(View.INVISIBLE);
            }

            BrowserHelper.refreshStatusBarTheme(this);
            this.bottomNavigation.updateVisibility();
            this.updateBackgroundColor();
            // Pull-to-refresh is turned off on every navigation and turned back on by the next
            // large user scroll.
            if (this.swipeRefresh != null) {
                this.swipeRefresh.setEnabled(false);
                this.swipeRefresh.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
            }

            this.updateNavigationVisibility();
            // -1 re-evaluates the jump-to-top button for the new page without forcing a
            // visibility.
            this.updateFlipTopVisibility(-1);
            this.updateTitleBarBackground();
            this.updateFullScreenState();
        } catch (Exception e) {
        }

    }

    /**
     * Scroll flags 5 are SCROLL plus ENTER_ALWAYS, so the title hides as content scrolls up and
     * returns on any downward scroll; hide-toolbar modes above 1 leave the bar pinned.
     */
    public void showAppBarScroll() {
        if (AppPrefs.getInstance().getHideToolBarMode() <= 1) {
            View child = this.appBar.getChildAt(0);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) child.getLayoutParams();
            params.setScrollFlags(5);
            child.setLayoutParams(params);
        }

    }

    public void hideTips() {
    }

    /**
     * Shows and hides menuManager, the FindOnPageBar; back press calls hideQuickFlip while it is
     * showing.
     */
    public void showQuickFlip() {
        if (this.menuManager != null) {
            this.menuManager.show();
        }

    }

    public void hideQuickFlip() {
        if (this.menuManager != null) {
            this.menuManager.hide();
        }

    }

    public HomeToolbar getTabManager() {
        return this.tabManager;
    }
}
