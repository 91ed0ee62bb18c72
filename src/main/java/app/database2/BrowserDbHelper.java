/*
 * Creates, seeds and upgrades the browser.db SQLite file that BrowserDatabase reads and writes. A
 * fresh install builds the three tables and copies search history from an older database if one
 * exists. It then fills home_page from the legacy list or, when that list is null, from a built-in
 * default list. onUpgrade adds only what files older than version 6 lack.
 */
package app.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

import app.prefs.BrowserHelper;
import com.prisario.browser.entity.HomePageItem;
import manager.HomePageManager;
import util.DbUtils;
import util.DebugConfig;

public class BrowserDbHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, so each new schema
	 * change needs its own step there.
	 */
	private static final int DB_VERSION = 6;
	private Context context;

	BrowserDbHelper(Context context)
	{
		super(context, "browser.db", null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Tables are created before migration and seeding because those steps insert into them.
		createSearchHistoryTable(db);
		createHomePageTable(db);
		createCustomSkinTable(db);
		migrateOldSearchHistory(db);
		if (!insertHomePages(db))
		{
			insertDefaultHomePages(db);
		} else
		{
			// The legacy list is cleared only after it has been copied, including when it was
			// empty.
			HomePageManager.clearLegacyHomePages();
		}
	}

	private void createSearchHistoryTable(SQLiteDatabase db)
	{
		// The time default is Unix seconds times 1000, matching the millisecond values written
		// from Java.
		db.execSQL("CREATE TABLE IF NOT EXISTS search_history(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "title TEXT," + "url TEXT UNIQUE NOT NULL, "
				+ "time INTEGER default (strftime('%s', 'now') * 1000),num INTEGER default 1)");
	}

	private void createHomePageTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS home_page(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "title TEXT," + "url TEXT UNIQUE NOT NULL, "
				+ "count INTEGER default 0," + "sort LONG default 0," + "image_url TEXT)");
	}

	private void createCustomSkinTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS custom_skin(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "path TEXT UNIQUE NOT NULL)");
	}

	// Copies the search history of the old database into the new table, then deletes the old database
	private void migrateOldSearchHistory(SQLiteDatabase newdb)
	{
		SQLiteOpenHelper oldDbHelper = new OldDbHelper(context);
		if (BrowserHelper.isDatabaseExists(context, oldDbHelper.getDatabaseName()))
		{
			if (DebugConfig.DEBUG)
			{
				Log.e("DBHelper", "旧版搜索记录存在");
			}
			SQLiteDatabase oldDb = null;
			Cursor oldHistoryCursor = null;
			try
			{
				oldDb = oldDbHelper.getReadableDatabase();
				oldHistoryCursor = oldDb.rawQuery("select title, url, time, num from searchHistory", null);
				if (DebugConfig.DEBUG)
				{
					Log.e("DBHelper", "旧版搜索记录总共：" + oldHistoryCursor.getCount());
				}
				if (oldHistoryCursor != null && oldHistoryCursor.moveToFirst())
				{
					do
					{
						// Insert or ignore keeps the first row for each url, so repeated urls in
						// the old table do not abort the copy.
						newdb.execSQL("insert or ignore into search_history ([title], [url], [time], [num]) values (?, ?, ?, ?)", new String[]{
								oldHistoryCursor.getString(0), oldHistoryCursor.getString(1), oldHistoryCursor.getString(2), oldHistoryCursor.getString(3)
						});
					} while (oldHistoryCursor.moveToNext());
				}
				if (DebugConfig.DEBUG)
				{
					Log.e("DBHelper", "删除旧版搜索记录");
				}
				// Reached only when no SQLException was thrown, so a failed copy leaves the old
				// database in place.
				context.deleteDatabase(oldDbHelper.getDatabaseName());
			} catch (SQLException ignored)
			{
			} finally
			{
				DbUtils.close(oldHistoryCursor, oldDb);
			}
		}
	}

	private boolean insertHomePages(SQLiteDatabase db)
	{
		List<HomePageItem> homePages = HomePageManager.getLegacyHomePages();
		// A null list sends onCreate to the defaults; an empty list still returns true and inserts
		// nothing.
		if (homePages == null)
		{
			return false;
		}
		int sort = 0;
		long time = System.currentTimeMillis();
		for (HomePageItem item : homePages)
		{
			// sort is the start time plus the item's index, e.g. T, T+1, T+2, so the legacy order
			// survives the ascending sort in getHomePages.
			db.execSQL("insert or ignore into home_page ([title], [url], [count], [sort]) values (?, ?, ?, ?)", new String[]{item.getTitle(),
					item.getUrl(), String.valueOf(item.getCount()), String.valueOf(time + sort++)});
		}
		return true;
	}

	private void insertDefaultHomePages(SQLiteDatabase db)
	{
		String[][] defaults = {
				{"Google", "https://www.google.com"}, {"Gmail", "https://www.google.com/gmail"}, {"Amazon", "https://www.amazon.com"},
				{"YouTube", "https://www.youtube.com"}, {"Facebook", "https://www.facebook.com"}, {"Instagram", "https://www.instagram.com"},
				{"Twitter", "https://twitter.com"}
		};
		long sort = System.currentTimeMillis();
		for (String[] entry : defaults)
		{
			// The timestamp is concatenated into the SQL and bumped for each entry, keeping the
			// listed order; count takes its default of 0.
			db.execSQL("insert or ignore into home_page ([title], [url], [sort]) values (?, ?, " + sort++ + ")", entry);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Steps are cumulative: a file at version 1 gets both the image_url column and the
		// custom_skin table.
		if (oldVersion <= 1)
		{
			db.execSQL("ALTER TABLE home_page ADD image_url text");
		}
		if (oldVersion <= 5)
		{
			createCustomSkinTable(db);
		}
	}
}
