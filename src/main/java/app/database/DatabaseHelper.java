package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the schema of "web_view_lib.db", the database of BrowserDbManager: bookmarks and folders,
 * browsing history, ad-block rules, download ids (normal and private), the per-site location
 * choice and the most visited sites. BookmarkBackup copies this file as the backup.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, "web_view_lib.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is UNIQUE: a second bookmark of an address is refused by "insert" (RESULT_SQL_ERROR)
        // and replaces the first with "insert or replace". A folder's url is its creation time.
        // parent_id -1 is the root.
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "url TEXT UNIQUE, " +
                "sort INTEGER default 0, " +
                "image_url TEXT, " +
                "parent_id INTEGER default -1, " +
                "type INTEGER default 0, " +
                "folder_level INTEGER default 0, " +
                "create_time INTEGER default 0, " +
                "last_open_time INTEGER default 0)");
        // mark is 1 while the url is bookmarked.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_history(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "time INTEGER default 0, " +
                "mark INTEGER default 0, " +
                "image_url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_block(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "a_class TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "download_id INTEGER UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS download_private(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "download_id INTEGER UNIQUE NOT NULL)");
        // getRequestLocationMode reads mode as the third column.
        db.execSQL("CREATE TABLE IF NOT EXISTS request_location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT UNIQUE NOT NULL, " +
                "mode INTEGER default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS most_visited(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "web_url TEXT UNIQUE NOT NULL, " +
                "web_title TEXT, " +
                "open_count INTEGER default 0)");
    }

    /**
     * Creates the tables an older file lacks; the statements skip the tables already there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
