/*
 * When started, reloads the city list into CityManager and redraws the 4x1 desk widget only if the
 * current city name is non-blank, then stops itself. onBind returns null, so the service can be
 * started but not bound.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.weather.common.CityManager;

import yong.desk.weather.widget.WeatherWidget4x1;

public class UpdateDeskWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        String city;
        CityManager.load(this.getApplicationContext());
        city = CityManager.getCurrentCityName();
        if (city != null && city.trim().length() > 0) {
            WeatherWidget4x1.updateWidget(this, appWidgetManager);
        }
        stopSelf();
    }
}
