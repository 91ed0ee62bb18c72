/*
 * Runs the browser's main screen: it builds the address bar, the tab manager, the bottom bar, the
 * quick-flip controls, the weather and quick panels and the left drawer, then sends clicks, back
 * presses, volume keys, intents, activity results and bus events to them. TabManager reports page
 * changes through onNavigationStateChanged and onTabCountChanged. These re-derive toolbar colour,
 * icon state and panel visibility from whether the current tab is the home page. A MainHandler
 * runs delayed work by message code, such as registering the clock receiver, refreshing the
 * notification and hiding the page-position bar after scrolling. Night mode follows a stored
 * minute range each time the clock receiver fires, and onThemeChanged repaints every themed view.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.webviewlib.CustomChromeClient;
import com.android.webviewlib.CustomWebView;
import incognito.IncognitoState;
import com.android.webviewlib.QuickFlipController;
import com.android.webviewlib.TabManager;
import config.AppConfig;
import com.android.webviewlib.entity.SiteRule;
import com.android.webviewlib.store.WebDataManager;
import app.prefs.AppPrefs;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.browser.activity.controller.BottomBarManager;
import com.prisario.browser.activity.controller.NotificationHelper;
import com.prisario.browser.activity.controller.QuickPanel;
import com.prisario.browser.activity.controller.TabListener;
import com.prisario.browser.activity.controller.WeatherPanel;
import com.prisario.browser.activity.fragment.FirstDrawerFragment;
import com.prisario.browser.activity.fragment.LeftMenuFragment;
import com.prisario.browser.activity.fragment.SearchFragment;
import com.prisario.browser.activity.fragment.SecondDrawerFragment;
import z2.BrightnessHelper;
import com.prisario.browser.util.MainGestureListener;
import com.prisario.browser.util.ThemeUtil;
import com.prisario.browser.view.VerticalSeekBar;
import com.prisario.privacy.PrivacyCallback;
import com.prisario.privacy.PrivacyPolicyHelper;
import util.AppContext;
import com.lb.library.AndroidUtil;
import util.DensityUtils;
import app.util.KeyboardUtils;
import util.DisplayUtils;
import util.ToastUtils;
import util.ViewBackgroundUtils;
import app.dialog3.DialogHelper;

import fast.explorer.web.browser.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import event.AnimationEvent;
import lib.base.app.launch.AppLifecycleHelper;
import lib.base.app.notice.NoticeBar;
import theme.ThemeManager;
import lib.browser.ui.data.SearchHistoryManager;
import lib.browser.ui.home.widget.TabPreview;
import lib.browser.ui.home.widget.UrlInputController;
import lib.browser.ui.menu.MainMenuDialog;
import lib.browser.ui.menu.MenuPanelFragment;
import lib.browser.ui.menu.SearchEnginePopup;
import lib.browser.weather.model.WeatherForecast;
import lib.browser.weather.model.WeatherInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main activity and the single listener for tab callbacks, flip buttons, URL typing, web
 * scrolling, the vertical page bar, drawer events and view clicks, so each of these paths ends in
 * a method of this class.
 */
