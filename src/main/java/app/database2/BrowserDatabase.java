/*
 * Wraps one shared SQLite connection for the browser's search history, home page shortcuts and
 * custom skin paths. Each public data method wraps its work in openDatabase and releaseCursor,
 * with the release in a finally block. A reference count therefore decides when the connection is
 * opened and closed, and any caller that opens it directly must release it exactly once. Errors
 * are swallowed, and methods fall back to no change, false, -1 or an empty list.
 */
package app.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prisario.browser.entity.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.prisario.browser.entity.HomePageItem;
import util.AppContext;
import util.DbUtils;

public class BrowserDatabase
{
	/**
	 * Lazily created singleton; the constructor is private, so getInstance is the only way to
	 * obtain it.
	 */
	private static BrowserDatabase instance;
	private SQLiteDatabase database;
	private final BrowserDbHelper helper;
	/**
	 * Number of openDatabase calls not yet matched by releaseCursor.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	private BrowserDatabase()
	{
		helper = new BrowserDbHelper(AppContext.getInstance().getContext());
	}

	public static BrowserDatabase getInstance()
	{
		if (instance == null)
		{
			synchronized (BrowserDatabase.class)
			{
				// Checked again under the class lock so that two threads racing past the first
				// test build only one instance.
				if (instance == null)
				{
					instance = new BrowserDatabase();
				}
			}
		}
		return instance;
	}

	public void clearSearchHistory()
	{
		SQLiteDatabase db = openDatabase();
		try
		{
			db.delete("search_history", null, null);
		} catch (Exception ignored)
		{
		} finally
		{
			// A plain delete has no cursor, so null is passed just to drop this call's share of
			// the connection.
			releaseCursor(null);
		}
	}

	// The database is closed only when the last user releases it
	public synchronized void releaseCursor(Cursor cursor)
	{
		// Reaching zero means no other caller still holds the connection, so both cursor and
		// database are closed; otherwise only the cursor is.
		if (openCount.decrementAndGet() == 0)
		{
			DbUtils.close(cursor, database);
		} else
		{
			DbUtils.close(cursor, null);
		}
	}

	public void deleteCustomSkin(String path)
	{
		// Empty or null paths return before openDatabase, so no release is needed on this path.
		if (TextUtils.isEmpty(path))
		{
			return;
		}
		SQLiteDatabase db = openDatabase();
		try
		{
			db.delete("custom_skin", "path = ?", new String[]{path});
		} catch (Exception ignored)
		{
		} finally
		{
			releaseCursor(null);
		}
	}

	public void deleteHomePage(HomePageItem homeItem)
	{
		SQLiteDatabase db = openDatabase();
		try
		{
			db.delete("home_page", "_id = ?", new String[]{String.valueOf(homeItem.getId())});
		} catch (Exception ignored)
		{
		} finally
		{
			releaseCursor(null);
		}
	}

	public void deleteSearchHistory(String url)
	{
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		SQLiteDatabase db = openDatabase();
		try
		{
			db.delete("search_history", "url = ?", new String[]{url});
		} catch (Exception ignored)
		{
		} finally
		{
			releaseCursor(null);
		}
	}

	public void addCustomSkin(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return;
		}
		SQLiteDatabase db = openDatabase();
		try
		{
			// custom_skin.path is UNIQUE, so adding an existing path replaces that row instead of
			// failing.
			db.execSQL("insert or replace into custom_skin ([path]) values (?)", new String[]{path});
		} catch (Exception ignored)
		{
		} finally
		{
			releaseCursor(null);
		}
	}

	public boolean insertHomePage(HomePageItem homeItem)
	{
		Cursor cursor = null;
		SQLiteDatabase db = openDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put("title", homeItem.getTitle());
			values.put("url", homeItem.getUrl());
			values.put("count", homeItem.getCount());
			// New items get the current time as sort, so among items with equal count getHomePages
			// lists older ones first.
			values.put("sort", System.currentTimeMillis());
			values.put("image_url", homeItem.getImageUrl());
			if (-1L == db.insert("home_page", null, values))
			{
				return false;
			}
			// Under AUTOINCREMENT the newest row holds the largest _id, and that value is written
			// back into the caller's item.
			cursor = db.rawQuery("select max(_id) from home_page", null);
			if (cursor != null && cursor.moveToFirst())
			{
				homeItem.setId(cursor.getInt(0));
			}
			return true;
		} catch (Exception ignored)
		{
			return false;
		} finally
		{
			releaseCursor(cursor);
		}
	}

	public void insertSearchHistory(SearchHistoryItem item)
	{
		if (TextUtils.isEmpty(item.getUrl()))
		{
			return;
		}
		SQLiteDatabase db = openDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put("title", item.getTitle());
			values.put("url", item.getUrl());
			values.put("time", item.getTime());
			values.put("num", item.getNum());
			// url is UNIQUE NOT NULL, so insert returns -1 for a known url and the row is updated
			// instead; e.g. a url stored with num 1 becomes num 2 with the new time.
			if (-1 == db.insert("search_history", null, values))
			{
				db.execSQL("UPDATE search_history set num = num + 1, time = ? where [url] = ?", new String[]{
						String.valueOf(item.getTime()), item.getUrl()
				});
			}
		} catch (Exception ignored)
		{
		} finally
		{
			releaseCursor(null);
		}
	}

	public synchronized SQLiteDatabase openDatabase()
	{
		// Only the first of overlapping users opens the writable database; later ones reuse it
		// until the count drops back to zero.
		if (openCount.incrementAndGet() == 1)
		{
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public List<String> getCustomSkins()
	{
		List<String> skins = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = openDatabase();
		try
		{
			cursor = db.rawQuery("select * from custom_skin", null);
			if (cursor == null || !cursor.moveToFirst())
			{
				return skins;
			}
			do
			{
				// A missing path column is skipped rather than adding null entries.
				int index = cursor.getColumnIndex("path");
				if (index != -1)
				{
					skins.add(cursor.getString(index));
				}
			} while (cursor.moveToNext());
			return skins;
		} catch (Exception ignored)
		{
			return skins;
		} finally
		{
			releaseCursor(cursor);
		}
	}

	public List<HomePageItem> getHomePages()
	{
		Cursor cursor = null;
		SQLiteDatabase db = openDatabase();
		try
		{
			// Most used first by count, with ties kept in insertion order through the ascending
			// sort timestamp; the column indexes below depend on this select list.
			cursor = db.rawQuery("select [_id], [title], [url], [count], [sort], [image_url] from home_page order by [count] desc, [sort] asc", null);
			if (cursor == null || !cursor.moveToFirst())
			{
				return new ArrayList<>(0);
			}
			List<HomePageItem> items = new ArrayList<>(cursor.getCount());
			do
			{
				HomePageItem item = new HomePageItem();
				item.setId(cursor.getInt(0));
				item.setTitle(cursor.getString(1));
				item.setUrl(cursor.getString(2));
				item.setCount(cursor.getInt(3));
				item.setSort(cursor.getLong(4));
				item.setImageUrl(cursor.getString(5));
				items.add(item);
			} while (cursor.moveToNext());
			return items;
		} catch (Exception ignored)
		{
			return new ArrayList<>(0);
		} finally
		{
			releaseCursor(cursor);
		}
	}

	public List<String> getSearchHistoryUrls()
	{
		Cursor cursor = null;
		SQLiteDatabase db = openDatabase();
		try
		{
			// Newest first, with num breaking ties between equal times.
			cursor = db.rawQuery("select [url] from search_history order by [time] desc,[num] desc", null);
			if (cursor == null || !cursor.moveToFirst())
			{
				return new ArrayList<>(0);
			}
			List<String> urls = new ArrayList<>(cursor.getCount());
			do
			{
				String url = cursor.getString(0);
				if (!TextUtils.isEmpty(url))
				{
					urls.add(url);
					// Stops at 500 non-empty urls; empty ones are skipped and not counted.
					if (urls.size() >= 500)
					{
						return urls;
					}
				}
			} while (cursor.moveToNext());
			return urls;
		} catch (Exception ignored)
		{
			return new ArrayList<>(0);
		} finally
		{
			releaseCursor(cursor);
		}
	}

	public int updateHomePageImage(String url, String imageUrl)
	{
		SQLiteDatabase db = openDatabase();
		try
		{
			ContentValues values = new ContentValues();
			// A null image is stored as an empty string; the result is the number of rows matched
			// by url, or -1 if an exception was caught.
			values.put("image_url", imageUrl == null ? "" : imageUrl);
			return db.update("home_page", values, "url = ?", new String[]{url});
		} catch (Exception ignored)
		{
			return -1;
		} finally
		{
			releaseCursor(null);
		}
	}

	public void updateHomePage(HomePageItem homeItem)
	{
		try
		{
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("title", homeItem.getTitle());
			values.put("url", homeItem.getUrl());
			// Only title and url change; count, sort and image_url keep their values.
			db.update("home_page", values, "_id = ?", new String[]{String.valueOf(homeItem.getId())});
		} catch (Exception ignored)
		{
		} finally
		{
			releaseCursor(null);
		}
	}

	public void updateHomePageOrder(List<HomePageItem> items)
	{
		SQLiteDatabase db = openDatabase();
		try
		{
			// All updates commit together; if any one throws, setTransactionSuccessful is skipped
			// and endTransaction rolls them back.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			for (HomePageItem item : items)
			{
				// One ContentValues object is reused, so it is cleared before each row.
				values.clear();
				values.put("sort", item.getSort());
				values.put("count", item.getCount());
				db.update("home_page", values, "_id = ?", new String[]{String.valueOf(item.getId())});
			}
			db.setTransactionSuccessful();
		} catch (Exception ignored)
		{
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
			}
			releaseCursor(null);
		}
	}
}
