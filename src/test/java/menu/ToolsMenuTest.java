/*
 * Drives the main browser screen through its menu dialogs to check the page tools: the
 * desktop-site toggle, find-on-page and translation. Each test opens the main screen and loads a
 * page through shared screen helpers. The private tool helper then walks the menu dialogs in order
 * and drains the main looper, so posted work finishes before the assertions run. Tear-down clears
 * the shared preferences so that the agent value one test saves does not leak into the next.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class ToolsMenuTest {

    @After
    public void tearDown() {
        // commit writes synchronously, so the cleared state is in place before the next test
        // starts.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    /** Main menu, then its tools item, then one of the tools. */
    private static void tool(MainActivity main, int item) {
        // Each click opens a new dialog, so each lookup takes the latest one. The order is main
        // menu, then tools, then the item, and it cannot change.
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void desktopSiteFindOnPageAndTranslate() {
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://example.com/a?b=c");
        WebView page = MainScreens.finishPage();

        // The first tap stores agent value 1, sets the desktop user agent and reloads the page
        // once. The second tap stores 0.
        tool(main, R.id.agent);
        assertEquals(1, AppPrefs.getInstance().getInt("prisario_web_view_agent", 0));
        assertEquals("Windows NT 6.1", page.getSettings().getUserAgentString());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        tool(main, R.id.agent);
        // The fallback of 1 means the assert passes only if 0 was really stored, not merely
        // absent.
        assertEquals(0, AppPrefs.getInstance().getInt("prisario_web_view_agent", 1));

        tool(main, R.id.find_on_page);
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_on_page_layout).getVisibility());
        ((EditText) main.findViewById(R.id.find_on_page_input)).setText("word");
        // Typing into the input is enough to show the match count; no search button is pressed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_on_page_count).getVisibility());
        // Back closes the find bar instead of leaving the page, so the URL is unchanged.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.find_on_page_layout).getVisibility());
        assertEquals("https://example.com/a?b=c", page.getUrl());

        tool(main, R.id.translate);
        assertEquals("https://translate.google.com/translate?u=https%3A%2F%2Fexample.com%2Fa%3Fb%3Dc&langpair=auto|"
                + Locale.getDefault().getLanguage()
                + "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools", MainScreens.lastLoaded());
    }

    @Test
    public void pageToolsAreOffOnTheHomePage() {
        // No page is loaded, so the main screen shows its home page.
        MainActivity main = MainScreens.openMain();
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools).performClick();
        View tools = ShadowDialog.getLatestDialog().findViewById(R.id.menu_content);
        // Tools that act on a page are disabled while there is no page, but the agent toggle stays
        // usable.
        assertFalse(tools.findViewById(R.id.find_on_page).isEnabled());
        assertFalse(tools.findViewById(R.id.translate).isEnabled());
        assertTrue(tools.findViewById(R.id.agent).isEnabled());
    }
}
