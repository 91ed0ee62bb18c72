/*
 * Stores the selected city, the latest current-weather reading and a list of daily forecasts in
 * three SQLite tables, through one shared instance. Every public method brackets its work with
 * openDatabase and releaseCursor. These keep a reference count, so the one writable database from
 * WeatherDbHelper stays open while any call is in flight and is passed to DbUtils.close when the
 * last call finishes. Each save clears its table before inserting, and each read maps columns back
 * into CityInfo or WeatherData by key name. Exceptions are swallowed: a failed write simply stops,
 * and a failed read returns null.
 */
package app.weather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.AppContext;
import util.DbUtils;
import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;
import app.weather2.WeatherCache;

public class WeatherDatabase {

    /**
     * Created lazily by getInstance; the constructor builds the helper from the application
     * context held by AppContext.
     */
    private static WeatherDatabase instance;
    /**
     * Number of calls currently between openDatabase and releaseCursor; the database is opened on
     * the step from 0 to 1 and handed off for closing on the step from 1 to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private final WeatherDbHelper dbHelper;
    /**
     * Assigned by openDatabase when the count reaches 1 and shared by every call until the count
     * falls back to zero.
     */
    private SQLiteDatabase database;

    private WeatherDatabase() {
        dbHelper = new WeatherDbHelper(AppContext.getInstance().getContext());
    }

