/*
 * Checks the launcher shortcuts the main screen publishes, and a web search that arrives before
 * the app has started. The first test maps the dynamic shortcuts by id, checks their actions and
 * count, then delivers two of them to the running main screen to see which screen each opens. The
 * second sends a web search intent to a cold main screen, follows it through the welcome screen
 * back to the main screen, and checks the URL finally loaded.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SearchActivity;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutsTest {

    @After
    public void tearDown() throws Exception {
        // commit writes synchronously, so the search engine preference set in one test cannot leak
        // into the next.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
        MainScreens.reset();
    }

    @Test
    public void theLauncherShortcutsOpenSearchBookmarksAndTabs() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        // The dynamic shortcuts exist once the main screen has started, so they are read after
        // start().
        List<ShortcutInfo> shortcuts = RuntimeEnvironment.getApplication()
                .getSystemService(ShortcutManager.class).getDynamicShortcuts();
        Map<String, Intent> byId = new HashMap<>();
        for (ShortcutInfo shortcut : shortcuts) {
            // Entries are keyed by shortcut id; a repeated id would overwrite an earlier entry.
            byId.put(shortcut.getId(), shortcut.getIntent());
        }
        assertEquals("com.prisario.music.ACTION_TAB_ADD", byId.get("tab_add").getAction());
        assertEquals("com.prisario.music.ACTION_SECRET_TAB_ADD", byId.get("secret_tab_add").getAction());
        // Exactly four ids: the two checked above, plus search and bookmark, which are used below.
        assertEquals(4, byId.size());

        // newIntent delivers the shortcut's intent to the running main screen, which starts the
        // matching screen.
        main.newIntent(byId.get("search"));
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.newIntent(byId.get("bookmark"));
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A search handed in before the app runs passes the welcome screen with its words. */
    @Test
    public void aWebSearchStartingTheAppReachesTheMainScreen() throws Exception {
        MainScreens.reset();
        // Marks the app as not started so the main screen takes the cold-start path.
        AppContext.getInstance().setAppStarted(false);
        // Stores engine index 5 under this key; the search URL asserted at the end depends on it.
        AppPrefs.getInstance().putInt("prisario_search_engine", 5);
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SearchManager.QUERY, "tea")
                .putExtra("com.android.browser.application_id", "some.other.app");
        // The component is resolved from this package's manifest, so the intent goes to whatever
        // activity handles web searches here.
        search.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(search, 0).activityInfo.getComponentName());
        // Not yet started: the main screen hands the request to the welcome screen and ends.
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, search).create().get();
        Intent toWelcome = shadowOf(cold).getNextStartedActivity();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        // The agree button is clicked only when the welcome layout contains it.
        if (welcome.findViewById(R.id.privacy_agree) != null) {
            welcome.findViewById(R.id.privacy_agree).performClick();
        }
        // Advances the looper clock two seconds so any delayed move to the main screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishes the pending page load so lastLoaded reports the search URL.
        MainScreens.finishPage();
        assertEquals("http://www.baidu.com/s?wd=tea", MainScreens.lastLoaded());
    }
}
