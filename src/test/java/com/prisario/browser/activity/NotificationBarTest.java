/*
 * Checks the weather notification bar from the main screen's side: a weather fetch against a local
 * server updates the bar only while the on-off preference is set, and intents carrying
 * key_search_type act as the bar's buttons. The first test builds a second main screen after
 * switching on, so a fresh fetch can post the bar. tearDown switches the bar off and stops the
 * server so no bar survives into later tests.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.prefs.AppPrefs;
import app.weather.WeatherDatabase;
import app.weather2.WeatherCache;
import fast.explorer.web.browser.R;
import util.AppContext;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class NotificationBarTest {
    private WeatherServer server;

    @After
    public void tearDown() {
        AppPrefs.getInstance().putBoolean("prisario_notification_on_off", false);
        WeatherTests.stopServer(server);
    }

    /** Weather arriving with the bar switched off posts none; switched on, the bar shows it. */
    @Test
    public void arrivingWeatherUpdatesTheBarOnlyWhenOn() throws Exception {
        server = WeatherTests.startServer();
        MainActivity main = WeatherTests.mainWithSavedCity().get();
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        // The switch starts off.
        assertNull(shadowOf(manager).getNotification(1));

        // Switched on in preferences directly, not through the settings screen.
        AppPrefs.getInstance().putBoolean("prisario_notification_on_off", true);
        // A cache time of 0 for the saved city is what makes the new main screen below fetch the
        // weather again.
        WeatherCache.getInstance().putWeatherCacheTime(WeatherDatabase.getInstance().getCity(), 0);
        // Building a second main screen starts that fetch.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The weather arrives asynchronously, so the test polls until notification 1 is posted.
        WeatherTests.await("the bar", () -> shadowOf(manager).getNotification(1) != null);
        TextView temperature = shadowOf(manager).getNotification(1).contentView.apply(main, new FrameLayout(main))
                .findViewById(R.id.temperature);
        assertEquals(WeatherDatabase.getInstance().getCurrentWeather().getValue("tempC") + "℃", temperature.getText().toString());
    }

    /**
     * The bar's buttons open the main screen with key_search_type: text opens the search screen,
     * voice the speech recogniser, weather the card's action (here: asks for the location), hotspot
     * the news page, setting the bar's settings.
     */
    @Test
    public void barButtonsOpenWhatTheyName() {
        // Lets the main screen be built directly, as MainScreens.openMain does.
        AppContext.getInstance().setAppStarted(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Completes the front tab's first page load.
        MainScreens.finishPage();
        // Each newIntent reaches the running screen as a tap on the bar would.
        controller.newIntent(type("text_type"));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.newIntent(type("voice_type"));
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", shadowOf(main).getNextStartedActivity().getAction());
        controller.newIntent(type("weather_type"));
        // The weather button asks for the location permission with this request code.
        assertEquals(3050, shadowOf(main).getLastRequestedPermission().requestCode);
        controller.newIntent(type("hotspot"));
        // Hotspot loads the page in the current tab instead of starting a screen.
        assertEquals("https://news.google.com/", MainScreens.lastLoaded());
        controller.newIntent(type("setting"));
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An intent with only the key_search_type extra, no action or target.
     */
    private static Intent type(String type) {
        return new Intent().putExtra("key_search_type", type);
    }
}
