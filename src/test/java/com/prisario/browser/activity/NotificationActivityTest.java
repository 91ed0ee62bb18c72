/*
 * Runs the notification settings screen against a local weather server and a main screen with a
 * saved city. The test flips the on-off switch and the type, then builds the posted notification's
 * remote views into real views to read them. tearDown switches the bar off, sets the type back to
 * 0 and stops the server, as preferences kept by AppPrefs would otherwise carry into later tests.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPrefs;
import app.weather.WeatherDatabase;
import fast.explorer.web.browser.R;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Started in the test and stopped in tearDown.
     */
    private WeatherServer server;

    @After
    public void tearDown() {
        AppPrefs.getInstance().putBoolean("prisario_notification_on_off", false);
        AppPrefs.getInstance().putInt("prisario_notification_type", 0);
        WeatherTests.stopServer(server);
    }

    /**
     * Switched on, the bar shows the saved city's weather; the search type swaps the layout;
     * switched off, it goes.
     */
    @Test
    public void switchShowsTheWeatherBarAndTakesItAway() throws Exception {
        server = WeatherTests.startServer();
        MainActivity main = WeatherTests.mainWithSavedCity().get();
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View onOff = settings.findViewById(R.id.notification_on_off);
        // The switch is marked pressed before the click, as a real touch would leave it.
        onOff.setPressed(true);
        onOff.performClick();

        // The bar is the notification with id 1.
        View bar = shown(main, shadowOf(manager).getNotification(1));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.weather).getVisibility());
        assertEquals("Tokyo", ((TextView) bar.findViewById(R.id.city)).getText().toString());
        // The temperature reads the stored tempC value followed by ℃.
        assertEquals(WeatherDatabase.getInstance().getCurrentWeather().getValue("tempC") + "℃",
                ((TextView) bar.findViewById(R.id.temperature)).getText().toString());

        // The search type replaces the layout with one that has a mic button.
        settings.findViewById(R.id.notification_search).performClick();
        assertNotNull(shown(main, shadowOf(manager).getNotification(1)).findViewById(R.id.search_mic));

        onOff.setPressed(true);
        onOff.performClick();
        // Switching off removes notification 1.
        assertNull(shadowOf(manager).getNotification(1));
    }

    /**
     * Applies the notification's RemoteViews with the main screen as context into a throwaway
     * FrameLayout parent, giving views that can be searched by id.
     */
    private static View shown(MainActivity main, Notification notification) {
        return notification.contentView.apply(main, new FrameLayout(main));
    }
}
