/*
 * Exercises the search screen opened from the main screen: the quick-search buttons, the paste
 * popup on the address box, the quick-key dialog shown above the keyboard, the card for the
 * current page, and voice input. Each test drives real views by id or tag. It reads the outcome
 * through MainScreens.lastLoaded, the shadowed clipboard, started intents or the latest dialog.
 * Preferences are wiped after each test, so a setting changed by one test cannot leak into the
 * next.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SearchActivity;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    private static EditText box(SearchActivity search) {
        return search.findViewById(R.id.main_title_url);
    }

    @Test
    public void quickSearchesOpenTheirSites() {
        MainActivity main = MainScreens.openMain();
        // buttons and urls are parallel arrays: the address expected for the query owl on each
        // button sits at the same index in urls.
        int[] buttons = {R.id.search_image, R.id.search_video, R.id.search_wiki, R.id.search_news, R.id.search_shopping};
        String[] urls = {"https://www.google.com/search?tbm=isch&q=owl", "https://m.youtube.com/results?search_query=owl",
                "https://en.m.wikipedia.org/wiki/owl", "https://www.google.com/search?tbm=nws&q=owl", "http://www.amazon.com/s?k=owl"};
        for (int i = 0; i < buttons.length; i++) {
            // Each round opens a fresh search screen, because every quick search is expected to
            // finish the screen it came from.
            SearchActivity search = MainScreens.openSearch(main);
            box(search).setText("owl");
            search.findViewById(buttons[i]).performClick();
            // Idling the main looper lets the queued load reach the main screen before lastLoaded
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(urls[i], MainScreens.lastLoaded());
            assertTrue(search.isFinishing());
        }
    }

    @Test
    public void pasteFillsTheBoxPasteAndGoOpensAndQuickKeysInsert() {
        MainActivity main = MainScreens.openMain();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "example.org"));
        SearchActivity search = MainScreens.openSearch(main);
        box(search).performClick();
        // Tapping the box while the clipboard holds a clip shows a popup, whose entries are found
        // by their tags.
        PopupWindow paste = shadowOf(search.getApplication()).getLatestPopupWindow();
        paste.getContentView().findViewWithTag("Paste").performClick();
        assertEquals("example.org", box(search).getText().toString());

        // The keyboard covers the lower part of the window: the quick keys show above it.
        View root = search.getWindow().getDecorView();
        // Growing the decor view 800 pixels past its height and dispatching a global layout is how
        // the test makes the screen see an open keyboard.
        root.layout(0, 0, root.getWidth(), root.getHeight() + 800);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        Dialog keys = ShadowDialog.getLatestDialog();
        assertTrue(keys.isShowing());
        box(search).setSelection(0);
        clickText(keys.findViewById(R.id.help_str), "www.");
        clickText(keys.findViewById(R.id.help_str), ".com");
        assertEquals("www..comexample.org", box(search).getText().toString());

        box(search).setText("");
        // The box is emptied and the popup reopened. Paste and go loads the clip itself, and the
        // expected value shows the bare host turned into a full http address with a trailing
        // slash.
        box(search).performClick();
        shadowOf(search.getApplication()).getLatestPopupWindow().getContentView()
                .findViewWithTag("PasteAndGo").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.org/", MainScreens.lastLoaded());
    }

    /**
     * Clicks every view under parent whose text is exactly text. findViewsWithText matches
     * substrings and ignores case, so the exact comparison keeps one key from also hitting a
     * longer key that contains it. Each match is assumed to be a TextView.
     */
    private static void clickText(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((android.widget.TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    @Test
    public void currentPageCardSharesCopiesEditsAndReopens() {
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://example.com/card");
        MainScreens.finishPage();
        SearchActivity search = MainScreens.openSearch(main);
        // The card only shows once the main screen has finished a page.
        assertEquals(View.VISIBLE, search.findViewById(R.id.current_page_info_layout).getVisibility());

        search.findViewById(R.id.current_page_info_share).performClick();
        // The share button starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/card", share.getStringExtra(Intent.EXTRA_TEXT));
        search.findViewById(R.id.current_page_info_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/card", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Edit puts the address into the box instead of loading it.
        search.findViewById(R.id.current_page_info_edit).performClick();
        assertEquals("https://example.com/card", box(search).getText().toString());

        // A second address is loaded and a new search screen opened. Tapping the whole card then
        // loads that current address and closes the screen.
        MainScreens.go(main, "https://example.com/other");
        search = MainScreens.openSearch(main);
        search.findViewById(R.id.current_page_info_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/other", MainScreens.lastLoaded());
        assertTrue(search.isFinishing());
    }

    @Test
    public void voiceSearchAsksTheRecogniserOrTheStore() {
        MainActivity main = MainScreens.openMain();
        main.findViewById(R.id.main_icon_mic).performClick();
        // The mic starts speech recognition for a result, and the test pins the request code it
        // uses.
        ShadowActivity.IntentForResult speech = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(205, speech.requestCode);
        // Only the first recognised phrase is expected to load; the second shows the rest are
        // ignored.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("https://example.com/said", "other")));
        shadowOf(main).receiveResult(speech.intent, Activity.RESULT_OK, heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/said", MainScreens.lastLoaded());

        // The search screen's mic, on a device with no recogniser: the store page of one is offered.
        SearchActivity search = MainScreens.openSearch(main);
        // checkActivities(true) makes starting an intent that no activity resolves throw, as on a
        // device without a recogniser. It is turned off again before the store page is started.
        shadowOf(main.getApplication()).checkActivities(true);
        search.findViewById(R.id.main_icon_mic).performClick();
        shadowOf(main.getApplication()).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox",
                shadowOf(search).getNextStartedActivity().getDataString());
    }
}
