/*
 * Checks the unit settings screen and the conversion rules behind it. The first test starts a
 * local weather server with a saved city, opens the weather screen, follows its unit button to
 * UnitSettingActivity, picks Fahrenheit and kPa through the unit dialogs, and checks the
 * still-open weather screen against values computed from the weather database. The second test
 * calls UnitConverter directly. tearDown sets both stored units back to index 0 so the next test
 * starts from them.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.UnitConverter;
import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import app.weather.data.WeatherData;
import fast.explorer.web.browser.R;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingActivityTest {
    private WeatherServer server;

    @After
    public void tearDown() {
        WeatherPrefs.getInstance().putInt("temperature_unit", 0);
        WeatherPrefs.getInstance().putInt("pressure_unit", 0);
        WeatherTests.stopServer(server);
    }

    /**
     * From the weather screen's unit button: Fahrenheit and kPa are chosen, and the open weather
     * screen shows the temperature and pressure in them.
     */
    @Test
    public void chosenUnitsShowOnTheWeatherScreen() throws Exception {
        server = WeatherTests.startServer();
        WeatherTests.mainWithSavedCity();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        TextView temperature = weather.findViewById(R.id.current_weather_temp);
        // The wait ends once the temperature text is non-empty, so the database reads below match
        // what the screen shows.
        WeatherTests.await("the weather screen", () -> temperature.getText().length() > 0);
        weather.findViewById(R.id.unit_setting).performClick();
        Intent opened = shadowOf(weather).getNextStartedActivity();
        assertEquals(UnitSettingActivity.class.getName(), opened.getComponent().getClassName());

        UnitSettingActivity units = Robolectric.buildActivity(UnitSettingActivity.class, opened).setup().get();
        // Index 1 in the temperature dialog and index 2 in the pressure dialog; the labels checked
        // next show which units these are.
        choose(units, R.id.temperature, 1);
        choose(units, R.id.air_pressure, 2);
        assertEquals("℉", ((TextView) units.findViewById(R.id.temperature_unit)).getText().toString());
        assertEquals("kPa", ((TextView) units.findViewById(R.id.air_pressure_unit)).getText().toString());

        WeatherData current = WeatherDatabase.getInstance().getCurrentWeather();
        WeatherData today = WeatherDatabase.getInstance().getWeatherList().get(0);
        // The int cast truncates the Fahrenheit value: 21 ℃ gives 21 × 1.8 + 32 = 69.8, shown as
        // 69.
        int celsius = Integer.parseInt(current.getValue("tempC"));
        assertEquals(String.valueOf((int) (celsius * 1.8f + 32)), temperature.getText().toString());
        // Pressure is stored in mbar and shown as a tenth of it with one decimal: 1013 becomes
        // 101.3kPa.
        assertEquals(String.format("%.1fkPa", Integer.parseInt(today.getValue("pressure")) * 0.1f),
                ((TextView) weather.findViewById(R.id.today_weather_pressure)).getText().toString());
    }

    /** The other units: wind from km/h, pressure from mbar, Fahrenheit cut toward zero; unknown units keep the service's. */
    @Test
    public void conversionRules() {
        // Speeds are read as km/h: 36 ÷ 3.6 = 10.0 m/s, 100 gives 62.0 miles/h, and km/h returns
        // the input as given, without a decimal.
        assertEquals("10.0m/s", UnitConverter.convertSpeed("36", "m/s"));
        assertEquals("62.0miles/h", UnitConverter.convertSpeed("100", "miles/h"));
        assertEquals("36km/h", UnitConverter.convertSpeed("36", "km/h"));
        // Pressures are read as mbar: 1000 is 0.987 atm to three places and 750.0 mmHg, and mbar
        // passes the input through.
        assertEquals("0.987atm", UnitConverter.convertPressure("1000", "atm"));
        assertEquals("750.0mmHg", UnitConverter.convertPressure("1000", "mmHg"));
        assertEquals("1000mbar", UnitConverter.convertPressure("1000", "mbar"));
        // Both values get the unit and are joined by the separator; -1 ℃ is 30.2 ℉, cut toward
        // zero to 30, while 20 ℃ is exactly 68.
        assertEquals("68℉/30℉", UnitConverter.convertTemperatureWithUnit("20", "-1", "/", "℉"));
        assertEquals("20℃/-1℃", UnitConverter.convertTemperatureWithUnit("20", "-1", "/", "℃"));
    }

    /** Taps a unit row, picks the unit at the index in the dialog and confirms. */
    private static void choose(UnitSettingActivity units, int row, int index) {
        units.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog content's first child is a group whose children are the unit rows in order,
        // so the index picks a row directly.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.common_dialog_content)).getChildAt(0);
        rows.getChildAt(index).performClick();
        // The choice applies only after the positive button; idle then runs what that click
        // posted, so the labels read afterwards are updated.
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
