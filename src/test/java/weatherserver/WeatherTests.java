package weatherserver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import java.util.function.BooleanSupplier;

/**
 * What the weather tests share: the replacement weather server on a free loopback port, set as
 * the app's weather.api.url, and waiting for answers that come back on the main thread.
 */
public final class WeatherTests {
    private WeatherTests() {
    }

    public static WeatherServer startServer() throws IOException {
        WeatherServer server = WeatherServer.start(0);
        System.setProperty("weather.api.url", server.apiUrl());
        return server;
    }

    /** Stops the server and drops the saved city and weather, which outlive a test otherwise. */
    public static void stopServer(WeatherServer server) {
        System.clearProperty("weather.api.url");
        RuntimeEnvironment.getApplication().deleteDatabase("prisario_weather.db");
        if (server != null) {
            server.stop();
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
