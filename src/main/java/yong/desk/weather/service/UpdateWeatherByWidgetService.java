/*
 * Handles a manual refresh started from the desk widget. It launches WeatherRefreshTask on its own
 * thread. Then, if CityManager reports a non-blank current city, it shows the manual-update toast
 * and redraws the 4x1 widget before stopping itself.
 */
package yong.desk.weather.service;

import app.weather.res.values.Strings;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.weather.common.CityManager;

import yong.desk.weather.widget.WeatherWidget4x1;

/**
 * 由桌面小部件触发的手动刷新service
 * 
 * 
 */
public class UpdateWeatherByWidgetService extends Service {

	public UpdateWeatherByWidgetService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		// 在新线程中执行刷新任务
		Thread t = new Thread(new WeatherRefreshTask(this));
		// onStart runs on the main thread, so the refresh work goes to a separate thread; the
		// service does not wait for that thread before calling stopSelf.
		t.start();
		String city;
		CityManager.load(this.getApplicationContext());
		city = CityManager.getCurrentCityName();
		if (city != null && city.trim().length() > 0) {
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(Strings.manualUpdateToast),
					Toast.LENGTH_LONG).show();
			// 更新桌面天气小部件
			WeatherWidget4x1.updateWidget(this, appWidgetManager);
		}
		stopSelf();
	}

}
