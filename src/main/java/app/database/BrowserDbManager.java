/*
 * Manages the browser's SQLite tables for bookmarks, history, most-visited sites, ad-block rules,
 * download ids and per-URL location-request modes through one process-wide instance. Every public
 * method opens the database with openDatabase and releases it with closeCursor, usually in a
 * finally block; a shared AtomicInteger counts these pairs, so nested calls reuse one handle. Read
 * methods copy cursor rows into new entity objects and return an empty list, zero, null or the
 * current list size when there are no rows or an exception occurs. Batch writes run inside a
 * transaction, and bookmark inserts and deletes also update the mark column of matching
 * user_history rows through setHistoryMark.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import event.HistoryChangedEvent;
import util.AppContext;
import util.DbUtils;
import common.ResultCode;
import manager.HomePageManager;
import model.AdBlockItem;
import model.MostVisitedItem;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds one DatabaseHelper and hands out a single shared SQLiteDatabase whose lifetime follows the
 * open/close reference count, so callers never hold their own helper.
 */
public class BrowserDbManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands a thread a reference
     * to an instance that is only partly constructed.
     */
    private volatile static BrowserDbManager 	instance = null;

    /**
     * Built once in the constructor; its getWritableDatabase result is stored in database each
     * time the open count goes from zero to one.
     */
    private DatabaseHelper dbHelper;

    /**
     * Shared handle that is valid only while openCount is above zero; methods receive it from
     * openDatabase and must not keep it after their matching closeCursor call.
     */
    private SQLiteDatabase database;

    /**
     * Number of openDatabase calls not yet matched by closeCursor; nested calls such as
     * addBookmarkUnique calling getBookmarksByParentId raise it to 2, so the inner close leaves
     * the handle open for the outer method.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    /**
     * Private so getInstance is the only way to create an instance; it needs AppContext to already
     * hold a context.
     */
    private BrowserDbManager() {
        dbHelper = new DatabaseHelper(AppContext.getInstance().getContext());
    }

    /**
     * Lazily creates the singleton; the outer null check skips locking once it exists, and the
     * inner check stops two threads that both passed the outer check from each building an
     * instance.
     */
    public static BrowserDbManager getInstance() {

        if (instance == null) {
            synchronized (BrowserDbManager.class) {
                if (instance == null) {
                    instance = new BrowserDbManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns every ad_block row as an AdBlockItem holding id, url and class name; an empty table
     * or any exception yields a new empty list.
     */
    public List<AdBlockItem> getAdBlocks() {
        List<AdBlockItem> adBlocks = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // The column order in the select fixes the indexes 0 to 2 read below, so adding or
            // reordering columns needs both places changed.
            cursor = db.rawQuery("select [_id], [url], [a_class] from ad_block", null);
            // moveToFirst returns false for an empty result, which turns an empty table into an
            // empty list before the do-while reads a row.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<AdBlockItem>(0);
            }

            // The row count is only used to size the list up front; the do-while form works
            // because moveToFirst already placed the cursor on the first row.
            int recordCount = cursor.getCount();
            adBlocks = new ArrayList<AdBlockItem>(recordCount);
            do {
                AdBlockItem item = new AdBlockItem();
                item.setId(cursor.getInt(0));
                item.setUrl(cursor.getString(1));
                item.setClassName(cursor.getString(2));
                adBlocks.add(item);
            } while (cursor.moveToNext());

            return adBlocks;
        } catch (Exception e) {
            return new ArrayList<AdBlockItem>(0);
        } finally {
            // Runs on every path, including the early return for no rows, so the open count is
            // always decremented and the cursor released.
            closeCursor(cursor);
        }
    }

    /**
     * Lists all bookmark rows, folders included, ordered from the highest sort value down, so the
     * entry given the largest sort by the add methods comes first.
     */
    public List<BookmarkItem> getAllBookmarks() {
        List<BookmarkItem> bookmarks = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Indexes 0 to 8 used below follow this column list; last_open_time is read as a long
            // and the rest of the numeric columns as ints.
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                                "[type], [folder_level], [last_open_time] from bookmark order by sort desc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<BookmarkItem>(0);
            }

            int recordCount = cursor.getCount();
            bookmarks = new ArrayList<BookmarkItem>(recordCount);
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setSort(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setType(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setLastOpenTime(cursor.getLong(8));
                bookmarks.add(bookmarkItem);
            } while (cursor.moveToNext());

            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<BookmarkItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Looks up by primary key, so the list holds at most one item; callers check for emptiness
     * rather than null.
     */
    public List<BookmarkItem> getBookmarkById(int id) {
        List<BookmarkItem> bookmarks = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                            "[type], [folder_level], [last_open_time] from bookmark where [_id] = ?",
                    new String[] { String.valueOf(id) });
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<BookmarkItem>(0);
            }

            int recordCount = cursor.getCount();
            bookmarks = new ArrayList<BookmarkItem>(recordCount);
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setSort(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setType(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setLastOpenTime(cursor.getLong(8));
                bookmarks.add(bookmarkItem);
            } while (cursor.moveToNext());

            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<BookmarkItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns every bookmark whose url equals the argument exactly, which can be more than one
     * row; useful for checking whether a page is already bookmarked.
     */
    public List<BookmarkItem> getBookmarkByUrl(String url) {
        List<BookmarkItem> bookmarks = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                            "[type], [folder_level], [last_open_time] from bookmark where [url] = ?",
                    new String[] { url });
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<BookmarkItem>(0);
            }

            int recordCount = cursor.getCount();
            bookmarks = new ArrayList<BookmarkItem>(recordCount);
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setSort(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setType(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setLastOpenTime(cursor.getLong(8));
                bookmarks.add(bookmarkItem);
            } while (cursor.moveToNext());

            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<BookmarkItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the direct children of one folder, highest sort first; it does not descend into
     * subfolders.
     */
    public List<BookmarkItem> getBookmarksByParentId(int parentId) {
        List<BookmarkItem> bookmarks = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                            "[type], [folder_level], [last_open_time] from bookmark where [parent_id] = ? order by sort desc",
                    new String[] { String.valueOf(parentId) });
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<BookmarkItem>(0);
            }

            int recordCount = cursor.getCount();
            bookmarks = new ArrayList<BookmarkItem>(recordCount);
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setSort(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setType(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setLastOpenTime(cursor.getLong(8));
                bookmarks.add(bookmarkItem);
            } while (cursor.moveToNext());

            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<BookmarkItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same as getBookmarksByParentId but filtered by type and also reads create_time as a tenth
     * column, which only this query fills in.
     */
    public List<BookmarkItem> getBookmarksByParentAndType(int parentId, int type) {
        List<BookmarkItem> bookmarks = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                            "[type], [folder_level], [last_open_time], [create_time] from bookmark " +
                            "where [parent_id] = ? and [type] = ? order by sort desc",
                    new String[] { String.valueOf(parentId), String.valueOf(type) });
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<BookmarkItem>(0);
            }

            int recordCount = cursor.getCount();
            bookmarks = new ArrayList<BookmarkItem>(recordCount);
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(cursor.getInt(0));
                bookmarkItem.setTitle(cursor.getString(1));
                bookmarkItem.setUrl(cursor.getString(2));
                bookmarkItem.setSort(cursor.getInt(3));
                bookmarkItem.setImageUrl(cursor.getString(4));
                bookmarkItem.setParentId(cursor.getInt(5));
                bookmarkItem.setType(cursor.getInt(6));
                bookmarkItem.setFolderLevel(cursor.getInt(7));
                bookmarkItem.setLastOpenTime(cursor.getLong(8));
                // Index 9 exists only because this select adds create_time after last_open_time;
                // the other bookmark queries leave createTime unset.
                bookmarkItem.setCreateTime(cursor.getLong(9));
                bookmarks.add(bookmarkItem);
            } while (cursor.moveToNext());

            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<BookmarkItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Walks the folder tree below parentId depth first and appends only type 0 rows, with just
     * type and url set, to the caller's list; returns the list's size after the walk, for example
     * 3 more entries for a folder with two links and a subfolder holding one link.
     */
    public int collectBookmarks(List<BookmarkItem> bookmarks, int parentId) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                            "[type], [folder_level], [last_open_time] from bookmark where [parent_id] = ? order by sort desc",
                    new String[] { String.valueOf(parentId) });
            if (cursor == null || !cursor.moveToFirst()) {
                // An empty folder contributes nothing, so the size returned is whatever the
                // caller's list already held.
                return bookmarks.size();
            }

            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setType(cursor.getInt(6));
                // Type 0 rows are the ones collected as links; any other type is treated as a
                // folder and descended into using its _id as the next parentId.
                if (bookmarkItem.getType() == 0) {
                    bookmarkItem.setUrl(cursor.getString(2));
                    bookmarks.add(bookmarkItem);
                } else {
                    // The recursive call opens its own reference and cursor; its return value is
                    // not needed because it appends to the same list.
                    collectBookmarks(bookmarks, cursor.getInt(0));
                }
            } while (cursor.moveToNext());

            return bookmarks.size();
        } catch (Exception e) {
            return bookmarks.size();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Collects folders (type 1) under parentId depth first, parents before their children, into
     * the caller's list, skipping any folder whose id appears in excludeBookmarks together with
     * that folder's whole subtree.
     */
    public List<BookmarkItem> collectFolderBookmarks(List<BookmarkItem> bookmarks,
                                                     int parentId, List<BookmarkItem> excludeBookmarks) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [sort], [image_url], [parent_id], " +
                            "[type], [folder_level], [last_open_time] from bookmark " +
                            "where [type] = 1 and [parent_id] = ? order by sort desc",
                    new String[] {String.valueOf(parentId) });
            // At the top level a parent with no child folders returns a fresh empty list rather
            // than the caller's list; inside recursion the return value is ignored, so this only
            // ends that branch.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<BookmarkItem>(0);
            }

            do {
                boolean exclude = false;
                // Matching is by id only; a null or empty exclude list means every folder is kept.
                if (excludeBookmarks != null && excludeBookmarks.size() > 0) {
                    for (BookmarkItem item : excludeBookmarks) {
                        if (item.getId() == cursor.getInt(0)) {
                            exclude = true;
                            break;
                        }
                    }
                }

                if (!exclude) {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    bookmarkItem.setId(cursor.getInt(0));
                    bookmarkItem.setTitle(cursor.getString(1));
                    bookmarkItem.setUrl(cursor.getString(2));
                    bookmarkItem.setSort(cursor.getInt(3));
                    bookmarkItem.setImageUrl(cursor.getString(4));
                    bookmarkItem.setParentId(cursor.getInt(5));
                    bookmarkItem.setType(cursor.getInt(6));
                    bookmarkItem.setFolderLevel(cursor.getInt(7));
                    bookmarkItem.setLastOpenTime(cursor.getLong(8));
                    bookmarks.add(bookmarkItem);

                    // Recursing right after adding the folder places each folder's descendants
                    // directly behind it in the list, giving a pre-order listing of the tree.
                    collectFolderBookmarks(bookmarks, cursor.getInt(0), excludeBookmarks);
                }
            } while (cursor.moveToNext());

            return bookmarks;
        } catch (Exception e) {
            return new ArrayList<BookmarkItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Shortcut for the non-private download table.
     */
    public List<Long> getDownloadIds() {
        return queryDownloadIds(false);
    }

    /**
     * Returns the download_id values from download_private when privateMode is true, otherwise
     * from download; an empty table or an exception gives an empty list.
     */
    public List<Long> queryDownloadIds(boolean privateMode) {
        List<Long> downloadIds = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // The table name is chosen by the boolean alone, so only these two fixed names can
            // reach the query text.
            cursor = db.rawQuery("select [_id], [download_id] from "
                    + (privateMode ? "download_private" : "download"), null);
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<Long>(0);
            }

            int recordCount = cursor.getCount();
            downloadIds = new ArrayList<Long>(recordCount);
            // The index is looked up by name once outside the loop instead of using position 1 of
            // the select.
            int downloadIdIdx = cursor.getColumnIndex("download_id");
            do {
                downloadIds.add(cursor.getLong(downloadIdIdx));
            } while (cursor.moveToNext());

            return downloadIds;
        } catch (Exception e) {
            return new ArrayList<Long>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the stored mode for an exact url match, or 0 when no row exists or the query fails.
     */
    public int getRequestLocationMode(String url) {
        int mode = 0;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("request_location", null, "url = ?",
                    new String[] { url }, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return mode;
            }

            // Selecting all columns means index 2 is the third column of request_location, so this
            // read depends on the table's column order.
            mode = cursor.getInt(2);
            return mode;
        } catch (Exception e) {
            return mode;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns history rows newest first by time.
     */
    public List<UserHistoryItem> getUserHistory() {
        List<UserHistoryItem> userHistory = null;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], " +
                    "[time], [mark], [image_url] from user_history order by [time] desc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                return new ArrayList<UserHistoryItem>(0);
            }

            int recordCount = cursor.getCount();
            userHistory = new ArrayList<UserHistoryItem>(recordCount);
            do {
                UserHistoryItem item = new UserHistoryItem();
                // The row's _id is kept in the item's type field and, on the next lines, the mark
                // column in visitCount; deleteHistoryItem and deleteHistoryItems read the id back
                // from type.
                item.setType(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setUrl(cursor.getString(2));
                item.setTime(cursor.getLong(3));
                item.setVisitCount(cursor.getInt(4));
                item.setIcon(cursor.getString(5));
                userHistory.add(item);
            } while (cursor.moveToNext());

            return userHistory;
        } catch (Exception e) {
            return new ArrayList<UserHistoryItem>(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Refuses items with an empty url and returns false; otherwise writes the url and class with
     * insert or replace and returns true unless the statement throws.
     */
    public boolean insertAdBlock(AdBlockItem adBlockItem) {
        if (TextUtils.isEmpty(adBlockItem.getUrl())) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            String insert = "insert or replace into ad_block ([url], [a_class]) values (?, ?)";
            db.execSQL(insert, new String[]{ adBlockItem.getUrl(), adBlockItem.getClassName() });
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Passing null still balances the openDatabase call above; without it the count would
            // never return to zero and the handle would stay open.
            closeCursor(null);
        }
    }

    /**
     * Appends a bookmark at the top of the sort order and marks matching history rows as
     * bookmarked; returns RESULT_ERROR for an empty url, RESULT_SQL_ERROR for SQLException and
     * RESULT_SUCCESS otherwise.
     */
    public int addBookmark(BookmarkItem bookmarkItem) {
        if (TextUtils.isEmpty(bookmarkItem.getUrl())) {
            return ResultCode.RESULT_ERROR;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // Computes the next sort as one above the current maximum, for example 8 when the
            // highest sort is 7, so the new bookmark sorts first under order by sort desc; newSort
            // stays 0 if no row is read.
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            int newSort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                newSort = cursor.getInt(0);
            }

            String sql = "insert into bookmark ([title], [url], [sort], [create_time], [last_open_time]) values (?, ?, ?, ?, ?)";
            db.execSQL(sql, new String[] { bookmarkItem.getTitle(), bookmarkItem.getUrl(), String.valueOf(newSort),
                    String.valueOf(bookmarkItem.getCreateTime()), String.valueOf(bookmarkItem.getLastOpenTime()) });

            // Uses the same handle, which stays open because this method still holds its
            // reference; setHistoryMark neither opens nor closes.
            setHistoryMark(db, bookmarkItem.getUrl(), 1);

            return ResultCode.RESULT_SUCCESS;
        } catch (SQLException e) {
            return ResultCode.RESULT_SQL_ERROR;
        } catch (Exception e) {
            return ResultCode.RESULT_ERROR;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Inserts title, url and sort as given by each item, with no history marking and no new sort
     * computed; returns false only for a null or empty list or an exception.
     */
    public boolean addBookmarks(List<BookmarkItem> bookmarkList) {
        if (bookmarkList == null || bookmarkList.size() == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            String sql = "insert into bookmark ([title], [url], [sort]) values (?, ?, ?)";
            for (BookmarkItem item : bookmarkList) {
                // Items missing a title or url are skipped silently, so the method can return true
                // even when nothing was inserted.
                if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(item.getUrl())) {
                    db.execSQL(sql, new String[] { item.getTitle(), item.getUrl(), String.valueOf(item.getSort()) });
                }
            }
            // Marking success before the finally block ends the transaction is what commits the
            // inserts; an exception skips this line and endTransaction rolls the batch back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The inTransaction check keeps endTransaction from being called when beginTransaction
            // itself failed.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * Inserts a bookmark or folder with explicit type, parent and level, but first refuses a
     * folder title already used by a folder under the same parent, returning RESULT_SQL_ERROR in
     * that case; an empty title returns RESULT_ERROR.
     */
    public int addBookmarkUnique(BookmarkItem bookmarkItem) {
        if (TextUtils.isEmpty(bookmarkItem.getTitle())) {
            return ResultCode.RESULT_ERROR;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // exists folder with same title within the same parent, just return
            List<BookmarkItem> existingBookmarks = getBookmarksByParentId(bookmarkItem.getParentId());
            for (BookmarkItem item : existingBookmarks) {
                if (item.getType() == 1 && item.getTitle().equals(bookmarkItem.getTitle())) {
                    // The duplicate case reuses RESULT_SQL_ERROR, so callers cannot tell it apart
                    // from a real SQLException by the code alone.
                    return ResultCode.RESULT_SQL_ERROR;
                }
            }

            // Sort is global across the whole bookmark table, not per parent, so a new item also
            // sorts first in its own folder.
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            int newSort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                newSort = cursor.getInt(0);
            }

            String sql = "insert into bookmark ([title], [url], [sort], [type], [parent_id], [folder_level], [create_time]) " +
                    "values (?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new String[] { bookmarkItem.getTitle(), bookmarkItem.getUrl(), String.valueOf(newSort),
                    String.valueOf(bookmarkItem.getType()), String.valueOf(bookmarkItem.getParentId()),
                    String.valueOf(bookmarkItem.getFolderLevel()), String.valueOf(bookmarkItem.getCreateTime()) });

            return ResultCode.RESULT_SUCCESS;
        } catch (SQLException e) {
            return ResultCode.RESULT_SQL_ERROR;
        } catch (Exception e) {
            return ResultCode.RESULT_ERROR;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Turns one history entry into a bookmark with its title, url and icon, stamps both create and
     * last-open time with the current clock, and marks the history rows for that url; failures are
     * swallowed.
     */
    public void addBookmarkFromHistory(UserHistoryItem userHistoryItem) {
        if (TextUtils.isEmpty(userHistoryItem.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
            int newSort = 0;
            if (cursor != null && cursor.moveToFirst()) {
                newSort = cursor.getInt(0);
            }

            // Both time columns get separate currentTimeMillis calls, so they can differ by a
            // millisecond.
            String sql = "insert or replace into bookmark ([title], [url], [image_url], [sort], [create_time], [last_open_time]) " +
                    "values (?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new String[] { userHistoryItem.getTitle(), userHistoryItem.getUrl(), userHistoryItem.getIcon(),
                    String.valueOf(newSort), String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis()) });

            // Sets mark to 1 on every user_history row with this url, matching the flag addHistory
            // computes for newly bookmarked pages.
            setHistoryMark(db, userHistoryItem.getUrl(), 1);
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Batch form of addBookmarkFromHistory run in one transaction; any exception rolls back all
     * the inserts and marks done so far.
     */
    public void addBookmarksFromHistory(List<UserHistoryItem> userHistoryList) {
        if (userHistoryList.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            for (UserHistoryItem userHistoryItem : userHistoryList) {
                // The maximum is read again for each item, and earlier inserts in the same
                // transaction are visible to it, so with a maximum of 9 the items get sorts 10, 11
                // and so on in list order.
                cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
                int newSort = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    newSort = cursor.getInt(0);
                }

                String sql = "insert or replace into bookmark ([title], [url], [image_url], [sort], [create_time], [last_open_time]) " +
                        "values (?, ?, ?, ?, ?, ?)";
                db.execSQL(sql, new String[] { userHistoryItem.getTitle(), userHistoryItem.getUrl(), userHistoryItem.getIcon(),
                        String.valueOf(newSort), String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis()) });

                setHistoryMark(db, userHistoryItem.getUrl(), 1);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(cursor);
        }
    }

    /**
     * Shortcut for the non-private download table.
     */
    public boolean addDownloadIds(List<Long> downloadIds) {
        return insertDownloadIds(downloadIds, false);
    }

    /**
     * Stores each id into download_private or download inside one transaction; returns false for a
     * null or empty list or when any insert fails, in which case none are kept.
     */
    public boolean insertDownloadIds(List<Long> downloadIds, boolean privateMode) {
        if (downloadIds == null || downloadIds.size() == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            // insert or replace lets an id that is already stored be written again without failing
            // the batch when the table enforces uniqueness.
            String sql = "insert or replace into " + (privateMode ? "download_private" : "download")
                    + " ([download_id]) values (?)";
            for (Long downloadId : downloadIds) {
                db.execSQL(sql, new String[] { String.valueOf(downloadId) });
            }
            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * Increments the item's own open count, writes url, title and the new count to most_visited,
     * then tells the home page and event bus listeners; null items, empty urls and the built-in
     * home page are ignored.
     */
    public void recordMostVisited(MostVisitedItem item) {
        if (item == null) {
            return;
        }

        // The bundled home page asset is never counted, so it cannot appear among the most visited
        // sites.
        if ("file:///android_asset/home/home_page.html".equals(item.getUrl())) {
            return;
        }

        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }

        // The count comes from the caller's object, not the table, and is changed on that object;
        // an item arriving with 4 is stored and left holding 5.
        item.setOpenCount(item.getOpenCount() + 1);

        SQLiteDatabase db = openDatabase();
        try {
            String insert = "insert or replace into most_visited ([web_url], [web_title], [open_count]) values (?, ?, ?)";
            db.execSQL(insert, new String[] { item.getUrl(), item.getTitle(), String.valueOf(item.getOpenCount()) });
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }

        // These notifications run after the finally block, so listeners are told even when the
        // write threw and was swallowed.
        HomePageManager.getInstance().onMostVisitedChanged();

        EventBus.getDefault().post(new HistoryChangedEvent());
    }

    /**
     * Stores or overwrites the mode for a url; an empty url is ignored and write failures are
     * swallowed.
     */
    public void saveRequestLocation(String url, int mode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            String sql = "insert or replace into request_location ([url], [mode]) values (?, ?)";
            db.execSQL(sql, new String[] { url, String.valueOf(mode) });
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Records a visit with the item's title, url and time, computing the bookmark flag from the
     * bookmark table instead of trusting the item.
     */
    public void addHistory(UserHistoryItem item) {
        if (TextUtils.isEmpty(item.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("bookmark", null, "url = ?",
                    new String[] { item.getUrl() }, null, null, "sort desc");
            // 1 when the url is bookmarked, 0 otherwise
            int mark = 0;
            if (cursor != null && cursor.getCount() != 0) {
                mark = 1;
            }

            // Only title, url, time and mark are written; image_url is filled later by
            // updateHistoryImageUrl.
            String insert = "insert or replace into user_history ([title], [url], [time], [mark]) values (?, ?, ?, ?)";
            db.execSQL(insert, new String[] { item.getTitle(), item.getUrl(), String.valueOf(item.getTime()), String.valueOf(mark) });
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Bulk-inserts history in one transaction, skipping items without title or url; returns false
     * for a null or empty list or any failure.
     */
    public boolean addHistoryItems(List<UserHistoryItem> userHistoryItems) {
        if (userHistoryItems == null || userHistoryItems.size() == 0) {
            return false;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            String insert = "insert or replace into user_history ([title], [url], [time], [mark]) values (?, ?, ?, ?)";
            for (UserHistoryItem item : userHistoryItems) {
                if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(item.getUrl())) {
                    // Unlike addHistory, the mark column here is written from the item's
                    // visitCount, the field getUserHistory fills from mark.
                    db.execSQL(insert, new String[] { item.getTitle(), item.getUrl(), String.valueOf(item.getTime()), String.valueOf(item.getVisitCount()) });
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    // Reference-counted: the database is opened by the first user and closed by the last one
    public synchronized SQLiteDatabase openDatabase() {
        // The first opener fetches the handle; later openers get the same one while the count
        // stays above zero.
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Decrements the open count; the cursor is always handed to DbUtils.close, and the database
     * only when this call releases the last reference.
     */
    public synchronized void closeCursor(Cursor cursor) {
        if (openCount.decrementAndGet() == 0) {
            DbUtils.close(cursor, database);
        } else {
            DbUtils.close(cursor, null);
        }
    }

    /**
     * Sets image_url on all bookmarks with this url, storing an empty string for null, and returns
     * the number of rows changed or -1 on error.
     */
    public int updateBookmarkImageUrl(String url, String imageUrl) {
        SQLiteDatabase db = openDatabase();

        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("image_url", imageUrl == null ? "" : imageUrl);

            int updateRows = db.update("bookmark", updateValues, "url = ?", new String[]{url});
            return updateRows;
        } catch (Exception e) {
            return -1;
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Rewrites title, url, parent, folder level and last open time of the row with the item's id;
     * sort and type are not touched, and failures are swallowed.
     */
    public void updateBookmark(BookmarkItem bookmarkItem) {
        try {
            SQLiteDatabase db = openDatabase();

            ContentValues updateValues = new ContentValues();
            updateValues.put("title", bookmarkItem.getTitle());
            updateValues.put("url", bookmarkItem.getUrl());
            updateValues.put("parent_id", bookmarkItem.getParentId());
            updateValues.put("folder_level", bookmarkItem.getFolderLevel());
            updateValues.put("last_open_time", bookmarkItem.getLastOpenTime());

            db.update("bookmark", updateValues, "_id = ?", new String[]{String.valueOf(bookmarkItem.getId())});
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Walks the child folders of bookmarkItem depth first and sets each one's folder_level to its
     * parent's level plus one, so moving a folder from level 2 gives its subfolders 3 and theirs
     * 4.
     */
    public boolean updateFolderLevels(BookmarkItem bookmarkItem) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], " +
                            "[sort], [image_url], [parent_id], [type], [folder_level], " +
                            "[last_open_time] from bookmark where " +
                            "[type] = 1 and [parent_id] = ? order by sort desc",
                    new String[]{String.valueOf(bookmarkItem.getId())});
            // False means the folder has no child folders, which is how the recursion stops;
            // callers cannot use it to tell this apart from an error.
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }

            do {
                BookmarkItem item = new BookmarkItem();
                item.setId(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setUrl(cursor.getString(2));
                item.setSort(cursor.getInt(3));
                item.setImageUrl(cursor.getString(4));
                item.setParentId(cursor.getInt(5));
                item.setType(cursor.getInt(6));
                // The level is derived from the passed parent rather than read from the row, so
                // the parent item must already carry its new level before this is called.
                item.setFolderLevel(bookmarkItem.getFolderLevel() + 1);
                item.setLastOpenTime(cursor.getLong(8));

                updateBookmark(item);
                // The updated item, holding the new level, becomes the parent for the next level
                // down; link rows (non-folders) are not selected and keep their stored level.
                updateFolderLevels(item);
            } while (cursor.moveToNext());

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Writes each item's sort to its row by id in one transaction; nothing is written if any
     * update fails, and the failure is swallowed.
     */
    public void updateBookmarkSorts(List<BookmarkItem> bookmarks) {
        SQLiteDatabase db = openDatabase();

        try {
            db.beginTransaction();
            String sql = "update bookmark set [sort]= ? where [_id] = ?";
            for (BookmarkItem bookmarkItem : bookmarks) {
                db.execSQL(sql, new String[]{String.valueOf(bookmarkItem.getSort()), String.valueOf(bookmarkItem.getId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * Sets image_url on every history row with this url, storing an empty string for null; returns
     * rows changed or -1 on error.
     */
    public int updateHistoryImageUrl(String url, String imageUrl) {
        SQLiteDatabase db = openDatabase();

        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("image_url", imageUrl == null ? "" : imageUrl);

            int updateRows = db.update("user_history", updateValues, "url = ?", new String[]{url});
            return updateRows;
        } catch (Exception e) {
            return -1;
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Uses the caller's already open handle and never opens or closes one, so it must only run
     * while the caller holds a reference; an empty url does nothing and errors are swallowed so
     * the caller keeps going.
     */
    public void setHistoryMark(SQLiteDatabase db, String url, int mark) {
        try {
            if (!TextUtils.isEmpty(url)) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("mark", mark);

                db.update("user_history", updateValues, "url = ?", new String[]{url});
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Removes every stored location mode, so getRequestLocationMode returns 0 for all urls
     * afterwards.
     */
    public void clearRequestLocations() {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("request_location", null, null);
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Removes all history rows in one statement; errors are swallowed.
     */
    public void clearUserHistory() {
        SQLiteDatabase db = openDatabase();

        try {
            db.delete("user_history", null, null);
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Deletes ad_block rows by url; String.valueOf turns a null url into the text "null" rather
     * than a null argument.
     */
    public void deleteAdBlock(AdBlockItem adBlockItem) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("ad_block", "url = ?", new String[] { String.valueOf(adBlockItem.getUrl()) });
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Deletes one row by id, then clears the history mark for its url; requires a non-empty url
     * even though the delete itself matches by id.
     */
    public void deleteBookmark(BookmarkItem bookmarkItem) {
        if (TextUtils.isEmpty(bookmarkItem.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.delete("bookmark", "_id = ?", new String[] { String.valueOf(bookmarkItem.getId()) });
            setHistoryMark(db, bookmarkItem.getUrl(), 0);
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Deletes every bookmark row with this exact url and clears the mark on matching history rows.
     */
    public void deleteBookmarkByUrl(String bookmarkUrl) {
        if (TextUtils.isEmpty(bookmarkUrl)) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.delete("bookmark", "url = ?", new String[] { bookmarkUrl });
            setHistoryMark(db, bookmarkUrl, 0);
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Deletes a mixed selection in one transaction: links are removed directly and their history
     * marks cleared, while anything else is handed to deleteBookmarkTree to remove the whole
     * subtree.
     */
    public void deleteBookmarks(List<BookmarkItem> bookmarkItems) {
        if (bookmarkItems.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();

        try {
            db.beginTransaction();
            for (BookmarkItem bookmarkItem : bookmarkItems) {
                if (bookmarkItem.getType() == 0) {
                    db.delete("bookmark", "_id = ?", new String[] { String.valueOf(bookmarkItem.getId()) });
                    setHistoryMark(db, bookmarkItem.getUrl(), 0);
                } else {
                    // deleteBookmarkTree begins its own transaction on the same handle, which
                    // nests inside this one, so the outer setTransactionSuccessful decides whether
                    // the combined work commits.
                    deleteBookmarkTree(bookmarkItem);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * Deletes a folder and, depth first, everything under it; an empty title stops the call with
     * nothing deleted.
     */
    public void deleteBookmarkTree(BookmarkItem bookmark) {
        if (TextUtils.isEmpty(bookmark.getTitle())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        // The folder row is deleted before its children are read, which is fine because children
        // are found by parent_id, not by joining on the folder.
        db.delete("bookmark", "_id = ?", new String[] { String.valueOf(bookmark.getId()) });

        // Children are loaded into a list before any are deleted, so the deletes below do not
        // disturb the cursor that produced them.
        List<BookmarkItem> children = getBookmarksByParentId(bookmark.getId());
        try {
            // Each level of the tree gets its own transaction; when called from deleteBookmarks
            // these are nested inside the caller's transaction.
            db.beginTransaction();
            for (BookmarkItem child : children) {
                if (child.getType() == 0) {
                    db.delete("bookmark", "_id = ?", new String[] { String.valueOf(child.getId()) });
                    setHistoryMark(db, child.getUrl(), 0);
                } else {
                    deleteBookmarkTree(child);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * For each history entry, deletes every bookmark with its url and clears the mark on matching
     * history rows, all within one transaction.
     */
    public void deleteBookmarksMatchingHistory(List<UserHistoryItem> userHistoryItems) {
        if (userHistoryItems.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (UserHistoryItem userHistoryItem : userHistoryItems) {
                db.delete("bookmark", "url = ?", new String[] { userHistoryItem.getUrl() });
                setHistoryMark(db, userHistoryItem.getUrl(), 0);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * Deletes one history row using the id that getUserHistory stored in the item's type field; an
     * empty url stops the call first.
     */
    public void deleteHistoryItem(UserHistoryItem userHistoryItem) {
        if (TextUtils.isEmpty(userHistoryItem.getUrl())) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            // Only the single row with this id is removed, so other history rows with the same url
            // remain.
            db.delete("user_history", "_id = ?", new String[] { String.valueOf(userHistoryItem.getType()) });
        } catch (Exception e) {
            //do nothing
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Deletes each listed history row by the id held in its type field, all in one transaction.
     */
    public void deleteHistoryItems(List<UserHistoryItem> userHistoryItems) {
        if (userHistoryItems.isEmpty()) {
            return;
        }

        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (UserHistoryItem item : userHistoryItems) {
                db.delete("user_history", "_id = ?", new String[]{String.valueOf(item.getType())});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
        }
    }

    /**
     * Returns the class stored for an exact url match, or null when there is no row or the query
     * fails; if several rows match, only the first is read.
     */
    public String getAdBlockClass(String url) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("ad_block", new String[]{"a_class"},
                    "url = ?", new String[] { url }, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(0);
        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

}
