/*
 * Copies the app's browser database file out to a public backup folder, and later restores
 * bookmarks and history from such a copy into the live database. A restore copies the chosen
 * backup into the app's databases directory and opens it there. It reads the bookmark table and
 * writes it through BrowserDbManager's database, then does the same for the history table. One
 * callback gets progress on a 0–100 scale in four quarters: reading bookmarks 0–25, writing
 * bookmarks 25–50, reading history 50–75, writing history 75–100. The scoped-storage flag drives
 * both backup naming and the newest-backup lookup, so backupDatabase and latestBackupFile must see
 * the same flag value.
 */
package app.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import util.AppContext;
import app.database.BrowserDbManager;
import config.FeatureFlags;
import task.ProgressCallback;
import util.FileUtil;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkBackup {
    /**
     * The folder is relative to the public external storage root, and under scoped storage it sits
     * inside Downloads; it is fixed once at class load, so a later flag change is not picked up.
     */
    public static final String BACKUP_DIR =
            FeatureFlags.getInstance().useScopedStorage() ?
                    Environment.DIRECTORY_DOWNLOADS+"/WebBrowser/Backup" :
                    "WebBrowser/Backup";
    /**
     * Backups sit in a subfolder named after the package, so each package name keeps its own
     * backup set.
     */
    public static final String BACKUP_PATH =
            Environment.getExternalStoragePublicDirectory(BACKUP_DIR)+"/"+
                    AppContext.getInstance().getContext().getPackageName();
    /**
     * latestBackupFile filters by this extension, so files written under the other flag setting
     * are not found.
     */
    public static final String BACKUP_EXTENSION =
            FeatureFlags.getInstance().useScopedStorage() ? ".srt" : ".ijs";

    /**
     * Copies the live database file to a new backup name and returns FileUtil.copyPath's result.
     */
    public static boolean backupDatabase() {
        String path = AppContext.getInstance().getContext().getDatabasePath(
                "web_view_lib.db").toString();

        String newFile = BACKUP_PATH+"/Bookmarks&History";
        // With scoped storage the first free number is appended: if Bookmarks&History and
        // Bookmarks&History(1) exist, i ends at 2 and the copy becomes Bookmarks&History(2).
        // Without the flag the same name is used each time.
        if (FeatureFlags.getInstance().useScopedStorage() && new File(newFile+BACKUP_EXTENSION).exists()) {
            int i = 1;
            while (new File(newFile+"("+i+")"+BACKUP_EXTENSION).exists()) {
                i++;
            }
            newFile += "("+i+")";
        }
        newFile += BACKUP_EXTENSION;

        return FileUtil.copyPath(path, newFile);
    }

    /**
     * Returns the backup to restore, or null when none is found.
     */
    public static File latestBackupFile() {
        if (FeatureFlags.getInstance().useScopedStorage()) {
            // numbered backups: the highest existing number is the latest
            int i = 1;
            while (new File(BACKUP_PATH+
                    "/Bookmarks&History("+i+")"+BACKUP_EXTENSION).exists()) {
                i++;
            }
            // If no numbered file exists, i stays 1 and the unnumbered name is tried; otherwise
            // i-1 is the last number found, e.g. (1) and (2) leave i at 3 and pick (2). The scan
            // stops at the first missing number.
            String r = (i==1) ?
                    BACKUP_PATH+"/Bookmarks&History"+BACKUP_EXTENSION :
                    BACKUP_PATH+"/Bookmarks&History("+(i-1)+")"+BACKUP_EXTENSION;
            File res = new File(r);
            return res.exists() ? res : null;
        } else {
            // Without scoped storage any file in the folder with the extension counts, and the
            // most recently modified one is returned.
            File directory = new File(BACKUP_PATH);
            File[] files = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() &&
                            pathname.getName().endsWith(BACKUP_EXTENSION);
                }
            });

            // listFiles gives null when the folder is missing or unreadable, which is handled like
            // an empty folder.
            if (files != null && files.length != 0) {
                List<File> list = new ArrayList<File>(files.length);
                Collections.addAll(list, files);
                // Orders newest first so index 0 is the latest; files with equal times keep their
                // listed order because Collections.sort is stable.
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                return list.get(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Reads the bookmark rows in sort order. On an empty table, a missing table or a failed query
     * it returns null and still reports 25, so the bar reaches the end of this quarter.
     */
    private static List<BookmarkItem> readBookmarks(SQLiteDatabase db,
            ProgressCallback<Integer> callback) {
        String sql = "select * from bookmark order by sort asc";

        Cursor cursor = null;
        try { ;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int len = cursor.getCount();
                List<BookmarkItem> dataList = new ArrayList<BookmarkItem>(len);
                do {
                    BookmarkItem item = new BookmarkItem();
                    // Columns are looked up by name, so a backup whose schema lacks a column still
                    // loads, using the defaults from the get*Column helpers.
                    item.setId(getIntColumn(cursor, "_id"));
                    item.setTitle(getStringColumn(cursor, "title"));
                    item.setUrl(getStringColumn(cursor, "url"));
                    item.setSort(getIntColumn(cursor, "sort"));
                    item.setImageUrl(getStringColumn(cursor, "image_url"));
                    item.setParentId(getIntColumn(cursor, "parent_id"));
                    item.setType(getIntColumn(cursor, "type"));
                    item.setFolderLevel(getIntColumn(cursor, "folder_level"));
                    item.setCreateTime(getLongColumn(cursor, "create_time"));
                    item.setLastOpenTime(getLongColumn(cursor, "last_open_time"));
                    dataList.add(item);
                    if (callback != null) {
                        // Maps rows read onto 0–25; with 200 rows, after row 50 this is
                        // (int)(50/200f*25) = 6.
                        callback.onProgress(new Integer[]{(int)((float)dataList.size()/len*25)});
                    }
                } while (cursor.moveToNext());
                return dataList;
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (callback != null) {
            callback.onProgress(new Integer[]{25});
        }
        return null;
    }

    private static List<UserHistoryItem> readHistory(SQLiteDatabase db,
            ProgressCallback<Integer> callback) {
        // History is read newest first, and the columns are read by position in this select list's
        // order.
        String sql = "select [_id], "+
                "[title], [url], [time], [mark], [image_url]"+
                " from user_history"+
                " order by [time] desc";

        Cursor cursor = null;
        try { ;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int len = cursor.getCount();
                List<UserHistoryItem> dataList = new ArrayList<UserHistoryItem>(len);
                do {
                    UserHistoryItem item = new UserHistoryItem();
                    item.setType(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setUrl(cursor.getString(2));
                    item.setTime(cursor.getLong(3));
                    item.setVisitCount(cursor.getInt(4));
                    item.setIcon(cursor.getString(5));
                    dataList.add(item);
                    if (callback != null) {
                        // Uses the same scaling shifted into 50–75: row 100 of 400 gives
                        // (int)(0.25*25+50) = 56.
                        callback.onProgress(new Integer[]{(int)((float)dataList.size()/len*25+50)});
                    }
                } while (cursor.moveToNext());
                return dataList;
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            if (cursor != null)
                cursor.close();
        }

        if (callback != null) {
            callback.onProgress(new Integer[]{75});
        }
        return null;
    }

    /**
     * A missing column yields 0, except parent_id, which yields -1.
     */
    private static int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName) != -1 ?
                cursor.getInt(cursor.getColumnIndex(columnName)) :
                "parent_id".equals(columnName) ? -1 : 0;
    }

    private static long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName) != -1 ?
                cursor.getLong(cursor.getColumnIndex(columnName)) : 0;
    }

    /**
     * A missing text column yields an empty string rather than null.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName) != -1 ?
                cursor.getString(cursor.getColumnIndex(columnName)) : "";
    }

    /**
     * Returns false for a null backup, a failed copy, or an exception while opening or reading.
     * The write steps catch their own errors, so true does not mean every row was written.
     */
    public static boolean restoreBackup(File backup,
            ProgressCallback<Integer> callback) {
        if (backup == null) {
            return false;
        }
        // The parent of filesDir is the app data folder, so the copy lands beside the app's other
        // databases rather than being opened in place.
        File dbDir = new File(AppContext.getInstance().getContext().getFilesDir().getParent(),
                "databases");
        if (!dbDir.exists() && !dbDir.mkdirs()) {
            return false;
        }
        File file = new File(dbDir, "web_backup.db");

        if (!FileUtil.copyFile(backup, file)) {
            return false;
        }

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);

            // Bookmarks are written before history is read, so writeHistory can find the restored
            // bookmark URLs when it sets each row's mark.
            List<BookmarkItem> bookmarks = readBookmarks(db, callback);
            writeBookmarks(bookmarks, callback);

            List<UserHistoryItem> history = readHistory(db, callback);
            writeHistory(history, callback);
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return true;
    }

    /**
     * Appends restored bookmarks after existing ones, with folders first and then pages, and
     * reports 25–50; null or empty input jumps straight to 50.
     */
    private static void writeBookmarks(List<BookmarkItem> list,
            ProgressCallback<Integer> callback) {
        if (list == null || list.size() == 0) {
            if (callback != null) {
                callback.onProgress(new Integer[]{50});
            }
            return;
        }

        SQLiteDatabase db = BrowserDbManager.getInstance().openDatabase();
        try {
            db.beginTransaction();

            // New rows take sort values after the current maximum; if the query fails, sort stays
            // 0.
            int sort = 0;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                        "select max(sort)+1 "+
                                "from bookmark",
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    sort = cursor.getInt(0);
                }
            } catch (Exception e) {
                // Do nothing
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Type 0 marks a page; any other type is handled as a folder.
            List<BookmarkItem> pages = new ArrayList<BookmarkItem>();
            List<BookmarkItem> folders = new ArrayList<BookmarkItem>();
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).getType() == 0) {
                    pages.add(list.get(i));
                } else {
                    folders.add(list.get(i));
                }
            }
            // Folders are ordered by their old parent id, ascending.
            Collections.sort(folders, new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem left, BookmarkItem right) {
                    return left.getParentId()-right.getParentId(); }
            });
            // The caller's list is reordered in place, with folders ahead of pages.
            list.clear();
            list.addAll(folders);
            list.addAll(pages);
            // Flags entries whose parent id has already been rewritten, so a new id that equals
            // another folder's old id does not trigger a second rewrite.
            boolean[] remapped = new boolean[list.size()];

            for (int i=0; i<list.size(); i++) {
                BookmarkItem item = list.get(i);
                try {
                    ContentValues values = new ContentValues();
                    values.put("title", item.getTitle());
                    values.put("url", item.getUrl());
                    values.put("sort", sort);
                    values.put("image_url", item.getImageUrl());
                    values.put("parent_id", item.getParentId());
                    values.put("type", item.getType());
                    values.put("folder_level", item.getFolderLevel());
                    values.put("last_open_time", item.getLastOpenTime());
                    values.put("create_time", item.getCreateTime());
                    // insert returns the new row's id, which replaces the folder's old id in its
                    // children below.
                    long id = db.insert("bookmark", null, values);

                    if (item.getType() == 0) {
                        // A page marks history entries with the same URL as bookmarked.
                        BrowserDbManager.getInstance().setHistoryMark(db, item.getUrl(), 1);
                    } else {
                        // point the children of this folder at its new id
                        for (int j=i; j<list.size(); j++) {
                            // Only entries from i onward are scanned, so a child is remapped only
                            // if it comes after its folder in the reordered list. For example, if
                            // folder old id 7 is inserted as 42, each later child with parent 7
                            // that is not yet remapped gets parent 42.
                            if (!remapped[j] && list.get(j).getParentId() == item.getId()) {
                                list.get(j).setParentId((int)id);
                                remapped[j] = true;
                            }
                        }
                    }

                    sort++;

                    if (callback != null) {
                        // Maps position i+1 of n onto 25–50; for example, 10 of 40 gives
                        // (int)(0.25*25+25) = 31.
                        callback.onProgress(new Integer[]{(int)((float)(i+1)/list.size()*25+25)});
                    }
                } catch (Exception e) {
                    // A failing row is skipped, and the transaction still commits the others.
                    continue;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
            // insert in this call is rolled back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BrowserDbManager.getInstance().closeCursor(null);
        }
    }

    /**
     * Inserts each history entry inside one transaction and sets mark to 1 when a bookmark has the
     * same URL. It reports 75–100, and null or empty input jumps to 100.
     */
    private static void writeHistory(List<UserHistoryItem> list,
            ProgressCallback<Integer> callback) {
        if (list == null || list.size() == 0) {
            if (callback != null) {
                callback.onProgress(new Integer[]{100});
            }
            return;
        }

        SQLiteDatabase db = BrowserDbManager.getInstance().openDatabase();
        try {
            db.beginTransaction();

            for (int i=0; i<list.size(); i++) {
                UserHistoryItem item = list.get(i);

                Cursor cursor = null;
                try {
                    cursor = db.query("bookmark", null,
                            "url = ?",
                            new String[] { item.getUrl() },
                            null, null,
                            "sort desc");
                    // Only the row count matters here, so the requested order does not affect the
                    // mark.
                    boolean mark = cursor != null && cursor.getCount() != 0;

                    String[] values = {
                            item.getTitle(),
                            item.getUrl(),
                            String.valueOf(item.getTime()),
                            String.valueOf(mark ? 1 : 0),
                            item.getIcon()
                    };

                    // Each entry becomes a new row; nothing here checks for an existing entry with
                    // the same URL.
                    db.execSQL("insert into user_history "+
                            "([title], [url], [time], [mark], [image_url]) "+
                            "values (?, ?, ?, ?, ?)",
                            values);
                } catch (Exception e) {
                    // Do nothing
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (callback != null) {
                    // For example, the 3rd of 12 entries gives (int)(3/12f*25+75) = 81.
                    callback.onProgress(new Integer[]{(int)((float)(i+1)/list.size()*25+75)});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BrowserDbManager.getInstance().closeCursor(null);
        }
    }
}