public class ActivityMain extends ActivityBase implements View.OnClickListener, DrawerLayout.DrawerListener,
        TabManager.Callback, QuickFlipController.Listener, TextWatcher, CustomWebView.OnScrollChangeListener,
        VerticalSeekBar.OnSeekBarChangeExtraListener {
    /**
     * Owns every tab's web view; most methods read isHomePage() from it to choose between the home
     * layout and the web layout, so it must be built (in setupViews) before any of those run.
     */
    private TabManager tabManager;
    private BottomBarManager bottomBarManager;
    private AppCompatImageView micIcon;
    private AppCompatImageView searchIcon;
    public AppCompatImageView cancelIcon;
    public AppCompatImageView refreshIcon;
    public ProgressBar progressBar;
    /**
     * Flip controls placed inside quick_flip_parent; onNavigationStateChanged shows them on web
     * pages and hides them on the home page.
     */
    private QuickFlipController quickFlipController;
    /**
     * A second flip controller built from the activity itself; it receives the back/forward state
     * and is refreshed when tabs change or an incognito tab is rebuilt.
     */
    private QuickFlipController flipController;
    private GestureDetector gestureDetector;
    private ImageView recoverMenuView;
    private ViewGroup bannerLayout;
    public AppCompatImageView searchEngineIcon;
    private View titleView;
    public AppBarLayout appBarLayout;
    /**
     * Callback from the web page's file chooser; onActivityResult answers it for request 202 and
     * then clears it, so each chooser gets exactly one reply.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;
    private View brightnessDialogView;
    /**
     * Working copy of the follow-system-brightness choice while the brightness dialog is open; it
     * reaches the stored preference only when Save is pressed.
     */
    private boolean followSystemBrightness;
    /**
     * True unless Save was pressed, telling the dismiss listener to put back the stored brightness
     * after the live preview.
     */
    private boolean restoreBrightnessOnDismiss;
    private Activity activity;
    private WeatherPanel weatherPanel;
    private QuickPanel quickPanel;
    private CommonDialog speechDialog;
    private AppCompatImageView flipTopView;
    public FrameLayout navigationBar;
    /**
     * Public layout values read by other screen controllers; wallpaperHeight comes from a
     * dimension resource in initViews.
     */
    public int navigationOffset;
    public int wallpaperHeight;
    private DrawerLayout drawerLayout;
    private View wallpaperForeground;
    public View urlBarParent;
    private AutoCompleteTextView urlInput;
    public UrlInputController urlInputController;
    /**
     * Whether the URL box held text after the last edit, so afterTextChanged toggles toolbar
     * scrolling only on an empty/non-empty transition.
     */
    private boolean hasInputText = false;
    /**
     * Full toolbar height in pixels (56dp); the app-bar offset listener subtracts the collapsed
     * amount from it to place the page bar and the navigation bar.
     */
    private int toolbarHeight;
    private boolean autoNightMode;
    /**
     * Night window bounds in minutes since midnight, loaded in initViews and reloaded on bus event
     * 100; start greater than end means the window wraps past midnight.
     */
    private long nightStartMinute;
    private long nightEndMinute;
    /**
     * Cleared in onStop and set in onResume; onThemeChanged queues the brightness prompt only
     * while this is true.
     */
    private boolean isForeground = true;
    private NotificationHelper notificationHelper;
    /**
     * Set when handler message 4 registers the clock receiver, so unregisterTimeReceiver does
     * nothing if that delayed message never ran.
     */
    private boolean timeReceiverRegistered = false;
    private VerticalSeekBar webSeekBar;
    /**
     * Turned off while the drawer is open and back on when the drawer, the search fragment or the
     * menu panel closes; dispatchTouchEvent feeds the gesture detector only while it is true.
     */
    private boolean gestureEnabled = true;
    /**
     * Carries delayed work keyed by message.what; the codes posted in this class are 0 (brightness
     * prompt), 1 and 2 (restore tab mode), 3 (notification), 4 (clock receiver) and 5 (hide page
     * bar).
     */
    public final Handler handler = new MainHandler(this);
    /**
     * Registered for time tick, time change and time zone change, so automatic night mode is
     * re-checked at least once a minute and after any clock change.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNightMode();
        }
    };

    /**
     * Static handler holding the activity weakly, so queued delayed messages do not keep a
     * destroyed activity reachable; a message that arrives after collection is dropped.
     */
    public static class MainHandler extends Handler {
        private final WeakReference<ActivityMain> activityRef;

        MainHandler(ActivityMain activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            final ActivityMain activity = activityRef.get();
            if (activity == null) return;
            try {
                // Each branch returns on its own, and any exception thrown inside is printed and
                // swallowed so a late message cannot crash the main thread.
                switch (message.what) {
                    case 0:
                        activity.showBrightnessDialog();
                        // Turning the prompt preference off here makes the night-mode brightness
                        // prompt a one-time event, because onThemeChanged checks this preference
                        // before posting message 0.
                        AppPrefs.getInstance().setBrightnessPromptEnabled(false);
                        return;
                    case 1:
                        // Restores incognito state for the tab shown at launch; the index is
                        // clamped to the last tab, e.g. a stored index of 5 with 3 tabs picks tab
                        // 2.
                        int size = activity.tabManager.getTabCount();
                        if (size < 0) {
                            return;
                        }
                        CustomWebView currentWebView = activity.tabManager.getWebView(Math.min(activity.tabManager.getCurrentIndex(), size - 1));
                        // Only an incognito tab is rebuilt here; the global incognito flag is set
                        // first so the rebuilt tab picks it up.
                        if (!currentWebView.isIncognito()) {
                            return;
                        }
                        IncognitoState.getInstance().setIncognito(true);
                        activity.tabManager.rebuildTab(currentWebView);
                        activity.flipController.refresh();
                        return;
                    case 2:
                        size = activity.tabManager.getTabCount();
                        if (size < 0) {
                            return;
                        }
                        currentWebView = activity.tabManager.getWebView(Math.min(activity.tabManager.getCurrentIndex(), size - 1));
                        // The inverse case: an incognito tab and the bundled home page are both
                        // left alone, and only an ordinary web page is rebuilt with incognito
                        // turned off.
                        if (currentWebView.isIncognito() || "file:///android_asset/home/home_page.html".equals(currentWebView.getUrl())) {
                            return;
                        }
                        IncognitoState.getInstance().setIncognito(false);
                        activity.tabManager.rebuildTab(currentWebView);
                        activity.flipController.refresh();
                        return;
                    case 3:
                        activity.updateNotification();
                        return;
                    case 4:
                        // Posted five seconds after onCreate; TIME_TICK arrives every minute, so
                        // updateNightMode runs on that cadence from then on.
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_TIME_TICK);
                        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
                        activity.registerReceiver(activity.timeReceiver, intentFilter);
                        activity.timeReceiverRegistered = true;
                        return;
                    case 5:
                        // Posted with a one-second delay by the scroll and seek handlers, which
                        // remove and re-post it on each event, so the bar hides one second after
                        // the last movement.
                        activity.webSeekBar.setVisibility(View.GONE);
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Called from onDestroy when the clear-cookies-on-exit preference is on; the sync manager
     * instance is created before all cookies are removed, and any failure is only printed.
     */
    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the drawer's inner page the first back step: returns true when the first or second
     * drawer page could go back and did, so callers close the whole drawer only when this returns
     * false.
     */
    private boolean closeLeftMenu() {
        // The tag matches the one used when initViews adds the left menu fragment, so this returns
        // null before that fragment exists or after a restore without it.
        LeftMenuFragment leftFragmentMenu = (LeftMenuFragment) g().a("FragmentMenuLeft");
        if (leftFragmentMenu != null) {
            Fragment curFragment = leftFragmentMenu.getCurrentFragment();
            if (curFragment instanceof FirstDrawerFragment) {
                FirstDrawerFragment fragment = (FirstDrawerFragment) curFragment;
                if (fragment.canGoBack()) {
                    fragment.goBack();
                    return true;
                }
            } else if (curFragment instanceof SecondDrawerFragment) {
                SecondDrawerFragment fragment = (SecondDrawerFragment) curFragment;
                if (fragment.canGoBack()) {
                    fragment.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMainPageVisible() {
        // True only when the drawerLayout.e(8388611) check (the same value saved as
        // IS_DRAWER_OPEN) is false and neither the search_view nor the tab_view container holds a
        // fragment; status-bar mode is changed only in that state.
        return !drawerLayout.e(8388611) && g().a(R.id.search_view) == null && g().a(R.id.tab_view) == null;
    }

    /**
     * Handles only the first overlay it finds, in the order drawer, search_view, tab_view,
     * returning after each, so a later overlay stays until the next call.
     */
    private void hideOverlayFragments() {
        if (drawerLayout.e(8388611)) {
            // Lets the drawer's inner page step back before the drawer itself is told to close.
            closeLeftMenu();
            closeDrawer();
            return;
        }
        Fragment searchFragment = g().a(R.id.search_view);
        if (searchFragment != null) {
            FragmentTransaction searchTransaction = g().a();
            searchTransaction.d(searchFragment);
            searchTransaction.a();
            return;
        }
        Fragment tabFragment = g().a(R.id.tab_view);
        if (tabFragment != null) {
            FragmentTransaction tabTransaction = g().a();
            tabTransaction.d(tabFragment);
            tabTransaction.a();
        }
    }

    /**
     * With no tab manager yet or on the home page, the bar uses the day or night drawable; on a
     * web page it gets a rebuilt rounded shape whose colour follows the theme.
     */
    private void updateUrlBarBackground() {
        if (tabManager == null || tabManager.isHomePage()) {
            ViewBackgroundUtils.setBackground(this.urlBarParent, (!ThemeManager.getInstance().isNightMode() ? (getResources().getDrawable(R.drawable.main_title_url_day_bg)) : (getResources().getDrawable(R.drawable.main_title_url_night_bg))));
            return;
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ThemeManager.getInstance().isNightMode() ? getResources().getColor(R.color.search_color) : -1);
        // Corner radius is 10dp converted to pixels, so on a density of 3 the shape gets 30px
        // corners.
        shape.setCornerRadius(DensityUtils.dpToPx(activity, 10.0f));
        ViewBackgroundUtils.setBackground(this.urlBarParent, shape);
    }

    private void updateSearchIcons() {
        // On web pages the mic and search icons are hidden; the refresh and cancel icons are
        // forced hidden only in the home-page branch.
        if (tabManager != null && !tabManager.isHomePage()) {
            this.micIcon.setVisibility(View.GONE);
            this.searchIcon.setVisibility(View.GONE);
        } else {
            this.micIcon.setVisibility(View.VISIBLE);
            this.searchIcon.setVisibility(View.GONE);
            this.refreshIcon.setVisibility(View.GONE);
            this.cancelIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from handler message 3 and bus event 102; the preference defaults to off, so without a
     * stored value the notification is cancelled.
     */
    private void updateNotification() {
        if (AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false)) {
            this.notificationHelper.show();
        } else {
            this.notificationHelper.cancel();
        }
    }

    private void updateWallpaper() {
        String url;
        // The wallpaper URL is the configured base URL plus the name at the current wallpaper
        // index, so that index must lie within names; an empty names array sends an empty URL.
        if (ThemeManager.getInstance().getWallpaperConfig().names.length != 0) {
            url = ThemeManager.getInstance().getWallpaperConfig().baseUrl + ThemeManager.getInstance().getWallpaperConfig().names[ThemeManager.getInstance().getWallpaperIndex()];
        } else {
            url = "";
        }
        // The bundled prisario_wallpaper drawable is both placeholder and error image, so
        // something is shown while loading or when the URL cannot load.
        Glide.with(this).load(url).placeholder(R.drawable.prisario_wallpaper).error(R.drawable.prisario_wallpaper).priority(Priority.HIGH).centerCrop().dontAnimate().into((AppCompatImageView) findViewById(R.id.wallpaper));
    }

    private void showDownloadedNotice() {
        Activity activity = AppContext.getInstance().getTopActivity();
        // No notice is shown when the download screen is already on top and its current page is 1.
        if (!(activity instanceof ActivityDownload) || ((ActivityDownload) activity).getCurrentPage() != 1) {
            String title = getString(R.string.downloaded);
            String message = getString(R.string.click_to_view);
            NoticeBar.make(AppContext.getInstance().getTopActivity(), title, message, new NoticeBar.ClickCallback() {
                @Override
                public void onClick(View view) {
                    Activity lastActivity = AppContext.getInstance().getTopActivity();
                    // On tap, a download screen already on top at page 0 is switched to page 1;
                    // otherwise a new download screen is started with key_show_download set.
                    if (!(lastActivity instanceof ActivityDownload) || ((ActivityDownload) lastActivity).getCurrentPage() != 0) {
                        Intent intent = new Intent(ActivityMain.this, ActivityDownload.class);
                        intent.putExtra("key_show_download", true);
                        ActivityMain.this.startActivity(intent);
                        return;
                    }
                    ((ActivityDownload) lastActivity).showPage(1);
                }
            }).showAtOffset(DensityUtils.dpToPx(this, 200.0f));
        }
    }

    private void updateNightMode() {
        if (autoNightMode) {
            Calendar calendar = Calendar.getInstance();
            // Minutes since midnight; the night range may wrap past midnight.
            long minute = calendar.get(11) * 60L + ((long) calendar.get(12));
            // Wrapping window: with start 1320 (22:00) and end 420 (07:00), minute 1400 or 100
            // turns night on and minute 600 turns it off.
            if (nightStartMinute > nightEndMinute) {
                if (minute < nightEndMinute || minute >= nightStartMinute) {
                    switchNightMode(true);
                } else {
                    switchNightMode(false);
                }
            } else if (nightStartMinute < nightEndMinute) {
                if (minute >= nightStartMinute && minute < nightEndMinute) {
                    switchNightMode(true);
                } else {
                    switchNightMode(false);
                }
            }
        }
    }

    /**
     * Runs once from initViews; every controller is created before the first state calls below,
     * and onThemeChanged comes after all of them because it touches each one.
     */
    private void setupViews(Bundle savedInstanceState) {
        adjustMenuContainerWidth();
        this.bannerLayout = (ViewGroup) findViewById(R.id.main_adv_banner_layout);
        this.urlBarParent = findViewById(R.id.main_title_url_parent);
        this.urlInput = (AutoCompleteTextView) findViewById(R.id.main_title_url);
        this.urlInput.addTextChangedListener(this);
        this.urlInputController = new UrlInputController(this, this.urlInput);
        this.wallpaperForeground = findViewById(R.id.wallpaper_foreground);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int navigationMode = AppPrefs.getInstance().getNavigationMode();
                // In navigation mode 2 the bars stay put; otherwise the visible toolbar height is
                // toolbarHeight minus the collapsed offset, e.g. 168px with offset -60 gives
                // 108px.
                if (navigationMode != 2) {
                    int height = ActivityMain.this.toolbarHeight - Math.abs(verticalOffset);
                    // The page bar's top margin follows the visible toolbar bottom, so it never
                    // sits under the collapsing bar.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ActivityMain.this.webSeekBar.getLayoutParams();
                    lp.topMargin = height;
                    ActivityMain.this.webSeekBar.setLayoutParams(lp);
                    // Only mode 1 also resizes the navigation bar, and only when the height really
                    // changed, avoiding a layout pass on every offset callback.
                    if (navigationMode == 1) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ActivityMain.this.navigationBar.getLayoutParams();
                        if (params.height != height) {
                            params.height = height;
                            ActivityMain.this.navigationBar.setLayoutParams(params);
                        }
                    }
                }
            }
        });
        this.titleView = findViewById(R.id.main_title);
        this.searchEngineIcon = (AppCompatImageView) findViewById(R.id.select_search_btn);
        // Shows the chosen search engine's icon from the start; the same call is repeated after
        // settings change and after the search fragment closes.
        SearchEnginePopup.updateEngineIcon(this.searchEngineIcon);
        this.searchEngineIcon.setOnClickListener(this);
        this.micIcon = (AppCompatImageView) findViewById(R.id.main_icon_mic);
        this.micIcon.setOnClickListener(this);
        this.searchIcon = (AppCompatImageView) findViewById(R.id.main_icon_search);
        this.searchIcon.setOnClickListener(this);
        this.cancelIcon = (AppCompatImageView) findViewById(R.id.main_icon_cancel);
        this.cancelIcon.setOnClickListener(this);
        this.refreshIcon = (AppCompatImageView) findViewById(R.id.main_icon_refresh);
        this.refreshIcon.setOnClickListener(this);
        this.navigationBar = (FrameLayout) findViewById(R.id.layout_navigation_bar);
        this.webSeekBar = (VerticalSeekBar) findViewById(R.id.web_seek_bar);
        this.webSeekBar.setOnSeekBarChangeExtraListener(this);
        ViewGroup homeParent = (ViewGroup) findViewById(R.id.main_home_parent);
        this.bottomBarManager = new BottomBarManager(this, homeParent);
        ViewGroup webParent = (ViewGroup) findViewById(R.id.main_web_parent);
        // One TabListener object is passed for two listener parameters of TabManager.
        TabListener iTabListener = new TabListener(this);
        // The saved state bundle goes to TabManager so tabs can be restored after recreation; this
        // activity is passed both as scroll listener and, next line, as callback.
        this.tabManager = new TabManager(this, webParent, iTabListener, iTabListener, this.bottomBarManager, this, savedInstanceState);
        this.tabManager.setCallback(this);
        this.quickFlipController = new QuickFlipController((ViewGroup) findViewById(R.id.quick_flip_parent));
        this.quickFlipController.setListener(this);
        this.flipController = new QuickFlipController(this);
        this.weatherPanel = new WeatherPanel(this);
        this.quickPanel = new QuickPanel(this);
        this.quickPanel.init();
        this.notificationHelper = new NotificationHelper(this);
        // Pushes the initial tab count and back/forward state through the same callbacks
        // TabManager uses later, so the first layout is derived the same way as later ones.
        onTabCountChanged(this.tabManager.getTabCount());
        onNavigationStateChanged(this.tabManager.canGoBack(), this.tabManager.canGoForward());
        // The toolbar starts pinned; updateScrollFlags or typing in the URL box may enable
        // collapsing later.
        disableToolbarScroll();
        updateStatusBar();
        this.weatherPanel.loadWeather();
        this.weatherPanel.requestUpdate();
        onThemeChanged();
        // Starts with the flip-to-top button hidden, passing 8, the value the code also uses as
        // View.GONE.
        updateFlipTopVisibility(8);
        updateNightMode();
        // Refreshes the notification after five seconds; updateNotificationInfo cancels this
        // message if weather data arrives first.
        this.handler.sendEmptyMessageDelayed(3, 5000);
    }

    /**
     * Handles the launch intent and later ones from onNewIntent; a null intent is ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        boolean z = true;
        String str;
        if (bundle != null) {
            // Requests carrying the application id extra load the query extra, or the intent data
            // when the query is empty; the new_search extra picks a new tab over the current one.
            if (bundle.get("com.android.browser.application_id") != null) {
                str = bundle.getString("query");
                if (TextUtils.isEmpty(str)) {
                    str = intent.getDataString();
                }
                if (tabManager != null) {
                    String s = str;
                    if (!bundle.getBoolean("new_search")) {
                        z = false;
                    }
                    tabManager.loadUrl(s, z);
                    return;
                }
                return;
            }
            // Other extras are routed by key_search_type; an unknown or missing type does nothing.
            String type = bundle.getString("key_search_type");
            if ("text_type".equals(type)) {
                // If the search fragment already exists only its input is refreshed, so repeated
                // requests do not stack fragments.
                SearchFragment searchFragment = (SearchFragment) g().a("FragmentSearch");
                if (searchFragment != null) {
                    searchFragment.refreshInput();
                    return;
                }
                searchFragment = new SearchFragment();
                Bundle bundleSearch = new Bundle();
                bundleSearch.putString("key_search_type", "text_type");
                searchFragment.setArguments(bundleSearch);
                FragmentTransaction searchTransaction = g().a();
                searchTransaction.setCustomAnimations(17432576, 17432577);
                // Added under the FragmentSearch tag, the tag onBackPressed looks up to close it.
                searchTransaction.b(R.id.search_view, searchFragment, "FragmentSearch");
                searchTransaction.a();
                return;
            } else if ("voice_type".equals(type)) {
                // Overlays are cleared before voice search so a recognised result shows on the
                // page.
                hideOverlayFragments();
                startVoiceSearch();
                return;
            } else if ("weather_type".equals(type)) {
                if (this.weatherPanel != null) {
                    this.weatherPanel.showDetails();
                    return;
                }
                return;
            } else if ("hotspot".equals(type)) {
                hideOverlayFragments();
                String url = getTabManager().getCurrentWebView().getUrl();
                // The news page is loaded in the current tab only when the current URL is empty or
                // does not already contain that address.
                if (TextUtils.isEmpty(url) || !url.contains("https://news.google.com/")) {
                    loadUrl("https://news.google.com/", false);
                    return;
                }
                return;
            } else if ("setting".equals(type)) {
                startActivity(new Intent(this, NotificationActivity.class));
                return;
            } else {
                return;
            }
        }
        // Intents without extras open their data string, or the query extra when there is none, in
        // the current tab.
        str = intent.getDataString();
        if (TextUtils.isEmpty(str)) {
            str = intent.getStringExtra("query");
        }
        if (tabManager != null) {
            tabManager.loadUrl(str, false);
        }
    }

    /**
     * Changes the theme only when the requested state differs from the current one, so the
     * once-a-minute night check shows a toast only on a real switch.
     */
    private void switchNightMode(boolean change) {
        int m;
        if (change) {
            if (ThemeManager.getInstance().isNightMode()) return;
            ThemeManager.getInstance().setNightMode(true);
            m = R.string.night_on;
        } else if (ThemeManager.getInstance().isNightMode()) {
            ThemeManager.getInstance().setNightMode(false);
            m = R.string.night_off;
        } else {
            return;
        }
        ToastUtils.showToast(this, m);
    }

    // -1 re-evaluates the button for the current page instead of forcing a visibility.
    private void updateFlipTopVisibility(int visibility) {
        if (this.flipTopView == null) return;
        // An explicit value goes both to the button and to the current web view's own record of
        // it.
        if (visibility != -1) {
            this.flipTopView.setVisibility(visibility);
            if (tabManager != null && tabManager.getCurrentWebView() != null) {
                tabManager.getCurrentWebView().setFlipTopVisibility(visibility);
                return;
            }
            return;
        }
        // For -1 only the home page is acted on: an already hidden button returns early, otherwise
        // it is hidden on the button and the web view; on web pages nothing changes.
        if (tabManager.isHomePage() && this.flipTopView.getVisibility() == 8) return;
        if (tabManager.isHomePage()) {
            this.flipTopView.setVisibility(View.GONE);
            if (tabManager.getCurrentWebView() != null) {
                tabManager.getCurrentWebView().setFlipTopVisibility(8);
            }
        }
    }

    public void hideTabPreview() {
        this.bottomBarManager.getTabPreview().hide();
    }

    /**
     * Swipe gestures are turned off while the drawer is open, and the status bar is set to the
     * non-home mode.
     */
    public void openDrawer() {
        drawerLayout.f(8388611);
        updateStatusBarMode(false);
        setGestureEnabled(false);
    }

    /**
     * Sets the drawer container width from DisplayUtils.getDrawerWidth; it is rerun on
     * configuration changes so the width follows rotation.
     */
    public void adjustMenuContainerWidth() {
        View menuContainer = findViewById(R.id.main_menu_container);
        if (menuContainer != null) {
            ViewGroup.LayoutParams menu_container_lp = menuContainer.getLayoutParams();
            menu_container_lp.width = DisplayUtils.getDrawerWidth(this);
            menuContainer.setLayoutParams(menu_container_lp);
        }
    }

    /**
     * Builds a dialog that previews brightness live on this window and keeps it only on Save;
     * cancelling or dismissing any other way restores the stored setting.
     */
    @SuppressLint("InflateParams")
    public void showBrightnessDialog() {
        final CommonDialog.Builder builderPermanent = ThemeUtil.createDialogBuilder(activity);
        builderPermanent.title = getString(R.string.setting_brightness);
        brightnessDialogView = getLayoutInflater().inflate(R.layout.brightness_dialog, null);
        followSystemBrightness = AppPrefs.getInstance().isFollowSystemBrightness();
        // Starts true so every exit except Save reverts the preview.
        restoreBrightnessOnDismiss = true;
        ImageView indicatorLeft = (ImageView) brightnessDialogView.findViewById(R.id.brightness_indicator_left);
        ImageView indicatorRight = (ImageView) brightnessDialogView.findViewById(R.id.brightness_indicator_right);
        final AppCompatSeekBar seekBar = (AppCompatSeekBar) brightnessDialogView.findViewById(R.id.seekbar);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) brightnessDialogView.findViewById(R.id.checkbox);
        if (ThemeManager.getInstance().isNightMode()) {
            indicatorLeft.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
            indicatorRight.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
        } else {
            indicatorLeft.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
            indicatorRight.setImageDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
        }
        // The bar starts at the system level when following the system, else at the stored app
        // level.
        int brightness = followSystemBrightness ? BrightnessHelper.getSystemBrightness(activity) : AppPrefs.getInstance().getBrightness();
        seekBar.setProgress(brightness);
        seekBar.setSelected(followSystemBrightness);
        checkBox.setChecked(followSystemBrightness);
        // Ticking the box applies -1.0f, the value passed whenever the system level is followed,
        // and moves the bar to the system level; unticking reapplies the stored level.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActivityMain.this.followSystemBrightness = isChecked;
                int b = AppPrefs.getInstance().getBrightness();
                BrightnessHelper.setWindowBrightness(ActivityMain.this.activity, isChecked ? -1.0f : (float) b);
                seekBar.setProgress(isChecked ? BrightnessHelper.getSystemBrightness(ActivityMain.this.activity) : b);
                seekBar.setSelected(isChecked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ActivityMain.this.followSystemBrightness = false;
                seekBar.setSelected(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unchecking the box only while not following the system keeps a ticked box from
                // being undone by the progress set in the checkbox listener.
                if (!ActivityMain.this.followSystemBrightness) {
                    checkBox.setChecked(false);
                }
                BrightnessHelper.setWindowBrightness(ActivityMain.this.activity, ActivityMain.this.followSystemBrightness ? -1.0f : (float) progress);
            }
        });
        builderPermanent.contentView = brightnessDialogView;
        builderPermanent.negativeText = getString(R.string.cancel);
        builderPermanent.positiveText = getString(R.string.save);
        ViewGroup contentView = (ViewGroup) builderPermanent.contentView;
        builderPermanent.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Save applies the chosen state, stores both the level and the follow flag, and
                // clears the restore flag so the dismiss listener keeps the new brightness.
                BrightnessHelper.setWindowBrightness(ActivityMain.this.activity, ActivityMain.this.followSystemBrightness ? -1.0f : (float) seekBar.getProgress());
                AppPrefs.getInstance().setBrightness(seekBar.getProgress());
                AppPrefs.getInstance().setFollowSystemBrightness(ActivityMain.this.followSystemBrightness);
                ActivityMain.this.restoreBrightnessOnDismiss = false;
                dialog.dismiss();
            }
        };
        builderPermanent.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityMain.this.restoreBrightnessOnDismiss = true;
                dialog.dismiss();
            }
        };
        builderPermanent.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel, back and outside taps all end here with the restore flag still true,
                // reapplying the stored preferences; the view reference is released in every case.
                if (ActivityMain.this.restoreBrightnessOnDismiss) {
                    BrightnessHelper.setWindowBrightness(ActivityMain.this.activity, AppPrefs.getInstance().isFollowSystemBrightness() ? -1.0f : (float) AppPrefs.getInstance().getBrightness());
                }
                ActivityMain.this.brightnessDialogView = null;
            }
        };
        // The content view is themed before showing so it matches day or night colours.
        ThemeManager.getInstance().applyTheme(contentView);
        CommonDialog.showDialog(activity, builderPermanent);
    }

    /**
     * Starts the system speech recogniser with request 205, whose first match onActivityResult
     * loads as a URL.
     */
    public void startVoiceSearch() {
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.PROMPT", this.activity.getString(R.string.starting_speech));
            startActivityForResult(intent, 205);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.speechDialog != null && this.speechDialog.isShowing()) {
                return;
            }
            CommonDialog.Builder builderPermanent = ThemeUtil.createDialogBuilder(this.activity);
            builderPermanent.title = getString(R.string.tips);
            builderPermanent.message = getString(R.string.download_speech);
            builderPermanent.negativeText = getString(R.string.cancel);
            builderPermanent.positiveText = getString(R.string.download);
            builderPermanent.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
                    Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                    ActivityMain.this.startActivity(marketIntent);
                }
            };
            builderPermanent.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            this.speechDialog = new CommonDialog(this.activity, builderPermanent);
            this.speechDialog.show();
        }
    }

    public void showMenuDialog() {
        new MainMenuDialog(this);
    }

    public void unregisterTimeReceiver() {
        // Only unregisters after message 4 actually registered the receiver, so calling this
        // before that delay or twice is harmless.
        if (this.timeReceiverRegistered && this.timeReceiver != null) {
            unregisterReceiver(this.timeReceiver);
            this.timeReceiverRegistered = false;
        }
    }

    public void updateScrollFlags() {
        // The toolbar may collapse only on a web page with the quick panel closed.
        if (this.tabManager == null || this.tabManager.isHomePage() || this.quickPanel.isShowing()) {
            disableToolbarScroll();
        } else {
            enableToolbarScroll();
        }
    }

    @Override
    public void onFlipDown() {
        this.tabManager.pageDown();
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Kept as a separate reference so inner listeners can pass the activity to helpers.
        this.activity = this;
        this.wallpaperHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_height);
        this.toolbarHeight = DensityUtils.dp2px(this, 56.0f);
        // The night window is read before setupViews, which calls updateNightMode with these
        // values.
        this.autoNightMode = AppPrefs.getInstance().isAutoNightMode();
        this.nightStartMinute = AppPrefs.getInstance().getNightStartTime();
        this.nightEndMinute = AppPrefs.getInstance().getNightEndTime();
        // The privacy agreement and app-start work run only on a fresh launch; disagreeing ends
        // the activity, agreeing runs the same start routine as the already-agreed path.
        if (savedInstanceState == null) {
            if (PrivacyPolicyHelper.needsAgreement(this)) {
                PrivacyPolicyHelper.showAgreement(this, new PrivacyCallback() {
                    @Override
                    public void onDisagree() {
                        AndroidUtil.end(ActivityMain.this);
                    }

                    @Override
                    public void onAgree() {
                        AppLifecycleHelper.onAppStart(ActivityMain.this);
                    }
                });
            } else {
                AppLifecycleHelper.onAppStart(this);
            }
        }
        this.drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        this.drawerLayout.setDrawerLockMode(1);
        this.drawerLayout.a(this);
        this.recoverMenuView = (ImageView) findViewById(R.id.recover_menu);
        this.recoverMenuView.setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        this.flipTopView = (AppCompatImageView) findViewById(R.id.flip_top);
        this.flipTopView.setOnClickListener(this);
        setupViews(savedInstanceState);
        // On a fresh launch the launch intent is handled and the left menu fragment is added; on
        // recreation the drawer is reopened if it was open, posted so it runs after layout.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            FragmentTransaction fragmentTransaction = g().a();
            fragmentTransaction.b(R.id.main_menu_container, new LeftMenuFragment(), "FragmentMenuLeft");
            fragmentTransaction.a();
        } else if (savedInstanceState.getBoolean("IS_DRAWER_OPEN")) {
            this.drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    ActivityMain.this.openDrawer();
                }
            });
        }
        this.gestureDetector = new GestureDetector(this, new MainGestureListener(this));
        // Tab-mode restore runs one second after launch, and the incognito-restore preference is
        // checked first, so when both are on only message 1 is posted.
        if (AppPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", AppConfig.getInstance().getConfig().restoreNoTraceWeb)) {
            Message message = this.handler.obtainMessage();
            message.what = 1;
            this.handler.sendMessageDelayed(message, 1000);
        } else if (AppPrefs.getInstance().getBoolean("prisario_restore_trace_web", AppConfig.getInstance().getConfig().restoreTraceWeb)) {
            Message message = this.handler.obtainMessage();
            message.what = 2;
            this.handler.sendMessageDelayed(message, 1000);
        }
    }

    public void setFileChooserCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    @Override
    public void onScrollChanged(WebView webView, int l, int t, int oldll, int oldt, boolean changeManual) {
        // Only scrolls flagged as manual move the page bar, and a jump of at least 40px makes it
        // visible.
        if (changeManual) {
            if (Math.abs(t - oldt) >= 40) {
                this.webSeekBar.setVisibility(View.VISIBLE);
            }
            int i = webView.getScrollY();
            // The fraction scrolled is scrollY over the scaled content height, e.g. scrollY 500
            // with content 1000 at scale 2 gives 0.25, or progress 25 when max is 100.
            float persent = ((float) i) / (((float) webView.getContentHeight()) * webView.getScale());
            this.webSeekBar.setProgress((int) (persent * ((float) this.webSeekBar.getMax())));
            // While the bar is shown each scroll pushes its hide back to one second later.
            if (this.webSeekBar.getVisibility() == View.VISIBLE) {
                this.handler.removeMessages(5);
                this.handler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }

    public void updateNotificationInfo(WeatherInfo controls, WeatherForecast remoteViews) {
        // Fresh weather data replaces the delayed startup refresh, so pending message 3 is dropped
        // first.
        this.handler.removeMessages(3);
        if (AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false)) {
            this.notificationHelper.update(controls, remoteViews);
        } else {
            this.notificationHelper.cancel();
        }
    }

    @Override
    public void onSeekBarProgress(VerticalSeekBar seekBar, int progress) {
        if (this.tabManager == null) return;
        WebView webView = this.tabManager.getCurrentWebView();
        if (webView == null) return;
        // The inverse of the scroll mapping: progress 25 of max 100 on content 1000 at scale 2
        // scrolls to y 500; hiding is rescheduled as in onScrollChanged.
        webView.scrollTo(0, (int) (webView.getContentHeight() * webView.getScale() * progress / seekBar.getMax()));
        this.handler.removeMessages(5);
        this.handler.sendEmptyMessageDelayed(5, 1000);
    }

    public void loadUrl(String url, boolean isNewTab) {
        this.tabManager.loadUrl(url, isNewTab);
    }

    @Override
    public void onNavigationStateChanged(boolean canGoBack, boolean canGoForward) {
        try {
            if (this.flipController != null) {
                this.flipController.update(canGoBack, canGoForward);
                if (!this.tabManager.isHomePage()) {
                    this.quickFlipController.show();
                } else if (this.quickFlipController != null) {
                    this.quickFlipController.hide();
                }
            }
            // The home page gets a transparent toolbar and status bar (colour 0), the banner and
            // weather panel, and no page bar; web pages get the themed colour and lose the banner
            // and weather panel.
            if (this.tabManager == null || this.tabManager.isHomePage()) {
                this.titleView.setBackgroundColor(getToolbarColor(true));
                applyStatusBarColor(getToolbarColor(true));
                if (isMainPageVisible()) {
                    updateStatusBarMode(true);
                }
                // A visible recover button means the title was hidden for full screen; the title
                // input is shown again on the home page and kept hidden on web pages.
                if (this.recoverMenuView.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.main_title_input).setVisibility(View.VISIBLE);
                    this.titleView.setVisibility(View.VISIBLE);
                }
                this.bannerLayout.setVisibility(View.VISIBLE);
                this.weatherPanel.setVisibility(View.VISIBLE);
                this.webSeekBar.setVisibility(View.GONE);
            } else {
                this.titleView.setBackgroundColor(getToolbarColor(false));
                applyStatusBarColor(getToolbarColor(false));
                if (isMainPageVisible()) {
                    updateStatusBarMode(false);
                }
                if (this.recoverMenuView.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.main_title_input).setVisibility(View.GONE);
                    this.titleView.setVisibility(View.GONE);
                }
                this.bannerLayout.setVisibility(View.GONE);
                this.weatherPanel.setVisibility(View.GONE);
            }
            // Icons, flip-to-top state (with -1) and URL bar background are refreshed last, after
            // the home/web branch; exceptions in any step are printed and ignored.
            updateSearchIcons();
            updateFlipTopVisibility(-1);
            updateUrlBarBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean bFull = false;
        if (TextUtils.isEmpty(s)) {
            if (this.hasInputText) {
                disableToolbarScroll();
            }
        } else {
            bFull = true;
            if (!this.hasInputText) {
                enableToolbarScroll();
            }
        }
        this.hasInputText = bFull;
    }

    /**
     * Returns 0, a fully transparent colour, for the home page; otherwise the same night or day
     * colour used for the root and banner backgrounds.
     */
    public int getToolbarColor(boolean blank) {
        if (blank) {
            return 0;
        }
        return ThemeManager.getInstance().isNightMode() ? -15262943 : -592138;
    }

    @Override
    public void onTabCountChanged(int count) {
        if (this.flipController != null) {
            this.flipController.refresh();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Repaints every themed view and controller from ThemeManager's night flag; the toolbar,
     * status bar colour and status-bar mode also depend on whether the current tab is the home
     * page.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        this.rootLayout.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? -15262943 : -592138);
        updateWallpaper();
        this.recoverMenuView.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_recover_menu_night : R.drawable.ic_recover_menu);
        updateUrlBarBackground();
        this.urlInput.setHintTextColor(-5000269);
        this.urlInput.setTextColor(ThemeManager.getInstance().isNightMode() ? -7829368 : -16777216);
        this.tabManager.setNightMode(ThemeManager.getInstance().isNightMode());
        this.bottomBarManager.onThemeChanged();
        this.flipController.onThemeChanged();
        int toolbarColor = getToolbarColor(this.tabManager.isHomePage());
        this.titleView.setBackgroundColor(toolbarColor);
        applyStatusBarColor(toolbarColor);
        this.wallpaperForeground.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? -2145969375 : 0);
        this.weatherPanel.onThemeChanged();
        this.quickPanel.onThemeChanged();
        updateStatusBarMode(this.tabManager.isHomePage());
        // The brightness prompt is queued only in the foreground, in night mode, with the prompt
        // preference on; message 0 turns that preference off, so it appears once.
        if (this.isForeground && ThemeManager.getInstance().isNightMode() && AppPrefs.getInstance().isBrightnessPromptEnabled()) {
            Message message = new Message();
            message.what = 0;
            this.handler.sendMessage(message);
        }
        this.progressBar.setProgressDrawable(getResources().getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.brightness_dialog_progress_night_drawable : R.drawable.brightness_dialog_progress_day_drawable00));
        this.flipTopView.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.flip_top_bg_night : R.drawable.flip_top_bg_day);
        this.bannerLayout.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? -15262943 : -592138);
        this.webSeekBar.setThumb(getResources().getDrawable(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_fast_scroller_night : R.drawable.ic_fast_scroller));
    }

    @Override
    public void onDrawerStateChanged(int state) {
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.gestureEnabled && this.gestureDetector != null) this.gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onFlipUp() {
        this.tabManager.pageUp();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 reloads settings after a successful return, updating tabs, the search engine
        // icon, the flip-to-top button, the navigation bar height and toolbar scrolling.
        if (requestCode == 200) {
            if (resultCode == -1) {
                try {
                    if (data != null && data.getBooleanExtra("PreferenceChanged", false)) {
                        this.tabManager.onPreferencesChanged();
                        if (!this.tabManager.isHomePage()) {
                            this.quickFlipController.show();
                        }
                        SearchEnginePopup.updateEngineIcon(this.searchEngineIcon);
                    }
                    if (!AppPrefs.getInstance().getBoolean("prisario_flip_top_on_off", AppConfig.getInstance().getConfig().flipTopEnabled)) {
                        updateFlipTopVisibility(8);
                    }
                    int naviMode = AppPrefs.getInstance().getNavigationMode();
                    // Only navigation mode 1 shrinks the navigation bar in the offset listener, so
                    // other modes reset it to the full toolbar height.
                    if (naviMode != 1) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.navigationBar.getLayoutParams();
                        lp.height = this.toolbarHeight;
                        this.navigationBar.setLayoutParams(lp);
                    }
                    if (naviMode == 2) {
                        disableToolbarScroll();
                    } else {
                        updateScrollFlags();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        try {
            // Request 201 loads the scanned URL from KEY_RESULT in the current tab; a cancelled
            // scan, missing data or missing URL does nothing.
            if (requestCode == 201) {
                if (resultCode != -1 || data == null) return;
                String url = data.getStringExtra("KEY_RESULT");
                if (url == null) return;
                loadUrl(url, false);
            } else if (requestCode == 202) {
                if (resultCode == -1) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (this.filePathCallback == null) return;
                        Uri uri = null;
                        if (data == null) {
                            uri = null;
                        } else {
                            uri = data.getData();
                        }
                        if (uri != null) {
                            this.filePathCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            this.filePathCallback.onReceiveValue(null);
                        }
                        this.filePathCallback = null;
                        return;
                    }
                    if (this.uploadMessage == null) return;
                    Uri result = null;
                    if (data == null) {
                        result = null;
                    } else {
                        result = data.getData();
                    }
                    if (result != null) {
                        this.uploadMessage.onReceiveValue(result);
                    } else {
                        this.uploadMessage.onReceiveValue(null);
                    }
                    this.uploadMessage = null;
                } else if (Build.VERSION.SDK_INT >= 21) {
                    this.filePathCallback.onReceiveValue(null);
                } else {
                    this.uploadMessage.onReceiveValue(null);
                }
            } else if (requestCode == 204) {
                this.weatherPanel.onLocationSettingsResult();
            } else if (requestCode == 205) {
                if (resultCode != -1) return;
                ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (matches.size() > 0) {
                    loadUrl((String) matches.get(0), false);
                }
            } else if (requestCode == 206 && resultCode == -1) {
                this.bottomBarManager.getTabPreview().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling in priority order: quick panel, drawer, search fragment, menu panel,
        // full-screen custom view, home tab preview, web history, and finally app exit.
        Fragment fragment;
        if (this.quickPanel.isShowing()) {
            hideQuickPanel();
        } else if (this.drawerLayout.e(8388611)) {
            // Inside the drawer an inner page steps back first, and the drawer closes only when
            // there is nothing to step back to.
            if (!closeLeftMenu()) {
                closeDrawer();
            }
        } else {
            fragment = g().a("FragmentSearch");
            if (fragment == null || !fragment.isResumed()) {
                fragment = g().a(MenuPanelFragment.class.getSimpleName());
                if (fragment == null || !fragment.isResumed()) {
                    // A full-screen custom view shown by the page is hidden before any navigation
                    // happens.
                    CustomChromeClient f = this.tabManager.getCurrentWebView().getCustomChromeClient().getCustomViewController();
                    if (f == null || !f.isShowing()) {
                        // On the home page an expanded tab preview is collapsed first; on a web
                        // page with history the tab goes back.
                        if (this.tabManager.isHomePage()) {
                            TabPreview tabPreview = this.bottomBarManager.getTabPreview();
                            if (tabPreview.isExpanded()) {
                                tabPreview.collapse();
                                return;
                            }
                        } else if (this.tabManager.canGoBack()) {
                            this.tabManager.goBack();
                            return;
                        }
                        // Exit goes through the lifecycle helper, which is given the step that
                        // saves tabs and then ends the app.
                        AppLifecycleHelper.onAppExit(this, new Runnable() {
                            @Override
                            public void run() {
                                ActivityMain.this.tabManager.saveTabs();
                                ((App) AppContext.getInstance().getApp()).exit();
                            }
                        });
                        return;
                    }
                    f.hide();
                    return;
                }
                ((MenuPanelFragment) fragment).close();
                setGestureEnabled(true);
                return;
            }
            ((SearchFragment) fragment).hideKeyboard();
            FragmentTransaction searchTransaction = g().a();
            searchTransaction.setCustomAnimations(17432576, 17432577);
            searchTransaction.d(fragment);
            searchTransaction.a();
            SearchEnginePopup.updateEngineIcon(this.searchEngineIcon);
            setGestureEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft;
        Fragment fragment;
        switch (v.getId()) {
            case R.id.flip_top:
                // Pages up and then jumps to the very top, hiding the button because it is no
                // longer needed.
                this.tabManager.pageUp();
                this.tabManager.getCurrentWebView().scrollTo(0, 0);
                updateFlipTopVisibility(8);
                return;
            case R.id.main_icon_cancel:
                this.tabManager.stopLoading();
                return;
            case R.id.main_icon_mic:
                startVoiceSearch();
                return;
            case R.id.main_icon_qr_code:
                startActivityForResult(new Intent(this, ActivityQrcode.class), 201);
                return;
            case R.id.main_icon_refresh:
                this.tabManager.reload();
                return;
            case R.id.main_icon_search:
                CustomWebView webView = getTabManager().getCurrentWebView();
                Bundle bundle = new Bundle();
                // The search fragment is seeded with the current URL, or with an empty title when
                // the bundled home page is showing.
                bundle.putString("title", webView.getUrl().equals("file:///android_asset/home/home_page.html") ? "" : webView.getUrl());
                fragment = new SearchFragment();
                fragment.setArguments(bundle);
                ft = g().a();
                ft.setCustomAnimations(17432576, 17432577);
                ft.b(R.id.search_view, fragment, "FragmentSearch");
                ft.a();
                return;
            case R.id.recover_menu:
                // Leaves full screen: restores the title, input and navigation bar, hides this
                // button, stores the preference and clears the window flag before refreshing the
                // status bar.
                findViewById(R.id.main_title_input).setVisibility(View.VISIBLE);
                this.navigationBar.setVisibility(View.VISIBLE);
                this.titleView.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                AppPrefs.getInstance().setFullScreen(false);
                getWindow().clearFlags(1024);
                updateStatusBar();
                return;
            case R.id.select_search_btn:
                // The keyboard is hidden first so the engine popup is not covered.
                KeyboardUtils.hideKeyboard(this.urlInput, this);
                Context context = this;
                SearchEnginePopup searchPopupMenu = new SearchEnginePopup(context);
                searchPopupMenu.setIconView(this.searchEngineIcon);
                searchPopupMenu.show(v);
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWallpaper();
        if (this.bottomBarManager != null) {
            this.bottomBarManager.onConfigurationChanged(newConfig);
        }
        adjustMenuContainerWidth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clock receiver is registered five seconds after creation through message 4; the bus
        // registration here is undone in onDestroy.
        this.handler.sendEmptyMessageDelayed(4, 5000);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Exit-time clearing runs only when tabs exist, each step guarded by its own preference;
        // history clearing covers both web data and search history.
        if (this.tabManager != null) {
            this.tabManager.onDestroy();
            if (AppPrefs.getInstance().isClearTabsOnExit()) this.tabManager.closeAllTabs();
            if (AppPrefs.getInstance().isClearCookiesOnExit()) clearCookies();
            if (AppPrefs.getInstance().isClearHistoryOnExit()) {
                WebDataManager.getInstance().clearAll();
                SearchHistoryManager.getInstance().clearAll();
            }
        }
        if (this.quickPanel != null) this.quickPanel.release();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // Safe to call even if message 4 never ran, because of the registered flag.
        unregisterTimeReceiver();
        if (this.notificationHelper != null) this.notificationHelper.release();
        if (this.weatherPanel != null) this.weatherPanel.release();
        if (this.bottomBarManager != null) this.bottomBarManager.release();
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing the drawer also lets the drawer's inner page step back.
        closeLeftMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        LeftMenuFragment leftFragment = (LeftMenuFragment) g().a("FragmentMenuLeft");
        if (leftFragment != null) {
            leftFragment.onMenuOpened();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AnimationEvent event) {
        switch (event.getType()) {
            case 100:
                // Settings changed: reload the night window and re-check it at once instead of
                // waiting for the next minute tick.
                autoNightMode = AppPrefs.getInstance().isAutoNightMode();
                nightStartMinute = AppPrefs.getInstance().getNightStartTime();
                nightEndMinute = AppPrefs.getInstance().getNightEndTime();
                updateNightMode();
                return;
            case 101:
                this.tabManager.closeAllTabs();
                return;
            case 102:
                updateNotification();
                return;
            case 103:
                this.tabManager.applySettings();
                return;
            case 300:
                weatherPanel.loadWeather();
                return;
            case 1000:
                showDownloadedNotice();
                return;
            case 1200:
                this.tabManager.goBack();
                return;
            case 1201:
                // Opens the event's URL in a new tab, while event 1200 goes back in the current
                // tab.
                this.tabManager.loadUrl((String) event.getValue(), true);
                return;
            case 1202:
                updateFlipTopVisibility(((Integer) event.getValue()).intValue());
                return;
            case 1203:
                // Adds a rule type to the space-separated rule string stored for the current host:
                // stored "ads" plus "popup" saves "ads popup"; a type already contained in the
                // string, even as a substring, is not added.
                String type = (String) event.getValue();
                String loadUrl = this.tabManager.getCurrentWebView().getUrl();
                if (TextUtils.isEmpty(loadUrl) || TextUtils.isEmpty(type)) return;
                try {
                    String host = Uri.parse(loadUrl).getAuthority();
                    String ingore = WebDataManager.getInstance().getSiteRule(host);
                    if (!TextUtils.isEmpty(ingore)) {
                        if (ingore.contains(type)) return;
                        type = ingore + " " + type;
                    }
                    WebDataManager.getInstance().saveSiteRule(new SiteRule(host, type));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFlipByVolume = true;
        // Volume keys flip pages only when quick page flip is on and its mode index is 1.
        if (!AppPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled) || AppPrefs.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex) != 1) {
            isFlipByVolume = false;
        }
        if (isFlipByVolume) {
            // Volume down pages down and volume up pages up, unless music is playing or the page
            // call returns false, in which case the key falls through to normal volume handling.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN || checkVolumeConflict()) {
                    return super.onKeyDown(keyCode, event);
                }
                if (this.tabManager.pageDown()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
            if (!checkVolumeConflict() && this.tabManager.pageUp()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.tabManager.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.tabManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 203 with a first result of 0 counts as granted and lets the weather panel
        // continue.
        if (requestCode == 203 && grantResults.length > 0 && grantResults[0] == 0) {
            this.weatherPanel.onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isForeground = true;
        this.tabManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the drawer check for initViews to reopen the drawer after recreation, and lets
        // TabManager save its own state.
        outState.putBoolean("IS_DRAWER_OPEN", this.drawerLayout.e(8388611));
        this.tabManager.saveState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Tabs are saved on each stop except when finishing, where the back-press exit path saves
        // them instead.
        if (!isFinishing()) {
            this.tabManager.saveTabs();
        }
        this.isForeground = false;
        super.onStop();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void enableToolbarScroll() {
        // Collapsing is allowed only in navigation modes 0 and 1; mode 2 keeps the toolbar fixed.
        if (AppPrefs.getInstance().getNavigationMode() <= 1) {
            View child = this.appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
            lp.setScrollFlags(5);
            child.setLayoutParams(lp);
        }
    }

    public void closeDrawer() {
        drawerLayout.a(8388611);
        // Restores the status-bar mode for the current page and re-enables swipe gestures.
        updateStatusBarMode(this.tabManager.isHomePage());
        setGestureEnabled(true);
    }

    @Override
    public void setActionBarHeight(View root) {
        // Below API 19 no status-bar spacer is needed; otherwise the spacer and the weather
        // panel's top margin equal the status bar height, or 0 in full screen.
        if (Build.VERSION.SDK_INT < 19) {
            this.weatherPanel.setTopMargin(0);
            return;
        }
        View view = root.findViewById(R.id.action_bar_margin_top);
        if (view != null) {
            ViewGroup.LayoutParams size = view.getLayoutParams();
            if (size == null) {
                // A spacer without layout params gets full width and zero height before its height
                // is set.
                size = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
            }
            int i = AppPrefs.getInstance().isFullScreen() ? 0 : DisplayUtils.getStatusBarHeight(this);
            size.height = i;
            this.weatherPanel.setTopMargin(size.height);
            view.setLayoutParams(size);
        }
    }

    public void onSaveState() {
    }

    public void showQuickPanel() {
        if (this.quickPanel != null) this.quickPanel.show();
    }

    public void hideQuickPanel() {
        if (this.quickPanel != null) this.quickPanel.hide();
    }

    public BottomBarManager getBottomBar() {
        return this.bottomBarManager;
    }

    public TabManager getTabManager() {
        return this.tabManager;
    }

    public boolean checkVolumeConflict() {
        // Returns true, with a toast, while music is playing, so volume keys keep controlling
        // volume instead of flipping pages.
        AudioManager am = (AudioManager) getSystemService("audio");
        if (am == null || !am.isMusicActive()) {
            return false;
        }
        ToastUtils.showToast(this, getString(R.string.valume_btn_conflict));
        return true;
    }

    public void disableToolbarScroll() {
        // Clearing the scroll flags pins the toolbar; used on the home page, in navigation mode 2
        // and while the URL box is empty.
        View child = this.appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
        lp.setScrollFlags(0);
        child.setLayoutParams(lp);
    }
}
