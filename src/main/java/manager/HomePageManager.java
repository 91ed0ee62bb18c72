package manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.browser.entity.HomePageItem;

import java.util.ArrayList;
import java.util.List;

import app.database.BrowserDbManager;
import app.prefs.AppPrefs;

/**
 * The home page's link to the most visited sites. Earlier versions showed the most visited sites
 * (the most_visited table of BrowserDbManager) as their home page; the home page now keeps its own
 * list in browser.db, which BrowserDbHelper fills once from these legacy home pages.
 */
public class HomePageManager {

    private static volatile HomePageManager instance;

    private HomePageManager() {
    }

    public static HomePageManager getInstance() {
        if (instance == null) {
            synchronized (HomePageManager.class) {
                if (instance == null) {
                    instance = new HomePageManager();
                }
            }
        }
        return instance;
    }

    /**
     * The most visited sites as home page items, most opened first, each with its open count as
     * the count. Returns null when there are none (or they cannot be read), so the caller knows to
     * fall back to its default pages.
     */
    public static List<HomePageItem> getLegacyHomePages() {
        BrowserDbManager manager = BrowserDbManager.getInstance();
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [web_title], [web_url], [open_count] from most_visited order by [open_count] desc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            List<HomePageItem> pages = new ArrayList<>(cursor.getCount());
            do {
                HomePageItem item = new HomePageItem();
                item.setTitle(cursor.getString(0));
                item.setUrl(cursor.getString(1));
                item.setCount(cursor.getInt(2));
                pages.add(item);
            } while (cursor.moveToNext());
            return pages;
        } catch (Exception e) {
            return null;
        } finally {
            manager.closeCursor(cursor);
        }
    }

    /**
     * Removes the most visited sites once they have been copied into the home page.
     */
    public static void clearLegacyHomePages() {
        BrowserDbManager manager = BrowserDbManager.getInstance();
        SQLiteDatabase db = manager.openDatabase();
        try {
            db.delete("most_visited", null, null);
        } catch (Exception e) {
            // the rows stay, and are offered again on the next copy
        } finally {
            manager.closeCursor(null);
        }
    }

    /**
     * Records the time the most visited sites last changed in the app preferences, which tells
     * every listener registered on those preferences.
     */
    public void onMostVisitedChanged() {
        AppPrefs.getInstance().getPrefs().edit()
                .putLong("prisario_most_visited_time", System.currentTimeMillis()).apply();
    }
}
