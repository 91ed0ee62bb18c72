/*
 * Keeps a TIME_TICK receiver registered for as long as the service lives. onCreate caches the
 * widget manager, a WeatherSettings instance and the creation time in package-visible fields, then
 * registers the receiver; onDestroy unregisters it.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weather.common.WeatherSettings;

import java.util.Date;

public class UpdateWidgetService extends Service {

    Date lastUpdate;
    WeatherSettings weatherHelper;
    AppWidgetManager widgetManager;

    public UpdateWidgetService() {
    }

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		widgetManager = AppWidgetManager.getInstance(this);

		weatherHelper = new WeatherSettings(getApplicationContext());
		lastUpdate = new Date();
        IntentFilter timeIntent = new IntentFilter();
		timeIntent.addAction("android.intent.action.TIME_TICK");
		// TIME_TICK is delivered once a minute and only to receivers registered in code, not in
		// the manifest, so the service has to stay alive to receive it.
		registerReceiver(timeTickReceiver, timeIntent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

}
