/*
 * Robolectric tests of the home screen's weather card. Each test starts a local weather server
 * through WeatherTests, and tearDown stops it. One test grants fine location, enables GPS and
 * feeds a fix, then waits for the card's temperature and checks what WeatherDatabase saved. It
 * then starts a fresh MainActivity with the server stopped, which shows that the weather comes
 * from the saved copy. The other test refuses the location request twice and checks that both ways
 * of leaving the resulting dialog open AddCityActivity.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.AddCityActivity;
import com.prisario.browser.activity.MainActivity;

import app.weather.WeatherDatabase;
import app.weather.data.WeatherData;
import app.weather.entity.CityInfo;
import fast.explorer.web.browser.R;
import util.AppContext;
import weatherserver.WeatherServer;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class WeatherCardTest {
    /**
     * Set by each test. The first test sets it to null once it stops the server itself, so in that
     * case tearDown hands stopServer null.
     */
    private WeatherServer server;

    @After
    public void tearDown() {
        WeatherTests.stopServer(server);
    }

    /**
     * The card locates the device (GPS fix), asks the server for that spot, saves
     * the city and weather, and shows the temperature; a later start shows the saved weather
     * without the server.
     */
    @Test
    public void locatesRequestsCachesAndShowsTheWeather() throws Exception {
        server = WeatherTests.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Done before setup, so the activity finds the permission granted and GPS enabled when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Set before MainActivity is built, as every test here does before building it.
        AppContext.getInstance().setAppStarted(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.867);
        fix.setLongitude(2.333);
        // The fix is fed only after setup, so the activity already exists when the location
        // arrives.
        shadowOf(locationManager).simulateLocation(fix);
        TextView temperature = main.findViewById(R.id.home_weather_temperature);
        WeatherTests.await("the weather on the card", () -> temperature.getVisibility() == View.VISIBLE
                && temperature.getText().length() > 0);

        // Robolectric's Geocoder names no place, so the spot keeps the default name.
        CityInfo city = WeatherDatabase.getInstance().getCity();
        assertEquals(app.getString(R.string.weather_default_city), city.getCityName());
        // The latitude is stored as the text 48.867, matching the fix's value digit for digit.
        assertEquals("48.867", city.getLatitude());
        WeatherData current = WeatherDatabase.getInstance().getCurrentWeather();
        // The card shows the saved tempC value followed by a degree sign; a stored 12 reads as
        // 12°.
        assertEquals(current.getValue("tempC") + "\u00b0", temperature.getText().toString());
        // The first activity is torn down fully before the second one is built.
        controller.pause().stop().destroy();

        // Saved: a new main screen shows it at once, with the server gone.
        server.stop();
        // Nulling the field keeps tearDown from handing the already stopped server to stopServer
        // again.
        server = null;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView shown = again.findViewById(R.id.home_weather_temperature);
        // Checked right after setup with no wait, so the text must come from WeatherDatabase and
        // not from a request.
        assertEquals(current.getValue("tempC") + "\u00b0", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    /**
     * No city known: the card asks for the location; refused, the dialog's Cancel and Back both
     * open the city search.
     */
    @Test
    public void refusedLocationLeadsToChoosingACity() throws Exception {
        // No location permission is granted here, so the request the click makes is answered by
        // hand below.
        server = WeatherTests.startServer();
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two rounds of the same flow: round 0 leaves the dialog with its negative button, round 1
        // with Back.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.home_weather_detail).performClick();
            // The request the click made is answered with -1, PackageManager.PERMISSION_DENIED,
            // for both of the two results.
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (i == 0) {
                dialog.findViewById(R.id.common_dialog_negative).performClick();
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            // getNextStartedActivity removes the intent it returns, so round 1 checks a new start
            // and not round 0's again.
            assertEquals(AddCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
