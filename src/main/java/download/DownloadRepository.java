package download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.saf.DocumentFileHelper;
import util.AppContext;
import util.DbUtils;
import util.DebugConfig;

/**
 * The download records, kept in a database of their own ("downloads.db"). The list screens read
 * them from here; the download manager writes each task's row as it changes.
 */
public class DownloadRepository {

    private static final String TABLE = "download_task";

    private static DbHelper helper;

    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new DbHelper(AppContext.getInstance().getContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Writes the task's row, adding it when the task is new.
     */
    public static void update(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("task_key", task.key);
        values.put("url", task.url);
        values.put("title", task.title);
        values.put("file_name", task.fileName);
        values.put("folder", task.folder);
        values.put("file_path", task.filePath);
        values.put("total_size", task.totalSize);
        values.put("bytes_so_far", task.bytesSoFar);
        values.put("status", task.status);
        values.put("date", task.date);
        values.put("file_type", task.fileType);
        if (task.extra instanceof ProgressExtra1) {
            ProgressExtra1 extra = (ProgressExtra1) task.extra;
            values.put("mime_type", extra.mMimeType);
            values.put("opened", extra.isOpenedFile);
            values.put("folder_path", extra.mFolderAbsolutePath);
            values.put("folder_uri", extra.mFolderContentUri);
        }
        try {
            getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            DebugConfig.logError("DownloadRepository", e);
        }
    }

    public static void delete(DownloadTask task) {
        try {
            getDatabase().delete(TABLE, "task_key = ?", new String[]{task.key});
        } catch (Exception e) {
            DebugConfig.logError("DownloadRepository", e);
        }
    }

    public static void deleteAll() {
        try {
            getDatabase().delete(TABLE, null, null);
        } catch (Exception e) {
            DebugConfig.logError("DownloadRepository", e);
        }
    }

    /**
     * Every record, newest first.
     */
    public static List<DownloadTask> queryTasks() {
        return query(null, null, "date DESC");
    }

    /**
     * The downloads not finished yet (waiting, running, paused or failed), ordered by the column
     * named by sortBy ("fileName", "totalSize" or "date"; any other value orders by date).
     */
    public static List<DownloadTask> queryAllSorted(boolean ascending, String sortBy) {
        return query("status != ?", new String[]{String.valueOf(DownloadTask.STATUS_FINISH)},
                orderBy(ascending, sortBy));
    }

    /**
     * The finished downloads, ordered as {@link #queryAllSorted(boolean, String)} orders.
     */
    public static List<DownloadTask> queryFinishedSorted(boolean ascending, String sortBy) {
        return query("status = ?", new String[]{String.valueOf(DownloadTask.STATUS_FINISH)},
                orderBy(ascending, sortBy));
    }

    /**
     * The downloads not finished yet, by date.
     */
    public static List<DownloadTask> queryAll(boolean ascending) {
        return queryAllSorted(ascending, "date");
    }

    /**
     * The finished downloads, by date.
     */
    public static List<DownloadTask> queryFinished(boolean ascending) {
        return queryFinishedSorted(ascending, "date");
    }

    /**
     * Renames a finished download's file, keeping it in its folder. Returns 0 when renamed, -1
     * when the folder already holds a file of that name, -2 when the rename failed.
     */
    public static int rename(DownloadTask task, String newName) {
        if (task.filePath == null || newName == null) {
            return -2;
        }
        File file = new File(task.filePath);
        File target = new File(file.getParentFile(), newName);
        if (newName.equals(file.getName())) {
            return 0;
        }
        String folderPath = null;
        String folderUri = null;
        if (task.extra instanceof ProgressExtra1) {
            folderPath = ((ProgressExtra1) task.extra).mFolderAbsolutePath;
            folderUri = ((ProgressExtra1) task.extra).mFolderContentUri;
        }
        if (DocumentFileHelper.getDocumentFile(target, folderPath, folderUri).exists()) {
            return -1;
        }
        if (!DocumentFileHelper.getDocumentFile(file, folderPath, folderUri).renameTo(newName)) {
            return -2;
        }
        // A title that was the file name follows the rename; another title (a screenshot's) stays.
        if (task.title == null || task.title.equals(task.fileName)) {
            task.title = newName;
        }
        task.fileName = newName;
        task.filePath = target.getAbsolutePath();
        update(task);
        return 0;
    }

    /**
     * The ORDER BY of a sort: names A to Z when ascending, sizes and dates largest first
     * otherwise. Only known columns are used, since sortBy ends up in the SQL text.
     */
    private static String orderBy(boolean ascending, String sortBy) {
        String column;
        if ("fileName".equals(sortBy)) {
            column = "file_name COLLATE NOCASE";
        } else if ("totalSize".equals(sortBy)) {
            column = "total_size";
        } else {
            column = "date";
        }
        return column + (ascending ? " ASC" : " DESC");
    }

    private static List<DownloadTask> query(String selection, String[] args, String orderBy) {
        List<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(TABLE, null, selection, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                tasks.add(read(cursor));
            }
        } catch (Exception e) {
            DebugConfig.logError("DownloadRepository", e);
        } finally {
            DbUtils.close(cursor, null);
        }
        return tasks;
    }

    private static DownloadTask read(Cursor c) {
        DownloadTask task = new DownloadTask();
        task.key = c.getString(c.getColumnIndexOrThrow("task_key"));
        task.url = c.getString(c.getColumnIndexOrThrow("url"));
        task.title = c.getString(c.getColumnIndexOrThrow("title"));
        task.fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
        task.folder = c.getString(c.getColumnIndexOrThrow("folder"));
        task.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
        task.totalSize = c.getLong(c.getColumnIndexOrThrow("total_size"));
        task.bytesSoFar = c.getLong(c.getColumnIndexOrThrow("bytes_so_far"));
        task.progress = task.totalSize > 0 ? task.bytesSoFar * 1f / task.totalSize : 0f;
        task.status = c.getInt(c.getColumnIndexOrThrow("status"));
        task.date = c.getLong(c.getColumnIndexOrThrow("date"));
        task.fileType = c.getString(c.getColumnIndexOrThrow("file_type"));
        ProgressExtra1 extra = new ProgressExtra1(task.key);
        extra.mMimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
        extra.isOpenedFile = c.getInt(c.getColumnIndexOrThrow("opened"));
        extra.mFolderAbsolutePath = c.getString(c.getColumnIndexOrThrow("folder_path"));
        extra.mFolderContentUri = c.getString(c.getColumnIndexOrThrow("folder_uri"));
        task.extra = extra;
        return task;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "task_key TEXT PRIMARY KEY, url TEXT, title TEXT, file_name TEXT, folder TEXT, "
                    + "file_path TEXT, total_size INTEGER, bytes_so_far INTEGER, status INTEGER, "
                    + "date INTEGER, file_type TEXT, mime_type TEXT, opened INTEGER DEFAULT 0, "
                    + "folder_path TEXT, folder_uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only version so far: there is nothing to upgrade from.
        }
    }
}
