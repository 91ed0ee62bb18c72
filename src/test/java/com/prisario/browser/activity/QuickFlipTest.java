/*
 * Checks the two quick page flip modes. With index 1 the volume keys turn the page through
 * WebView.pageDown and pageUp, and with index 2 on-screen buttons at the page's left edge turn it
 * instead. The PagingWebView shadow replaces those two WebView methods, records each turn in the
 * static flips list, and refuses pageDown while atEnd is set. Key presses go straight to
 * MainActivity.onKeyDown through key(), whose return value tells whether the page took the key.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickFlipTest.PagingWebView.class)
public class QuickFlipTest {

    /** Robolectric's web view, which also turns pages, as a real one does. */
    @Implements(WebView.class)
    public static class PagingWebView extends ShadowWebView {
        /**
         * The order of turns; the assertions compare its toString, such as "[down, up]".
         */
        static final List<String> flips = new ArrayList<>();
        /** At the page's end there is nothing below to turn to. */
        static boolean atEnd;

        @Implementation
        protected boolean pageUp(boolean top) {
            // ArrayList.add returns true, so pageUp always reports a turn.
            return flips.add("up");
        }

        @Implementation
        protected boolean pageDown(boolean bottom) {
            // When atEnd is set, this returns false and records nothing, because the && stops
            // before add.
            return !atEnd && flips.add("down");
        }
    }

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    private static boolean key(MainActivity main, int code) {
        // True means the activity used the key; false leaves it to the system.
        return main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void volumeKeysOrButtonsTurnThePage() {
        // The preferences are written before the main screen opens.
        AppPrefs.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        AppPrefs.getInstance().putInt("prisario_quick_page_flip_index", 1);
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://example.com/long");
        MainScreens.finishPage();
        assertTrue(key(main, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(key(main, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("[down, up]", PagingWebView.flips.toString());
        // At the page's end volume down is the system's again; it does not turn the page up.
        PagingWebView.atEnd = true;
        // A refused pageDown makes the key fall through, and the unchanged list shows no fallback
        // to pageUp.
        assertFalse(key(main, KeyEvent.KEYCODE_VOLUME_DOWN));
        PagingWebView.atEnd = false;
        assertEquals("[down, up]", PagingWebView.flips.toString());

        // With the on-screen buttons chosen, the volume keys are the system's again.
        AppPrefs.getInstance().putInt("prisario_quick_page_flip_index", 2);
        assertFalse(key(main, KeyEvent.KEYCODE_VOLUME_DOWN));
        MainScreens.go(main, "https://example.com/next");
        MainScreens.finishPage();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.quick_flip_parent)).getChildAt(0);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Mode 2 puts them at the left edge of the page.
        shadowOf(Looper.getMainLooper()).idle();
        // The left edge means the buttons' right side lies left of half the content width.
        assertTrue(buttons.getRight() < main.findViewById(R.id.content).getWidth() / 2);
        // Child 1 turns down and child 0 turns up, which appends "down, up".
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(0).performClick();
        assertEquals("[down, up, down, up]", PagingWebView.flips.toString());
    }
}
