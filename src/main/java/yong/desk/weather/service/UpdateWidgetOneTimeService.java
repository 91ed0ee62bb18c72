/*
 * Switches the desk widget to the next saved city. It advances the city index stored in both GAPP
 * and WeatherSettings and reloads CityManager to read the new current city. It then toasts that
 * city's name and redraws the 4x1 widget. Every path ends with stopSelf.
 */
package yong.desk.weather.service;

import app.weather.res.values.Strings;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.weather.common.CityManager;
import com.weather.common.WeatherSettings;

import yong.desk.weather.GAPP;
import yong.desk.weather.widget.WeatherWidget4x1;

/**
 * 用于更新桌面小部件天气
 * 
 * 
 */
public class UpdateWidgetOneTimeService extends Service {

	public UpdateWidgetOneTimeService() {
	}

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
		int count = CityManager.getCityCount();
		// An empty city list would make the modulo below divide by zero, so the service stops
		// first.
		if (count == 0) {
			stopSelf();
			return;
		}
		// Wraps past the last city: with index 2 of 3 cities, (2 + 1) % 3 = 0. With one city, (0 +
		// 1) % 1 = 0 equals the current index, which takes the no-other-city branch.
		int next = (GAPP.getCurrentCityIndex() + 1) % count;
		if (next == GAPP.getCurrentCityIndex()) {
			Toast.makeText(getApplicationContext(),
					Strings.noOtherCityToast, Toast.LENGTH_LONG).show();
			stopSelf();
			return;
		} else {
			WeatherSettings.getInstance().setCurrentIndex(next);
			GAPP.setCurrentCityIndex(next);
		}
		// Reloaded after the index change so that getCurrentCityName returns the newly selected
		// city.
		CityManager.load(getApplicationContext());
		city = CityManager.getCurrentCityName();
		if (city != null && city.trim().length() > 0) {
			String prefix = getApplicationContext()
					.getResources().getString(Strings.switchCityPrefix);
			CityManager.load(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					prefix + " " +
							CityManager.getCurrentCityName() + getApplicationContext()
							.getResources().getString(Strings.switchCitySuffix),
					Toast.LENGTH_LONG).show();
			// 更新桌面天气
			WeatherWidget4x1.updateWidget(this, appWidgetManager);
		}
		stopSelf();
	}

}
