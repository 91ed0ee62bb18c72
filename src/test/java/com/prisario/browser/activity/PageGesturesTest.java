/*
 * Checks gestures on the main screen's page: horizontal swipes step through the tab's history once
 * the side-slip preference is on, pull-to-refresh reloads, and scrolling shows a scroll bar beside
 * a top button. Swipes are built from synthetic touch events sent through the activity. Pages are
 * finished by hand so both are in the tab's history. tearDown clears every preference so the swipe
 * setting does not carry into later tests.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class PageGesturesTest {

    @After
    public void tearDown() {
        // commit writes at once, before the next test reads preferences.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    /**
     * Sends down, move and up at y=300 within 20 ms, all sharing down time t, so the screen sees
     * one quick horizontal swipe from fromX to toX.
     */
    private static void fling(Activity main, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipeMovesThroughHistoryPullReloadsAndTheTopButtonScrollsUp() {
        // Set before the main screen is built.
        AppPrefs.getInstance().putBoolean("prisario_side_slip_back_forward", true);
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://a.example/");
        MainScreens.finishPage();
        MainScreens.go(main, "https://b.example/");
        WebView page = MainScreens.finishPage();

        // Left to right (50 to 300) goes back; the reverse goes forward.
        fling(main, 50, 300);
        assertEquals("https://a.example/", page.getUrl());
        fling(main, 300, 50);
        assertEquals("https://b.example/", page.getUrl());

        SwipeRefreshLayout pull = main.findViewById(R.id.swipe_refresh_layout);
        pull.setRefreshing(true);
        // Called directly, as the layout does when pulled.
        main.onRefresh();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner is stopped within a second of the reload.
        assertFalse(pull.isRefreshing());

        // The user scrolls: the scroll bar shows, and goes a second after the last move.
        page.scrollTo(0, 900);
        View bar = main.findViewById(R.id.web_seek_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        View top = main.findViewById(R.id.flip_top);
        // Shown by hand, so the click alone is tested.
        top.setVisibility(View.VISIBLE);
        top.performClick();
        // The click scrolls to the top and hides the button.
        assertEquals(0, page.getScrollY());
        assertEquals(View.GONE, top.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no further scrolling the bar is hidden after a second.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
