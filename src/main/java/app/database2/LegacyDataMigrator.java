/*
 * Moves data from older storage into the current browser store: bookmarks, download ids, browsing
 * history and web settings. Each public method first checks its own completion flag in AppPrefs
 * and returns at once when the flag is set. A step that ends without setting its flag runs again
 * on the next call. Bookmarks and history are read from whichever older source exists and handed
 * in one batch to BrowserDbManager. The source is cleared only after that insert reports success,
 * and VersionMigrator calls all four methods from a background task.
 */
package app.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.database.BrowserDbManager;
import util.DbUtils;
import util.DebugConfig;
import theme.ThemeManager;

// 数据库升级
public class LegacyDataMigrator {
    /**
     * Tries the first-format text files first, and reads the bookmark table of browser.db only
     * when the files yield no bookmarks.
     */
    public static void restoreBookmarks(Context context) {
        if (AppPrefs.getInstance().getBoolean("prisario_restore_bookmark", false)) {
            return;
        }
        LegacyBookmarkReader legacyBookmarkReader = new LegacyBookmarkReader(context);
        List<BookmarkItem> restoreBookmarks = legacyBookmarkReader.readBookmarks();
        Cursor cursor = null;
        // A null result (files missing) and an empty list (files empty) both fall through to the
        // database branches.
        if (restoreBookmarks != null && restoreBookmarks.size() != 0) {
            DebugConfig.log("DBHelper", "第一版书签存在:" + restoreBookmarks.size());
            try {
                // Sort positions follow the order of the file lines starting at 1, so the third
                // title read gets sort 3.
                int i = 1;
                for (BookmarkItem webUrl : restoreBookmarks) {
                    webUrl.setSort(i);
                    i++;
                }
                // The flag is set and the files deleted only when the batch insert succeeds. A
                // failed insert keeps both, so the next run retries from the same files.
                if (BrowserDbManager.getInstance().addBookmarks(restoreBookmarks)) {
                    AppPrefs.getInstance().putBoolean("prisario_restore_bookmark", true);
                    DebugConfig.log("DBHelper", "删除第一版浏览记录");
                    legacyBookmarkReader.deleteLegacyFiles();
                }
                return;
            } catch (SQLException e) {
                // A SQLException leaves the flag unset, so the restore is attempted again on a
                // later call.
                return;
            }
        } else if (!BrowserHelper.isDatabaseExists(context, "browser.db")) {
            AppPrefs.getInstance().putBoolean("prisario_restore_bookmark", true);
            return;
        } else {
            try {
                SQLiteDatabase openDatabase = BrowserDatabase.getInstance().openDatabase();
                cursor = openDatabase.query("bookmark", null, null, null, null, null, null);
                DebugConfig.log("johndoelog", "第二版书签存在:" + cursor.getCount());
                List<BookmarkItem> arrayList = new ArrayList<>();
                // Walks getCount() rows from the first row. Unlike the file path, the stored sort
                // value is copied as it is instead of being renumbered.
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        BookmarkItem bookmarkItem = new BookmarkItem();
                        bookmarkItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        bookmarkItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        bookmarkItem.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                        arrayList.add(bookmarkItem);
                        cursor.moveToNext();
                    }
                }
                if (arrayList.size() != 0) {
                    if (BrowserDbManager.getInstance().addBookmarks(arrayList)) {
                        AppPrefs.getInstance().putBoolean("prisario_restore_bookmark", true);
                        DebugConfig.log("johndoelog", "删除浏览记录");
                        // The old rows are removed only after the insert succeeds. A later run
                        // then finds the table empty and falls through to setting the flag.
                        openDatabase.execSQL("delete from bookmark");
                    }
                    // Returns whether or not the insert succeeded, so a failed insert leaves the
                    // flag unset for a retry.
                    return;
                }
            } catch (SQLException e2) {
                return;
            } finally {
                // Also runs when the query threw before a cursor was assigned, in which case
                // cursor is still null.
                BrowserDatabase.getInstance().releaseCursor(cursor);
            }
        }
        // no bookmarks left in the old database: nothing more to restore
        AppPrefs.getInstance().putBoolean("prisario_restore_bookmark", true);
    }

    /**
     * Reads a count from DownloadListSize, then that many ids stored under DownloadlistValue0,
     * DownloadlistValue1 and so on, where a missing id reads as -1. For a count of 2 the list is
     * [value of DownloadlistValue0, value of DownloadlistValue1].
     */
    public static void restoreDownloads() {
        if (AppPrefs.getInstance().getBoolean("prisario_restore_download", false)) {
            return;
        }
        try {
            int count = AppPrefs.getInstance().getInt("DownloadListSize", 0);
            DebugConfig.log("johndoelog", "恢复下载文件Count = " + count);
            if (count > 0) {
                ArrayList arrayList = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    arrayList.add(Long.valueOf(AppPrefs.getInstance().getLong("DownloadlistValue" + i, -1L)));
                }
                // Only a failed insert returns early with the flag unset. A count of zero or below
                // goes straight to setting the flag.
                if (arrayList.size() != 0 && !BrowserDbManager.getInstance().addDownloadIds(arrayList)) {
                    return;
                }
            }
            // An exception from any step skips this line, so the step runs again next time.
            AppPrefs.getInstance().putBoolean("prisario_restore_download", true);
        } catch (Exception e) {
        }
    }


    /**
     * Prefers the first-format history database from HistoryDbHelper and falls back to the
     * user_history table of browser.db. table stays null when neither database exists.
     */
    public static void restoreUserHistory(Context context) {
        Cursor cursor = null;
        if (AppPrefs.getInstance().getBoolean("prisario_restore_user_history", false)) {
            return;
        }
        SQLiteOpenHelper legacyHistoryDb = new HistoryDbHelper(context);
        boolean databaseExists = BrowserHelper.isDatabaseExists(context, legacyHistoryDb.getDatabaseName());
        String table = null;
        if (databaseExists) {
            DebugConfig.log("johndoelog", "第一版浏览记录存在");
            table = "history";
        } else if (BrowserHelper.isDatabaseExists(context, "browser.db")) {
            DebugConfig.log("johndoelog", "第二版浏览记录存在");
            table = "user_history";
        }
        // A null table skips the copy and goes straight to setting the flag at the end.
        if (!TextUtils.isEmpty(table)) {
            SQLiteDatabase readableDatabase = null;
            try {
                // The first-format database is opened through its own helper and closed in
                // finally. browser.db comes from BrowserDatabase, and for it only the cursor is
                // released.
                SQLiteDatabase openDatabase = "history".equals(table) ? legacyHistoryDb.getReadableDatabase() : BrowserDatabase.getInstance().openDatabase();
                readableDatabase = openDatabase;
                cursor = openDatabase.query(table, null, null, null, null, null, null);
                DebugConfig.log("johndoelog", "浏览记录总共:" + cursor.getCount());
                ArrayList userHistoryItemList = new ArrayList();
                if (cursor.moveToFirst()) {
                    boolean hasRow = true;
                    while (hasRow) {
                        UserHistoryItem userHistoryItem = new UserHistoryItem();
                        userHistoryItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        userHistoryItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        userHistoryItem.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                        // When the table has a mark column, its value becomes the visit count.
                        // Without one, a user_history row whose URL also appears in browser.db's
                        // bookmark table gets a visit count of 1. In every other case no visit
                        // count is set.
                        int columnIndex = cursor.getColumnIndex("mark");
                        if (columnIndex != -1) {
                            userHistoryItem.setVisitCount(cursor.getInt(columnIndex));
                        } else if ("user_history".equals(table)) {
                            Cursor bookmarkCursor = null;
                            try {
                                try {
                                    // Errors in this per-row lookup are swallowed, so one failing
                                    // row does not stop the whole copy.
                                    bookmarkCursor = readableDatabase.query("bookmark", null, "url = ?", new String[]{userHistoryItem.getUrl()}, null, null, "sort desc");
                                    if (bookmarkCursor != null && bookmarkCursor.getCount() != 0) {
                                        userHistoryItem.setVisitCount(1);
                                    }
                                } catch (Exception ignored) {
                                }
                            } finally {
                                DbUtils.close(bookmarkCursor, null);
                            }
                        }
                        userHistoryItemList.add(userHistoryItem);
                        // moveToNext returns false after the last row, which ends the loop.
                        hasRow = cursor.moveToNext();
                    }
                }
                if (userHistoryItemList.size() != 0) {
                    if (BrowserDbManager.getInstance().addHistoryItems(userHistoryItemList)) {
                        AppPrefs.getInstance().putBoolean("prisario_restore_user_history", true);
                        DebugConfig.log("johndoelog", "删除浏览记录");
                        // The browser.db table is emptied by SQL, while the first-format database
                        // file is deleted entirely.
                        if (!"history".equals(table)) {
                            readableDatabase.execSQL("delete from user_history");
                        } else {
                            context.deleteDatabase(legacyHistoryDb.getDatabaseName());
                        }
                    }
                    // Returns even when the insert failed, so the flag stays unset and the copy is
                    // retried.
                    return;
                }
            } catch (SQLException e) {
                // an unreadable old database still counts as restored
            } finally {
                if (!"history".equals(table)) {
                    BrowserDatabase.getInstance().releaseCursor(cursor);
                } else {
                    DbUtils.close(cursor, readableDatabase);
                }
            }
        }
        // Reached when no old source exists, when the source had no rows, or after a SQLException.
        // In each of these cases history is marked as restored.
        AppPrefs.getInstance().putBoolean("prisario_restore_user_history", true);
    }

    /**
     * oldKeys holds the old keys and newKeys the new ones. Entries pair by position within each
     * group, so both groups must keep the same length and order. The flag is set at the end
     * whatever the values were, so this copy runs once.
     */
    public static void restoreWebSettings() {
        if (AppPrefs.getInstance().getBoolean("prisario_restore_web_setting", false)) {
            return;
        }
        // Group 0 holds ints, group 1 holds booleans, and group 2 holds strings. Each group is
        // converted by its own loop below.
        String[][] oldKeys = {new String[]{"TextSizeChange", "SearchEngine", "ClickScrollType", "Flash"},
                new String[]{"ResetTab", "ResetTab_Private", "Window", "prisario_web_support_zoom",
                        "PassWord", "prisario_flip_top_on_off", "Cookies", "prisario_pic", "Java"},
                new String[]{"download", "prisario_web_view_agent"}};
        String[][] newKeys = {new String[]{"prisario_text_size_change", "prisario_search_engine", "prisario_quick_page_flip_index", "prisario_web_flash"},
                new String[]{"prisario_restore_trace_web", "prisario_restore_no_trace_web", "prisario_window_enable", "prisario_web_support_zoom",
                        "prisario_save_password", "prisario_flip_top_on_off", "prisario_cookies_enable", "prisario_load_image_mode", "prisario_js_enable"},
                new String[]{"prisario_download_dir", "prisario_web_view_agent"}};

        int i = 0;
        for (String key : newKeys[0]) {
            if ("prisario_web_flash".equals(key)) {
                // The old Flash value was an int. 1, which is also the default when the key is
                // absent, becomes true, and any other number becomes false.
                AppPrefs.getInstance().putBoolean(key, AppPrefs.getInstance().getInt(oldKeys[0][i], 1) == 1);
            } else {
                // Missing ints default to 0, except the text size, which defaults to 100.
                int defaultValue = 0;
                if ("prisario_text_size_change".equals(key)) {
                    defaultValue = 100;
                }
                AppPrefs.getInstance().putInt(key, AppPrefs.getInstance().getInt(oldKeys[0][i], defaultValue));
            }
            i++;
        }

        for (int position = 0; position < newKeys[1].length; position++) {
            String key = newKeys[1][position];
            if ("prisario_load_image_mode".equals(key)) {
                // The old image flag is a boolean turned into a mode number: true or missing gives
                // 0, and false gives 2.
                AppPrefs.getInstance().putInt(key, AppPrefs.getInstance().getBoolean(oldKeys[1][position], true) ? 0 : 2);
            } else {
                // Missing booleans default to true, except "prisario_restore_no_trace_web" and
                // "prisario_window_enable", which default to false.
                AppPrefs.getInstance().putBoolean(key, AppPrefs.getInstance().getBoolean(oldKeys[1][position], (key.equals("prisario_restore_no_trace_web") || key.equals("prisario_window_enable")) ? false : true));
            }
        }

        for (int position = 0; position < newKeys[2].length; position++) {
            String key = newKeys[2][position];
            if ("prisario_download_dir".equals(key)) {
                // A missing download directory falls back to Environment.DIRECTORY_DOWNLOADS.
                AppPrefs.getInstance().putString(key, AppPrefs.getInstance().getString(oldKeys[2][position], Environment.DIRECTORY_DOWNLOADS));
            }
            if ("prisario_web_view_agent".equals(key)) {
                // The agent becomes 0 when the old value is Mobile or missing, and 1 for any other
                // string.
                AppPrefs.getInstance().putInt(key, !"Mobile".equals(AppPrefs.getInstance().getString(oldKeys[2][position], "Mobile")) ? 1 : 0);
            }
        }
        // 恢复主题数据
        String[] oldThemeKeys = {"prisario_style", "prisario_night"};
        String[] newThemeKeys = {"prisario_style_index", "prisario_night_mode"};
        // The style falls back to the theme config's default index, and night mode falls back to
        // off.
        AppPrefs.getInstance().putInt(newThemeKeys[0], AppPrefs.getInstance().getInt(oldThemeKeys[0], ThemeManager.getInstance().getThemeConfig().defaultStyleIndex));
        AppPrefs.getInstance().putBoolean(newThemeKeys[1], AppPrefs.getInstance().getBoolean(oldThemeKeys[1], false));
        AppPrefs.getInstance().putBoolean("prisario_restore_web_setting", true);
    }
}
