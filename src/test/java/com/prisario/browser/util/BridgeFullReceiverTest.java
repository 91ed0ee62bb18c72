package com.prisario.browser.util;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowWebView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import media.AudioPlaybackManager;
import pip.FloatWindowSupport;

@RunWith(RobolectricTestRunner.class)
public class BridgeFullReceiverTest {

    @Test
    public void pictureInPictureControlsActOnTheVideoOfTheTabInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startMainScreen(app);
        CustomWebView tab = AudioPlaybackManager.getInstance().getCurrentWebView();
        assertNotNull(tab);
        ShadowWebView page = shadowOf(tab);

        // The window's buttons broadcast their actions to the app, as its RemoteActions do.
        send(app, FloatWindowSupport.ACTION_SEEK_BACK);
        assertTrue(page.getLastEvaluatedJavascript().contains("video.currentTime + seconds"));
        assertTrue(page.getLastEvaluatedJavascript().endsWith("(-15);"));
        send(app, FloatWindowSupport.ACTION_SEEK_FORWARD);
        assertTrue(page.getLastEvaluatedJavascript().endsWith("(15);"));
        send(app, FloatWindowSupport.ACTION_TOGGLE);
        assertTrue(page.getLastEvaluatedJavascript().contains("video.pause()"));
        // The page answers that the video plays now: the window gets its pause button (Robolectric
        // keeps no record of the window's buttons, so this only runs the answer through).
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
    }

    /**
     * The start as the launcher makes it: the welcome screen (no consent asked here), then the
     * main screen.
     */
    static void startMainScreen(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(Application app, String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
