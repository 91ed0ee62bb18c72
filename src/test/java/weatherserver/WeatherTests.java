package weatherserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.prisario.browser.activity.MainActivity;

import android.view.View;
import android.widget.TextView;

import app.weather.WeatherDatabase;
import app.weather.entity.CityInfo;
import app.weather.text.WeatherUtils;
import app.weather2.WeatherCache;
import fast.explorer.web.browser.R;
import util.AppContext;
import java.util.function.BooleanSupplier;

/**
 * What the weather tests share: the replacement weather server on a free loopback port, set as
 * the app's weather.api.url, and waiting for answers that come back on the main thread.
 */
public final class WeatherTests {
    private WeatherTests() {
    }

    /** Starts the server, with no city or weather saved by an earlier test. */
    public static WeatherServer startServer() throws IOException {
        forgetSavedWeather();
        WeatherServer server = WeatherServer.start(0);
        System.setProperty("weather.api.url", server.apiUrl());
        return server;
    }

    /** Stops the server and drops the saved city and weather, which outlive a test otherwise. */
    public static void stopServer(WeatherServer server) {
        System.clearProperty("weather.api.url");
        forgetSavedWeather();
        if (server != null) {
            server.stop();
        }
    }

    /** Saves Tokyo as the chosen city, as the city search does. */
    public static void saveTokyo() {
        CityInfo city = new CityInfo();
        city.setCityName("Tokyo");
        city.setLatitude("35.685");
        city.setLongitude("139.751");
        city.setKeyCity(WeatherUtils.buildCacheKey(35.685f, 139.751f));
        WeatherDatabase.getInstance().saveCity(city);
    }

    /**
     * A main screen whose card has fetched the weather of a saved city (Tokyo) from the server,
     * without location permission: the resolver falls back to the saved city.
     */
    public static ActivityController<MainActivity> mainWithSavedCity() throws InterruptedException {
        AppContext.getInstance().setAppStarted(true);
        saveTokyo();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView temperature = controller.get().findViewById(R.id.home_weather_temperature);
        await("the weather on the card", () -> temperature.getVisibility() == View.VISIBLE
                && temperature.getText().length() > 0);
        return controller;
    }

    /**
     * The weather tables and cache times are singletons bound to the application of the test that
     * first used them; dropping them binds them to this test's fresh application and storage.
     */
    private static void forgetSavedWeather() {
        try {
            for (Class<?> store : new Class<?>[]{WeatherDatabase.class, WeatherCache.class}) {
                Field instance = store.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
