/*
 * Checks that options changed on the settings screen persist and act on the main screen. Settings
 * is reached the way a user reaches it, from the navigation menu. Its result is handed back to the
 * main screen, which then rearranges its views and page settings. A second, fresh settings screen
 * must show every changed value again. The last test starts under a German locale to see a stored
 * choice of English applied at launch.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.SettingActivity;

import app.find.WebViewController;
import fast.explorer.web.browser.R;
import app.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingOptionsTest {

    /**
     * Opens the row's popup list and clicks its entry at index. The entries are the children of
     * the first child of the popup's content view.
     */
    private static void choose(SettingActivity settings, int row, int index) {
        settings.findViewById(row).performClick();
        ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        list.getChildAt(index).performClick();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void optionsAreShownAgainOnReopeningAndTakeEffectOnTheMainScreen() {
        MainActivity main = MainScreens.openMain();
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        // The menu starts settings for a result. The same intent is used to build the activity, so
        // its result can be delivered back to the main screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        choose(settings, R.id.hide_tool_bar_mode, 2);
        choose(settings, R.id.layout_scroll_bar, 1);
        // The texts shown after the choices are kept, so the fresh screen can be compared with
        // them without knowing the option names.
        String toolbarMode = text(settings, R.id.hide_tool_bar_mode_text);
        String scrollBarSide = text(settings, R.id.text_scroll_bar);
        // Every switch is flipped from whatever it starts at, so the test holds under any
        // defaults. before keeps the starting values.
        int[] switches = {R.id.setting_window_slide, R.id.control_zoom, R.id.flip_top_on_off, R.id.show_weather_information,
                R.id.update_remind_switch, R.id.setting_save_password, R.id.setting_enable_window, R.id.setting_switch_english};
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            before[i] = checked(settings, switches[i]);
            ((CompoundButton) settings.findViewById(switches[i])).setChecked(!before[i]);
        }
        // Finishing sets the result, which receiveResult passes to the main screen as on a return.
        settings.finish();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        // Scroll bar on the left, the title bar pinned, no back-to-top button, the weather card off;
        // saving passwords and new windows turned over in the page.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = main.findViewById(R.id.layout_web_seek_bar);
        assertEquals(0, bar.getLeft());
        // The bar must end before the middle of the content, not merely start at its left edge.
        assertTrue(bar.getRight() < main.findViewById(R.id.content).getWidth() / 2);
        AppBarLayout appBar = main.findViewById(R.id.main_appbar);
        assertEquals(0, ((AppBarLayout.LayoutParams) appBar.getChildAt(0).getLayoutParams()).getScrollFlags());
        assertEquals(View.GONE, main.findViewById(R.id.flip_top).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.home_weather_layout).getVisibility());
        WebSettings page = WebViewController.getInstance().getCurrentView().getSettings();
        // before[5] and before[6] are the save-password and new-window switches, by their places
        // in switches.
        assertEquals(!before[5], page.getSavePassword());
        assertEquals(!before[6], page.supportMultipleWindows());

        // Built without the menu's intent: only the stored values can bring the choices back.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toolbarMode, text(again, R.id.hide_tool_bar_mode_text));
        assertEquals(scrollBarSide, text(again, R.id.text_scroll_bar));
        for (int i = 0; i < switches.length; i++) {
            // The resource entry name labels a failing switch in the assertion message.
            assertEquals(again.getResources().getResourceEntryName(switches[i]), !before[i], checked(again, switches[i]));
        }
        again.findViewById(R.id.notification_search_bar).performClick();
        MainScreens.follow(again, NotificationActivity.class);
    }

    /** On a German phone, English chosen in an earlier run is the language from the start. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void englishChosenBeforeIsTheLanguageAtTheNextStart() {
        // Stored before the main screen is built, so it is in place at startup.
        AppPrefs.getInstance().setSwitchEnglish(true);
        MainActivity main = MainScreens.openMain();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
