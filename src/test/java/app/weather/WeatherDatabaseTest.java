/*
 * Robolectric tests of WeatherDatabase's storage rules. Saving cities keeps only the last one that
 * has a non-empty key. Saving a forecast list keeps one entry per date, and the later entry for a
 * date wins. The city helper gives every CityInfo the same coordinates, so only key and name vary.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.weather.data.WeatherData;
import app.weather.entity.CityInfo;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static CityInfo city(String key, String name) {
        CityInfo city = new CityInfo();
        city.setKeyCity(key);
        city.setCityName(name);
        city.setLatitude("48.85");
        city.setLongitude("2.35");
        return city;
    }

    @Test
    public void onlyTheLastCityWithAKeyIsKept() {
        WeatherDatabase db = WeatherDatabase.getInstance();
        assertNull(db.getCity());
        db.saveCity(city("paris", "Paris"));
        db.saveCity(city("lyon", "Lyon"));
        // The empty key leaves Lyon in place, so a city without a key does not replace the last
        // one.
        db.saveCity(city("", "Nowhere"));
        assertEquals("lyon", db.getCity().getKeyCity());
        assertEquals("Lyon", db.getCity().getCityName());
    }

    @Test
    public void forecastDaysAreKeptOnePerDate() {
        // The field names filled in for every day.
        String[] keys = {"sunrise", "sunset", "moonrise", "moonset", "maxtempC", "mintempC", "maxtempF", "mintempF",
                "tempC", "tempF", "weatherCode", "windspeedMiles", "windspeedKmph", "winddirDegree", "winddir16Point",
                "precipMM", "humidity", "visibility", "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF", "chanceofrain"};
        WeatherData[] days = new WeatherData[3];
        // The first and third days share a date, and the third is saved last.
        String[] dates = {"2026-12-15", "2026-12-16", "2026-12-15"};
        for (int i = 0; i < days.length; i++) {
            days[i] = new WeatherData();
            days[i].putValue("date", dates[i]);
            for (String key : keys) {
                // Every field holds the day's index, so a value tells which day was kept; 2 means
                // the third.
                days[i].putValue(key, String.valueOf(i));
            }
        }
        WeatherDatabase db = WeatherDatabase.getInstance();
        db.saveWeatherList(Arrays.asList(days));
        // Three days with two distinct dates leave two entries.
        assertEquals(2, db.getWeatherList().size());
        assertEquals("2", db.getWeatherByDate("2026-12-15").getValue("maxtempC"));
    }
}
