/*
 * Places the search shortcut widget on a device without voice search and clicks each slot. The
 * bar, private tab and bookmark slots must start MainActivity with their own actions, while
 * history and downloads open their own screens. click() pops each started intent in turn, so every
 * check sees only the intent its own click produced.
 */
package com.prisario.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;

import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetSearchShortcutTest {

    @Test
    public void eachShortcutOpensItsScreenAndDownloadsStandInForMissingVoiceSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(WidgetSearchShortcut.class, R.layout.widget_search_shortcut);
        // Waits for the bar's click handler, which shows that the widget's update has been
        // applied.
        WidgetTests.awaitUpdate(() -> host.getViewFor(id).findViewById(R.id.widget_search_shortcut_bar_layout).hasOnClickListeners());
        View widget = host.getViewFor(id);

        // The device has no voice search: the download slot shows instead of the microphone.
        assertEquals(View.GONE, widget.findViewById(R.id.widget_search_shortcut_mic_layout).getVisibility());
        // The download slot takes the microphone's place, so both of its visibilities are checked.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_search_shortcut_download_layout).getVisibility());

        // These three slots share MainActivity, so only their action strings tell them apart.
        assertMainAction(app, widget, R.id.widget_search_shortcut_bar_layout, "com.prisario.music.ACTION_SEARCH");
        assertMainAction(app, widget, R.id.widget_search_shortcut_traceless_layout, "com.prisario.music.ACTION_SECRET_TAB_ADD");
        assertMainAction(app, widget, R.id.widget_search_shortcut_bookmark_layout, "com.prisario.music.ACTION_BOOKMARK");
        // History and downloads are told apart by their target activity only.
        assertEquals(HistoryActivity.class.getName(), click(app, widget, R.id.widget_search_shortcut_history_layout).getComponent().getClassName());
        assertEquals(DownloadActivity.class.getName(), click(app, widget, R.id.widget_search_shortcut_download_layout).getComponent().getClassName());
    }

    /**
     * Clicks one slot and checks that the started intent targets MainActivity with the given
     * action.
     */
    private static void assertMainAction(Application app, View widget, int viewId, String action) {
        Intent started = click(app, widget, viewId);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    /**
     * getNextStartedActivity takes the oldest started intent off the queue, so each click must
     * start exactly one activity or later reads go out of step.
     */
    private static Intent click(Application app, View widget, int viewId) {
        widget.findViewById(viewId).performClick();
        // Runs the main looper so the pending intent behind the click is sent before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }
}
