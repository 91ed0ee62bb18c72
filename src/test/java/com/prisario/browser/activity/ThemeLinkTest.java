/*
 * Checks that a VIEW link carrying an extra keyed by the app's package name applies the skin path
 * it names and finishes MainActivity at once. The same link without the extra opens the main
 * screen as usual. The skin applied by the first link is still in place after the second.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPrefs;
import theme.ThemeManager;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ThemeLinkTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void themeLinkAppliesTheSkinItNamesAndClosesAgain() {
        AppContext.getInstance().setAppStarted(true);
        String skin = "/sdcard/themes/sea.jpg";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"))
                .putExtra(RuntimeEnvironment.getApplication().getPackageName(), skin);
        // Only create is run, since the activity is expected to finish in onCreate.
        MainActivity applied = Robolectric.buildActivity(MainActivity.class, link).create().get();
        assertTrue(applied.isFinishing());
        assertEquals(skin, ThemeManager.getInstance().getSkin());
        // The stored skin type becomes 999; the -1 default would show that nothing was written.
        assertEquals(999, AppPrefs.getInstance().getInt("prisario_skin_type", -1));

        // Without the skin it is an ordinary link: the main screen opens.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"))).setup().get();
        assertFalse(opened.isFinishing());
        assertEquals(skin, ThemeManager.getInstance().getSkin());
    }
}
