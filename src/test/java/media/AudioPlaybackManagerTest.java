/*
 * Checks that the current tab's page keeps playing when the main screen pauses only if the
 * background-audio preference is on. The app is started as a user would start it: the launch
 * activity first, then the main screen it opens. The page's web view is taken from
 * AudioPlaybackManager and watched through its shadow for onPause.
 */
package media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import app.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackManagerTest {

    @Test
    public void pageInFrontPlaysOnInTheBackgroundOnlyWithTheSwitchOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start as the launcher makes it: the welcome screen, then the main screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Two seconds of looper time let the welcome screen finish and start the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The main screen is built from the intent the welcome screen actually started, carrying
        // any extras that screen added.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView tab = AudioPlaybackManager.getInstance().getCurrentWebView();
        assertNotNull(tab);
        ShadowWebView page = shadowOf(tab);

        // The settings' background-audio switch turned on: the page goes on in the background.
        AppPrefs.getInstance().setBackgroundAudioPlaybackEnabled(true);
        main.pause();
        // The on case comes first so that wasOnPauseCalled reflects only this pause.
        assertFalse(page.wasOnPauseCalled());
        // Resuming before the switch changes gives the second pause a running screen to pause.
        main.resume();

        // Turned off: the page pauses with the screen.
        AppPrefs.getInstance().setBackgroundAudioPlaybackEnabled(false);
        main.pause();
        assertTrue(page.wasOnPauseCalled());
    }
}
