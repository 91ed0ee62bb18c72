/*
 * Lazily created singleton that reads and writes int values in the app's private weather_sp
 * preferences file.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

public class WeatherPrefs {

    private volatile static WeatherPrefs instance;

    private SharedPreferences prefs;

    private WeatherPrefs() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("weather_sp", Context.MODE_PRIVATE);
    }

    public static WeatherPrefs getInstance() {
        if (instance == null) {
            synchronized (WeatherPrefs.class) {
                if (instance == null) {
                    instance = new WeatherPrefs();
                }
            }
        }
        return instance;
    }


    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key,int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getInt already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }
}
