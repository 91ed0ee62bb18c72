package com.weather.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.weather.WeatherDatabase;
import app.weather.entity.CityInfo;
import app.weather2.WeatherRequests;

/**
 * The city of the weather module: the one the weather is shown for, and the search for cities by
 * name.
 */
public class CityManager {
    private static final CityManager INSTANCE = new CityManager();
    /**
     * The saved cities as last loaded; the weather module saves one, the city it shows.
     */
    private static final List<CityInfo> cities = new ArrayList<>();

    public static CityManager getInstance() {
        return INSTANCE;
    }

    /**
     * The manager with the saved cities loaded.
     */
    public static CityManager getInstance(Context context) {
        load(context);
        return INSTANCE;
    }

    /**
     * Reads the saved cities again (the store is the app's weather database, whatever the context).
     */
    public static synchronized void load(Context context) {
        cities.clear();
        CityInfo city = WeatherDatabase.getInstance().getCity();
        if (city != null) {
            cities.add(city);
        }
    }

    public void refresh() {
        load(null);
    }

    public static synchronized int getCityCount() {
        return cities.size();
    }

    public static synchronized String getCityName(int index) {
        return cities.get(index).getCityName();
    }

    /**
     * The name of the city at the chosen index, or null when there is no such city.
     */
    public static synchronized String getCurrentCityName() {
        int index = WeatherSettings.getCurrentIndex();
        return index >= 0 && index < cities.size() ? cities.get(index).getCityName() : null;
    }

    /**
     * Removes the saved city at that index from the store and from the loaded list.
     */
    public static synchronized void deleteCity(int index) {
        WeatherDatabase.getInstance().deleteCity(cities.remove(index).getKeyCity());
    }

    /**
     * Asks the weather service again for the saved city, when there is one; the answer arrives on
     * the bus.
     */
    public static void refreshWeather() {
        CityInfo city = INSTANCE.getCurrentCity();
        if (city != null) {
            WeatherRequests.fetchWeather(city, false);
        }
    }

    /**
     * Searches the weather service for cities of that name; the answer arrives on the bus as a
     * CitySearchEvent.
     */
    public static void search(String name) {
        WeatherRequests.searchCities(name);
    }

    /**
     * The saved city, located or chosen by hand, or null before there is one.
     */
    public CityInfo getCurrentCity() {
        return WeatherDatabase.getInstance().getCity();
    }
}
