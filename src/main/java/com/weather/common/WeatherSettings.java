/*
 * Keeps the desk weather settings in one private preferences file, opened through the application
 * context so the same file is reached whatever context is passed. Reads are static and go through
 * a lazily built shared instance, while writes are instance methods saved asynchronously with
 * apply. Each getter returns its built-in default until its key is first written.
 */
package com.weather.common;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * The desk weather settings, in the private "desk_weather" preferences: auto update, its interval
 * in hours and its daily window ("HH:mm" start and end), and the chosen and selected city indexes.
 */
public class WeatherSettings {
    private static WeatherSettings instance;
    private final SharedPreferences prefs;

    /**
     * An instance built here writes the same file that the static getters read, because both the
     * file name and the application context are fixed.
     */
    public WeatherSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("desk_weather", Context.MODE_PRIVATE);
    }

    /**
     * Built on first call from the app-wide context. It is synchronized so two concurrent first
     * calls cannot each build an instance.
     */
    public static synchronized WeatherSettings getInstance() {
        if (instance == null) {
            instance = new WeatherSettings(AppContext.getInstance().getContext());
        }
        return instance;
    }

    public static boolean isAutoUpdate() {
        return getInstance().prefs.getBoolean("auto_update", false);
    }

    public void setAutoUpdate(boolean autoUpdate) {
        prefs.edit().putBoolean("auto_update", autoUpdate).apply();
    }

    public static int getUpdateInterval() {
        return getInstance().prefs.getInt("update_interval", 3);
    }

    public void setUpdateInterval(int hours) {
        prefs.edit().putInt("update_interval", hours).apply();
    }

    public static String getStartTime() {
        return getInstance().prefs.getString("start_time", "07:00");
    }

    public void setStartTime(String time) {
        prefs.edit().putString("start_time", time).apply();
    }

    public static String getEndTime() {
        return getInstance().prefs.getString("end_time", "22:00");
    }

    public void setEndTime(String time) {
        prefs.edit().putString("end_time", time).apply();
    }

    /**
     * This is 0 when never set. CityManager checks it against its loaded list before indexing.
     */
    public static int getCurrentIndex() {
        return getInstance().prefs.getInt("current_index", 0);
    }

    public void setCurrentIndex(int index) {
        prefs.edit().putInt("current_index", index).apply();
    }

    public void setSelectedIndex(int index) {
        prefs.edit().putInt("selected_index", index).apply();
    }
}
