/*
 * Goes from the main screen's menu into settings and on into the quick page flip screen. There it
 * turns the feature on with the left-hand buttons chosen. It then checks both the summary text
 * settings shows and that the flip-up button appears over the page once main gets the settings
 * result. Each activity is built by hand from the intent the previous screen started for a result,
 * and the results are handed back innermost first. tearDown clears the app's preferences, where
 * the choice is kept.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class QuickFlipSettingActivityTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void leftButtonsChosenAreNamedInSettingsAndShownOverThePage() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewController.getInstance().loadUrl("https://example.com/");
        WebView page = WebViewController.getInstance().getCurrentView();
        // Robolectric's web view loads nothing, so the page-finished callback is called by hand;
        // after it the main screen is no longer on its home page.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WebViewController.getInstance().isHomePage());
        main.findViewById(R.id.navigation_menu).performClick();
        // Settings is opened from the menu dialog, which is why the current view must be a loaded
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.setting_quick_page_flip).performClick();
        ShadowActivity.IntentForResult toFlip = shadowOf(settings).getNextStartedActivityForResult();
        QuickFlipSettingActivity flip = Robolectric.buildActivity(QuickFlipSettingActivity.class, toFlip.intent).setup().get();
        View onOff = flip.findViewById(R.id.quick_flip_switch);
        onOff.setPressed(true);
        onOff.performClick();
        flip.findViewById(R.id.quick_left_layout).performClick();
        // The flip screen ends cancelled with no data, yet settings shows the new choice below, so
        // the summary cannot come from result data.
        flip.finish();
        shadowOf(settings).receiveResult(toFlip.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(settings.getString(R.string.setting_quick_left),
                ((TextView) settings.findViewById(R.id.setting_quick_page_flip_text)).getText().toString());
        settings.finish();
        // Settings' own result intent is passed to main as RESULT_OK; the flip buttons must show
        // after this.
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        ArrayList<View> up = new ArrayList<>();
        // Searches by content description equal to the quick_flip_up text; exactly one view must
        // match, and its parent must be visible.
        main.getWindow().getDecorView().findViewsWithText(up, main.getString(R.string.quick_flip_up), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, up.size());
        assertEquals(View.VISIBLE, ((View) up.get(0).getParent()).getVisibility());
    }
}
