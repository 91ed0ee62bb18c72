/*
 * Places the search bar widget and waits until its bar has a click handler bound. It then checks
 * the hint text, clicks the bar, and expects MainActivity to start with the search action.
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
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.prisario.browser.activity.MainActivity;

import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetSearchBarTest {

    @Test
    public void placedSearchBarOpensTheSearchOfTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // The host binds the widget and sends its first update to onUpdate.
        int id = host.createWidget(WidgetSearchBar.class, R.layout.widget_search_bar);
        // A bound click listener shows that the update carrying the pending intent has reached the
        // host's view.
        WidgetTests.awaitUpdate(() -> host.getViewFor(id).findViewById(R.id.layout_widget_search_bar).hasOnClickListeners());
        View bar = host.getViewFor(id).findViewById(R.id.layout_widget_search_bar);

        TextView hint = host.getViewFor(id).findViewById(R.id.widget_search_bar_text);
        assertEquals(app.getString(R.string.main_url_hint), hint.getText().toString());
        bar.performClick();
        // The pending intent is sent through the main looper, so the looper is run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.prisario.music.ACTION_SEARCH", started.getAction());
    }
}
