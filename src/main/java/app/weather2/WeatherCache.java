/*
 * Stores weather timestamps in the private "http_preference" SharedPreferences file: one GPS
 * locate time, and one time per city under "key_weather_" plus the city's getKeyCity value. Writes
 * use apply, so they are queued asynchronously.
 */
package app.weather2;

import android.content.Context;
import android.content.SharedPreferences;

import app.weather.entity.CityInfo;

import util.AppContext;

public class WeatherCache {
    private static volatile WeatherCache instance;
    private  SharedPreferences preferences;

    private WeatherCache() {
        preferences = AppContext.getInstance().getContext().getSharedPreferences("http_preference", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates the single instance on first call;
     * AppContext must already hold a context by then.
     */
    public static WeatherCache getInstance() {
        if (instance == null) {
            synchronized (WeatherCache.class) {
                if (instance == null) {
                    instance = new WeatherCache();
                }
            }
        }
        return instance;
    }


    public long getGpsLocateTime(){
        // Both getters return 0 when nothing has been saved.
        return preferences.getLong("prisario_gps_locate_time", 0);
    }
    public long getWeatherCacheTime(CityInfo info) {
        return preferences.getLong("key_weather_" + info.getKeyCity(), 0);
    }

    public void removeWeatherCache(CityInfo info) {
        preferences.edit().remove("key_weather_" + info.getKeyCity()).apply();
    }

    public void saveGpsLocateTime() {
        preferences.edit().putLong("prisario_gps_locate_time", System.currentTimeMillis()).apply();
    }
    public void putWeatherCacheTime(CityInfo info,long lastTime) {
        preferences.edit().putLong("key_weather_" + info.getKeyCity(), lastTime).apply();
    }
}
