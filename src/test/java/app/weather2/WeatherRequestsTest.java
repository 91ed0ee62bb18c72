/*
 * Robolectric tests of when the app asks the weather service and what it does with a bad answer. A
 * LocateEvent asks again for a saved city's weather only once WeatherCache's time for that city is
 * more than two hours old. A truncated JSON answer saves no weather and leaves the card showing
 * the failure text. The first test counts requests with an OkHttp interceptor added to OkGo's
 * client. The second points the service URL at a local HttpServer that serves the truncated body,
 * and tearDown stops both servers.
 */
package app.weather2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.prisario.browser.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.weather.WeatherDatabase;
import app.weather.entity.CityInfo;
import event.LocateEvent;
import fast.explorer.web.browser.R;
import util.AppContext;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequestsTest {
    private WeatherServer server;
    /**
     * Set only by the malformed-answer test and null otherwise, which tearDown checks before
     * stopping it.
     */
    private HttpServer broken;

    @After
    public void tearDown() {
        WeatherTests.stopServer(server);
        if (broken != null) {
            broken.stop(0);
        }
    }

    /** A locate request asks for the saved city's weather again only once it is over two hours old. */
    @Test
    public void weatherIsAskedAgainOnlyAfterTwoHours() throws Exception {
        server = WeatherTests.startServer();
        ActivityController<MainActivity> main = WeatherTests.mainWithSavedCity();
        List<String> asked = new CopyOnWriteArrayList<>();
        // Rebuilds OkGo's client with an interceptor that records each request path and passes the
        // request on. The CopyOnWriteArrayList lets additions from other threads and the test's
        // final read proceed without conflict.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build());
        CityInfo city = WeatherDatabase.getInstance().getCity();
        // 119 minutes old, still under two hours, so the first event should ask nothing.
        WeatherCache.getInstance().putWeatherCacheTime(city, System.currentTimeMillis() - 119 * 60_000L);
        EventBus.getDefault().post(new LocateEvent());
        // 121 minutes old, past two hours, so the second event asks again.
        long expired = System.currentTimeMillis() - 121 * 60_000L;
        WeatherCache.getInstance().putWeatherCacheTime(city, expired);
        EventBus.getDefault().post(new LocateEvent());
        // The wait ends once the cache time moves past the expired stamp, meaning a fresh answer
        // was saved.
        WeatherTests.await("the weather asked again", () -> WeatherCache.getInstance().getWeatherCacheTime(city) > expired);
        // Exactly one request, to the weather path, shows that the first event asked nothing.
        assertEquals(List.of("/premium/v1/weather.ashx"), asked);
        main.pause().stop().destroy();
    }

    /** An answer that is not the service's JSON saves nothing, and the card offers to try again. */
    @Test
    public void malformedAnswerLeavesTheCardFailed() throws Exception {
        server = WeatherTests.startServer();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The body stops in the middle of an object, so it cannot be parsed as JSON.
            byte[] body = "{\"data\":{\"current_condition\":[{\"temp_C\":".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // Set before MainActivity is built, so the card's request goes to the broken server.
        System.setProperty("weather.api.url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/premium/v1/");
        // A saved city gives the card a place to ask about without locating the device.
        WeatherTests.saveTokyo();
        AppContext.getInstance().setAppStarted(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView phrase = main.get().findViewById(R.id.home_weather_phrase);
        String failed = main.get().getString(R.string.load_weather_failed);
        WeatherTests.await("the failure on the card", () -> failed.contentEquals(phrase.getText()));
        assertEquals(View.VISIBLE, phrase.getVisibility());
        // Nothing is saved from the failed answer.
        assertNull(WeatherDatabase.getInstance().getCurrentWeather());
        main.pause().stop().destroy();
    }
}
