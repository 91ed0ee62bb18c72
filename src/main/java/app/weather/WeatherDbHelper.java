/*
 * Creates and opens the SQLite file behind WeatherDatabase at schema version 1, defining the city,
 * current_weather and weather tables when the file is first created. Every data column is TEXT NOT
 * NULL, so callers store all values, numbers included, as strings.
 */
package app.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherDbHelper extends SQLiteOpenHelper {

    WeatherDbHelper(Context context) {
        super(context, "prisario_weather.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // key_city here and date in weather are UNIQUE, which lets the insert or replace
        // statements in WeatherDatabase overwrite a row with the same key instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS city(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key_city TEXT UNIQUE NOT NULL," +
                "city_name TEXT NOT NULL," +
                "latitude TEXT NOT NULL," +
                "longitude TEXT NOT NULL)");
        // This table spells its temperature columns temp_C and temp_F, unlike tempC and tempF in
        // weather, so queries must match each table's spelling.
        db.execSQL("CREATE TABLE IF NOT EXISTS current_weather(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "observation_time TEXT NOT NULL," +
                "temp_C TEXT NOT NULL," +
                "temp_F TEXT NOT NULL," +
                "weatherCode TEXT NOT NULL," +
                "windspeedMiles TEXT NOT NULL," +
                "windspeedKmph TEXT NOT NULL," +
                "winddirDegree TEXT NOT NULL," +
                "winddir16Point TEXT NOT NULL," +
                "precipMM TEXT NOT NULL," +
                "humidity TEXT NOT NULL," +
                "visibility TEXT NOT NULL," +
                "pressure TEXT NOT NULL," +
                "cloudcover TEXT NOT NULL," +
                "FeelsLikeC TEXT NOT NULL," +
                "FeelsLikeF TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS weather(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date TEXT UNIQUE NOT NULL," +
                "sunrise TEXT NOT NULL," +
                "sunset TEXT NOT NULL," +
                "moonrise TEXT NOT NULL," +
                "moonset TEXT NOT NULL," +
                "maxtempC TEXT NOT NULL," +
                "mintempC TEXT NOT NULL," +
                "maxtempF TEXT NOT NULL," +
                "mintempF TEXT NOT NULL," +
                "tempC TEXT NOT NULL," +
                "tempF TEXT NOT NULL," +
                "weatherCode TEXT NOT NULL," +
                "windspeedMiles TEXT NOT NULL," +
                "windspeedKmph TEXT NOT NULL," +
                "winddirDegree TEXT NOT NULL," +
                "winddir16Point TEXT NOT NULL," +
                "precipMM TEXT NOT NULL," +
                "humidity TEXT NOT NULL," +
                "visibility TEXT NOT NULL," +
                "pressure TEXT NOT NULL," +
                "cloudcover TEXT NOT NULL," +
                "FeelsLikeC TEXT NOT NULL," +
                "FeelsLikeF TEXT NOT NULL," +
                "chanceofrain TEXT NOT NULL)");
    }

    /**
     * onUpgrade runs only when the version passed to the constructor is raised; it is empty, so a
     * raised version would leave existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