    /**
     * Double-checked lazy creation: the null test is repeated inside the class lock so two threads
     * racing past the first test build only one instance.
     */
    public static WeatherDatabase getInstance() {
        if (instance == null) {
            synchronized (WeatherDatabase.class) {
                if (instance == null) {
                    instance = new WeatherDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Counterpart to openDatabase, called in every public method's finally block, with null when
     * no cursor was opened. Example: two overlapping reads raise the count to 2; the first release
     * drops it to 1 and closes only its cursor, and the second drops it to 0 and also passes the
     * database to DbUtils.close.
     */
    private synchronized void releaseCursor(Cursor cursor) {
        if (openCount.decrementAndGet() == 0) {
            DbUtils.close(cursor, database);
        } else {
            DbUtils.close(cursor, null);
        }
    }

    /**
     * Synchronized with releaseCursor so the count and the database field change together. Only
     * the call that lifts the count from 0 to 1 asks the helper for a writable database; later
     * calls reuse it. Each call must be matched by exactly one releaseCursor.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /***********************************************city start*************************************************/
    public void saveCity(CityInfo cityInfo) {
        // Evicts the cached weather of the city being replaced. getCity opens and releases the
        // database itself, and any failure here is ignored so the save goes on.
        try {
            CityInfo ci = getCity();
            if (ci != null) {
                WeatherCache.getInstance().removeWeatherCache(ci);
            }
        } catch (Exception ignored) {
        }
        // cityInfo must be non-null. An empty key ends the save after the old city's cache entry
        // has already been removed, and the table is left unchanged.
        if (TextUtils.isEmpty(cityInfo.getKeyCity())) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            // Clearing first keeps at most one row in city, and that row is the one getCity reads.
            db.delete("city", null, null);
            db.execSQL("insert or replace into city([key_city], [city_name], [latitude], [longitude]) values (?, ?, ?, ?)",
                    new String[]{cityInfo.getKeyCity(), cityInfo.getCityName(), cityInfo.getLatitude(), cityInfo.getLongitude()});
        } catch (Exception ignored) {
        } finally {
            // Passing null balances the openDatabase call when there is no cursor to close.
            releaseCursor(null);
        }
    }

    /**
     * Returns the first row of city as a CityInfo, or null when the table is empty or the query
     * fails.
     */
    public CityInfo getCity() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [key_city], [city_name], [latitude], [longitude] from city", null);
            if (cursor != null && cursor.moveToFirst()) {
                CityInfo cityInfo = new CityInfo();
                cityInfo.setKeyCity(cursor.getString(cursor.getColumnIndex("key_city")));
                cityInfo.setCityName(cursor.getString(cursor.getColumnIndex("city_name")));
                cityInfo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                cityInfo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                return cityInfo;
            }
        } catch (Exception ignored) {
        } finally {
            releaseCursor(cursor);
        }
        return null;
    }

    /**
     * Removes the row whose key_city matches; with no match nothing changes.
     */
    public void deleteCity(String keyCity) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("city", "key_city = ?", new String[]{keyCity});
        } catch (Exception ignored) {
        } finally {
            releaseCursor(null);
        }
    }
    /***********************************************city end***************************************************/

    /***********************************************current_weather start*************************************************/
    public void saveCurrentWeather(WeatherData weather) { //当前天气，只需存储一个数据
        // A null reading leaves the stored row untouched.
        if (weather == null) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            // Deleting and then inserting keeps a single row. The two statements run without a
            // transaction, so a failed insert leaves the table empty.
            db.delete("current_weather", null, null);
            // WeatherData keys tempC and tempF are written to columns temp_C and temp_F, and every
            // other key matches its column name. All columns are NOT NULL, so a missing value
            // makes the insert fail, and the failure is ignored.
            db.execSQL("insert or replace into current_weather([observation_time], [temp_C], [temp_F], [weatherCode], [windspeedMiles], [windspeedKmph]" +
                            ", [winddirDegree], [winddir16Point], [precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF]) values " +
                            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{weather.getValue("observation_time"), weather.getValue("tempC"), weather.getValue("tempF"), weather.getValue("weatherCode"), weather.getValue("windspeedMiles"),
                            weather.getValue("windspeedKmph"), weather.getValue("winddirDegree"), weather.getValue("winddir16Point"), weather.getValue("precipMM"), weather.getValue("humidity"),
                            weather.getValue("visibility"), weather.getValue("pressure"), weather.getValue("cloudcover"), weather.getValue("FeelsLikeC"), weather.getValue("FeelsLikeF")});
        } catch (Exception ignored) {
        } finally {
            releaseCursor(null);
        }
    }

    public WeatherData getCurrentWeather() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [observation_time], [temp_C], [temp_F], [weatherCode], [windspeedMiles], [windspeedKmph]" +
                    ", [winddirDegree], [winddir16Point], [precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF] from current_weather", null);
            // moveToLast takes the last row the query returns. temp_C and temp_F are read back
            // into keys tempC and tempF, mirroring saveCurrentWeather.
            if (cursor != null && cursor.moveToLast()) {
                WeatherData weather = new WeatherData();
                weather.putValue("observation_time", cursor.getString(cursor.getColumnIndex("observation_time")));
                weather.putValue("tempC", cursor.getString(cursor.getColumnIndex("temp_C")));
                weather.putValue("tempF", cursor.getString(cursor.getColumnIndex("temp_F")));
                weather.putValue("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                weather.putValue("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                weather.putValue("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                weather.putValue("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                weather.putValue("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                weather.putValue("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                weather.putValue("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                weather.putValue("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                weather.putValue("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                weather.putValue("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                weather.putValue("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                weather.putValue("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
                return weather;
            }
        } catch (Exception ignored) {
        } finally {
            releaseCursor(cursor);
        }
        return null;
    }
    /***********************************************current_weather end***************************************************/

    /***********************************************weather start*************************************************/
    public void saveWeatherList(List<WeatherData> weatherList) {
        // weatherList must be non-null; an empty list returns before the stored forecasts are
        // cleared.
        if(weatherList.isEmpty()){
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            // The clearing runs before beginTransaction, so it is not undone if an insert later
            // fails.
            db.delete("weather", null, null);
            db.beginTransaction();
            for (int i = 0; i < weatherList.size(); i++) {
                // Index 0 is never stored. A list of 4 entries writes entries 1 to 3, and a list
                // of 1 clears the table and writes nothing.
                if (i != 0) {//第一条不存储
                    WeatherData weather = weatherList.get(i);
                    // date is UNIQUE, so insert or replace keeps only the later of two entries
                    // with the same date.
                    db.execSQL("insert or replace into weather([date], [sunrise], [sunset], [moonrise], [moonset]" +
                                    ", [maxtempC], [mintempC], [maxtempF], [mintempF], [tempC], [tempF], [weatherCode], [windspeedMiles]" +
                                    ", [windspeedKmph], [winddirDegree], [winddir16Point], [precipMM], [humidity], [visibility]" +
                                    ", [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF],[chanceofrain]) values " +
                                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new String[]{weather.getValue("date"), weather.getValue("sunrise"), weather.getValue("sunset"), weather.getValue("moonrise"), weather.getValue("moonset"),
                                    weather.getValue("maxtempC"), weather.getValue("mintempC"), weather.getValue("maxtempF"), weather.getValue("mintempF"), weather.getValue("tempC"),
                                    weather.getValue("tempF"), weather.getValue("weatherCode"), weather.getValue("windspeedMiles"), weather.getValue("windspeedKmph"), weather.getValue("winddirDegree"),
                                    weather.getValue("winddir16Point"), weather.getValue("precipMM"), weather.getValue("humidity"), weather.getValue("visibility"), weather.getValue("pressure"),
                                    weather.getValue("cloudcover"), weather.getValue("FeelsLikeC"), weather.getValue("FeelsLikeF"), weather.getValue("chanceofrain")});
                }
            }
            // Reached only when every insert succeeded; an exception skips it, and endTransaction
            // then rolls the inserts back.
            db.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            // inTransaction is false when the delete or beginTransaction threw, and endTransaction
            // may only be called while a transaction is open.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            releaseCursor(null);
        }
    }

    /**
     * Selects all columns (null projection) for one date; date is UNIQUE, so at most one row
     * matches. Returns null when nothing matches or the query fails.
     */
    public WeatherData getWeatherByDate(String weatherDate) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("weather", null, "date = ?", new String[]{weatherDate}, null, null, null);
            if (cursor != null && cursor.moveToLast()) {
                WeatherData weather = new WeatherData();
                weather.putValue("date", cursor.getString(cursor.getColumnIndex("date")));
                weather.putValue("sunrise", cursor.getString(cursor.getColumnIndex("sunrise")));
                weather.putValue("sunset", cursor.getString(cursor.getColumnIndex("sunset")));
                weather.putValue("moonrise", cursor.getString(cursor.getColumnIndex("moonrise")));
                weather.putValue("moonset", cursor.getString(cursor.getColumnIndex("moonset")));
                weather.putValue("maxtempC", cursor.getString(cursor.getColumnIndex("maxtempC")));
                weather.putValue("mintempC", cursor.getString(cursor.getColumnIndex("mintempC")));
                weather.putValue("maxtempF", cursor.getString(cursor.getColumnIndex("maxtempF")));
                weather.putValue("mintempF", cursor.getString(cursor.getColumnIndex("mintempF")));
                weather.putValue("tempC", cursor.getString(cursor.getColumnIndex("tempC")));
                weather.putValue("tempF", cursor.getString(cursor.getColumnIndex("tempF")));
                weather.putValue("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                weather.putValue("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                weather.putValue("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                weather.putValue("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                weather.putValue("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                weather.putValue("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                weather.putValue("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                weather.putValue("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                weather.putValue("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                weather.putValue("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                weather.putValue("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                weather.putValue("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
                weather.putValue("chanceofrain", cursor.getString(cursor.getColumnIndex("chanceofrain")));
                return weather;
            }
        } catch (Exception ignored) {
        } finally {
            releaseCursor(cursor);
        }
        return null;
    }

    /**
     * Returns every forecast row in the order SQLite yields, since the query has no ORDER BY. It
     * returns null rather than an empty list when the table is empty or the query fails.
     */
    public List<WeatherData> getWeatherList() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [date], [sunrise], [sunset], [moonrise], [moonset], [maxtempC], [mintempC]" +
                    ", [maxtempF], [mintempF], [tempC], [tempF], [weatherCode], [windspeedMiles], [windspeedKmph], [winddirDegree]" +
                    ", [winddir16Point], [precipMM], [humidity], [visibility], [pressure], [cloudcover], [FeelsLikeC], [FeelsLikeF],[chanceofrain] from weather", null);
            if (cursor != null && cursor.moveToFirst()) {
                // Sized to the row count so the list does not grow while it fills.
                List<WeatherData> weatherList = new ArrayList<>(cursor.getCount());
                // do/while because moveToFirst has already placed the cursor on the first row.
                do {
                    WeatherData weather = new WeatherData();
                    weather.putValue("date", cursor.getString(cursor.getColumnIndex("date")));
                    weather.putValue("sunrise", cursor.getString(cursor.getColumnIndex("sunrise")));
                    weather.putValue("sunset", cursor.getString(cursor.getColumnIndex("sunset")));
                    weather.putValue("moonrise", cursor.getString(cursor.getColumnIndex("moonrise")));
                    weather.putValue("moonset", cursor.getString(cursor.getColumnIndex("moonset")));
                    weather.putValue("maxtempC", cursor.getString(cursor.getColumnIndex("maxtempC")));
                    weather.putValue("mintempC", cursor.getString(cursor.getColumnIndex("mintempC")));
                    weather.putValue("maxtempF", cursor.getString(cursor.getColumnIndex("maxtempF")));
                    weather.putValue("mintempF", cursor.getString(cursor.getColumnIndex("mintempF")));
                    weather.putValue("tempC", cursor.getString(cursor.getColumnIndex("tempC")));
                    weather.putValue("tempF", cursor.getString(cursor.getColumnIndex("tempF")));
                    weather.putValue("weatherCode", cursor.getString(cursor.getColumnIndex("weatherCode")));
                    weather.putValue("windspeedMiles", cursor.getString(cursor.getColumnIndex("windspeedMiles")));
                    weather.putValue("windspeedKmph", cursor.getString(cursor.getColumnIndex("windspeedKmph")));
                    weather.putValue("winddirDegree", cursor.getString(cursor.getColumnIndex("winddirDegree")));
                    weather.putValue("winddir16Point", cursor.getString(cursor.getColumnIndex("winddir16Point")));
                    weather.putValue("precipMM", cursor.getString(cursor.getColumnIndex("precipMM")));
                    weather.putValue("humidity", cursor.getString(cursor.getColumnIndex("humidity")));
                    weather.putValue("visibility", cursor.getString(cursor.getColumnIndex("visibility")));
                    weather.putValue("pressure", cursor.getString(cursor.getColumnIndex("pressure")));
                    weather.putValue("cloudcover", cursor.getString(cursor.getColumnIndex("cloudcover")));
                    weather.putValue("FeelsLikeC", cursor.getString(cursor.getColumnIndex("FeelsLikeC")));
                    weather.putValue("FeelsLikeF", cursor.getString(cursor.getColumnIndex("FeelsLikeF")));
                    weather.putValue("chanceofrain", cursor.getString(cursor.getColumnIndex("chanceofrain")));
                    weatherList.add(weather);
                } while (cursor.moveToNext());
                return weatherList;
            }
        } catch (Exception ignored) {
        } finally {
            releaseCursor(cursor);
        }
        return null;
    }
}
