/*
 * Robolectric tests of AddCityActivity's city search against the local weather server from
 * WeatherTests. The first test builds MainActivity before the search screen, so the home card
 * exists to show the chosen city's weather. It then searches, lays the result list out so its rows
 * get view holders, clicks the second result and waits for the card. The second test searches a
 * name with no match and checks that the empty hint follows edits and a posted
 * CitySearchErrorEvent.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.greenrobot.eventbus.EventBus;

import app.weather.WeatherDatabase;
import event.CitySearchErrorEvent;
import fast.explorer.web.browser.R;
import util.AppContext;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {
    private WeatherServer server;

    @After
    public void tearDown() {
        WeatherTests.stopServer(server);
    }

    /**
     * With no city known, "new" is searched, New Delhi is chosen from the answer; the screen
     * closes and the home card shows New Delhi's weather.
     */
    @Test
    public void searchedCityIsChosenAndItsWeatherShown() throws Exception {
        server = WeatherTests.startServer();
        AppContext.getInstance().setAppStarted(true);
        // Built first and kept, because its card is read after AddCityActivity closes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        ((EditText) addCity.findViewById(R.id.search_text)).setText("new");
        addCity.findViewById(R.id.search_icon).performClick();
        RecyclerView results = addCity.findViewById(R.id.search_city_list);
        // Waits for the answer before laying out, as the adapter is empty until then.
        WeatherTests.await("the cities found", () -> results.getAdapter().getItemCount() > 0);
        // An exact 480 by 800 measure and layout make the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition would have no holder to return.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        assertEquals(3, results.getAdapter().getItemCount());
        // Position 1 is the second of the three results.
        View delhi = results.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("New Delhi, Delhi (India)", ((TextView) delhi.findViewById(R.id.item_city_text)).getText().toString());

        delhi.performClick();
        // Choosing a city finishes the search screen at once, before the weather arrives.
        assertTrue(addCity.isFinishing());
        TextView temperature = main.findViewById(R.id.home_weather_temperature);
        WeatherTests.await("the weather on the card", () -> temperature.getVisibility() == View.VISIBLE
                && temperature.getText().length() > 0);
        // The saved name is the city part alone, without the region and country shown in the row.
        assertEquals("New Delhi", WeatherDatabase.getInstance().getCity().getCityName());
        assertEquals(WeatherDatabase.getInstance().getCurrentWeather().getValue("tempC") + "\u00b0",
                temperature.getText().toString());
    }

    /**
     * A name the service does not know: the searching dialog goes and the hint shows; an edit hides
     * it; a search error shows it again.
     */
    @Test
    public void noMatchShowsTheHint() throws Exception {
        server = WeatherTests.startServer();
        AppContext.getInstance().setAppStarted(true);
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        EditText search = addCity.findViewById(R.id.search_text);
        search.setText("qqq");
        addCity.findViewById(R.id.search_icon).performClick();
        View hint = addCity.findViewById(R.id.empty_hint);
        // The hint shows once the empty answer arrives, and by then the searching dialog is no
        // longer showing.
        WeatherTests.await("the hint", () -> hint.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) addCity.findViewById(R.id.search_city_list)).getAdapter().getItemCount());
        search.setText("qq");
        // An edit hides the hint straight away, without a new search.
        assertEquals(View.GONE, hint.getVisibility());
        EventBus.getDefault().post(new CitySearchErrorEvent());
        // Checked right after posting, with no wait or looper idle in between.
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
