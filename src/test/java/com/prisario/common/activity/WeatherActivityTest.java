/*
 * Checks against a local weather server that the home page's weather card opens WeatherActivity
 * for the saved city, and that the screen shows the values held in the weather database: title,
 * current temperature, today's range and pressure, and four forecast rows. It ends on the
 * promotion card, whose click must start a view intent for a store page. Expected values are read
 * from WeatherDatabase after the screen fills in, so the test holds for whatever data the server
 * returned.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.prisario.browser.activity.MainActivity;

import app.weather.WeatherDatabase;
import app.weather.data.WeatherData;
import fast.explorer.web.browser.R;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private WeatherServer server;

    @After
    public void tearDown() {
        WeatherTests.stopServer(server);
    }

    /**
     * Tapping the card with weather saved opens the weather screen: city, current temperature,
     * today's range, pressure and the forecast rows; its promotion card links to the store.
     */
    @Test
    public void cardOpensTheForecastOfTheSavedCity() throws Exception {
        // Stopped in tearDown, which JUnit runs even when an assertion here fails.
        server = WeatherTests.startServer();
        MainActivity main = WeatherTests.mainWithSavedCity().get();
        main.findViewById(R.id.home_weather_detail).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());

        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, opened).setup().get();
        TextView temperature = weather.findViewById(R.id.current_weather_temp);
        // Waits until the temperature is filled in, so the database reads below see the data the
        // screen shows.
        WeatherTests.await("the weather screen", () -> temperature.getText().length() > 0);
        WeatherData current = WeatherDatabase.getInstance().getCurrentWeather();
        WeatherData today = WeatherDatabase.getInstance().getWeatherList().get(0);
        assertEquals("Tokyo", ((Toolbar) weather.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(current.getValue("tempC"), temperature.getText().toString());
        // The range reads maximum then minimum, each in ℃, joined by a slash: 25 and 18 give
        // 25℃/18℃.
        assertEquals(today.getValue("maxtempC") + "℃/" + today.getValue("mintempC") + "℃",
                ((TextView) weather.findViewById(R.id.current_weather_temp_range)).getText().toString());
        // With no unit chosen in this test, the stored pressure is shown as is, followed by mbar.
        assertEquals(today.getValue("pressure") + "mbar",
                ((TextView) weather.findViewById(R.id.today_weather_pressure)).getText().toString());
        // Five days are saved; the list leaves the last one out.
        assertEquals(4, ((RecyclerView) weather.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        weather.findViewById(R.id.gift_item_layout).performClick();
        // Started intents are taken in order; the weather screen's was taken above, so this one is
        // the store's.
        Intent store = shadowOf(weather).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather"), store.getData());
    }
}
