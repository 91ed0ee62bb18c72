/*
 * Robolectric test of the address box. Text typed on MainActivity loads as typed, and words
 * entered in SearchActivity load a search on the engine set in AppPrefs. The Go button finishes
 * the search screen, while the keyboard's Go action leaves it open. tearDown clears the shared
 * preferences after the test.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class AddressBoxTest {

    /** The preferences object outlives the test in AppPrefs: leave it as a fresh install has it. */
    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void typedUrlOpensAsTypedAndWordsSearchWithTheEngine() {
        MainActivity main = MainScreens.openMain();
        // Engine 0 is set after the main screen opens and before any input is resolved.
        AppPrefs.getInstance().putInt("prisario_search_engine", 0);
        MainScreens.go(main, "https://example.com/page");
        assertEquals("https://example.com/page", MainScreens.lastLoaded());

        SearchActivity search = MainScreens.openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).setText("cheap flights");
        search.findViewById(R.id.main_icon_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.google.com/search?q=cheap%20flights", MainScreens.lastLoaded());
        assertTrue(search.isFinishing());

        search = MainScreens.openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.google.com/search?q=cheap%20flights", MainScreens.lastLoaded());
        // Unlike the Go button, the editor action leaves the search screen unfinished.
        assertFalse(search.isFinishing());
    }
}
