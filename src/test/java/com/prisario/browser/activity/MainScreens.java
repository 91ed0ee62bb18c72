package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.CustomWebView;
import incognito.IncognitoState;
import theme.ThemeManager;
import app.find.WebViewController;
import util.AppContext;
import util.ClickGuard;

import fast.explorer.web.browser.R;

/**
 * Brings the program up as the user does: the launcher screen, consent, then the main screen.
 */
public final class MainScreens {
    private MainScreens() {
    }

    public static ActivityController<MainActivity> start() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The consent shows only where the law asks for it (an EU locale, say).
        if (welcome.findViewById(R.id.privacy_agree) != null) {
            welcome.findViewById(R.id.privacy_agree).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Robolectric gives each test a new application but keeps the classes' static state: drop the
     * databases and preferences the program keeps open, so each test starts as a first run.
     */
    public static void reset() throws Exception {
        for (String[] field : new String[][]{{"app.database2.BrowserDatabase", "instance"},
                {"app.database.BrowserDbManager", "instance"}, {"app.prefs.AppPrefs", "instance"}}) {
            Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Screens of earlier tests still listen for theme changes, and would be rebuilt.
        Field listeners = ThemeManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(ThemeManager.getInstance())).clear();
        IncognitoState.getInstance().setIncognito(false);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The host finishes loading the tab's page (Robolectric's web view loads nothing itself). */
    public static void pageFinished(CustomWebView tab) {
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the activity asked for last, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The main screen as the welcome screen leaves it. */
    public static MainActivity openMain() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        finishPage();
        return main;
    }

    /**
     * The page last asked of the tab in front has loaded, as a real WebView reports it: it joins
     * the tab's history and the page-finished callback comes.
     */
    public static WebView finishPage() {
        WebView view = WebViewController.getInstance().getCurrentView();
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Taps the address box; returns the search screen it opens. */
    public static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.main_title_url).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Types text in the address box and goes. */
    public static void go(MainActivity main, String text) {
        SearchActivity search = openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).setText(text);
        search.findViewById(R.id.main_icon_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Work done off the main thread posts back: idles the main looper until it is done, for up to 30 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the main menu from the bottom bar and taps one of its items; returns the menu. */
    public static Dialog tapMenu(MainActivity main, int item) {
        main.findViewById(R.id.navigation_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** The clock starts again with each test, the last tap's time does not: forget that tap. */
    public static void resetClickGuard() throws Exception {
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000000L);
    }

    /** Taps the main menu's settings item; returns the settings screen it opens for result 200. */
    public static SettingActivity openSettings(MainActivity main) {
        tapMenu(main, R.id.settings);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Leaves the settings screen; the main screen gets what it hands back. */
    public static void closeSettings(MainActivity main, SettingActivity settings) {
        settings.finish();
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
    }

    public static String lastLoaded() {
        return shadowOf(WebViewController.getInstance().getCurrentView()).getLastLoadedUrl();
    }
}
