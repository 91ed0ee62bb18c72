/*
 * Checks under Robolectric that a first run in Germany shows the privacy consent on the launcher
 * screen, and that agreeing leads to a main screen showing the seeded shortcut tiles. The launcher
 * activity is found through the package manager rather than named, Agree is tapped, queued
 * main-thread work runs for two simulated seconds, and the activity the consent screen started is
 * built and its view tree searched for text. The default locale is JVM-wide, so it is changed for
 * the run and put back afterwards.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.browser.activity.MainActivity;

import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Read when the test instance is constructed, before the test changes it, so tearDown restores
     * the default that other tests expect.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void consentThenMainScreenWithSeededShortcuts() throws Exception {
        // The consent step is expected under this locale; if no privacy_agree view exists,
        // findViewById returns null and the click below throws.
        Locale.setDefault(Locale.GERMANY);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        welcome.findViewById(R.id.privacy_agree).performClick();
        // idleFor advances the main looper's clock by two seconds, so messages posted with a delay
        // up to that also run; idle() would only run what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Null here means the consent screen started nothing, which assertNotNull reports.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        // The collected list is the failure message, so a missing tile shows what was on screen
        // instead.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Google", "Gmail", "Facebook", "Instagram", "YouTube", "Twitter", "Amazon")));
    }

    /**
     * Pre-order depth-first walk: a TextView's text is added before any children are visited, and
     * views that are neither TextView nor ViewGroup add nothing. Buttons extend TextView, so their
     * labels are collected too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
