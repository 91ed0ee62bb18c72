package app.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.database.BrowserDbManager;
import app.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class VersionMigratorTest {

    private static final String[] DONE = {"prisario_restore_user_history", "prisario_restore_bookmark",
            "prisario_restore_web_setting", "prisario_restore_download"};

    /** The first version's bookmark files and history database, as an upgrade finds them. */
    private static void writeOldData(Application app) throws Exception {
        try (FileWriter titles = new FileWriter(new File(app.getFilesDir(), "bookmarks"));
             FileWriter urls = new FileWriter(new File(app.getFilesDir(), "bookurl"))) {
            titles.write("Example\nWiki\n");
            urls.write("https://example.org/\nhttps://wikipedia.org/\n");
        }
        SQLiteDatabase history = new HistoryDbHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("title", "News");
        row.put("url", "https://news.example/");
        row.put("time", 1700000000000L);
        history.insert("history", null, row);
        history.close();
        // Its list of the system's download ids.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DownloadListSize", 1)
                .putLong("DownloadlistValue0", 42L).commit();
    }

    /** What App.onCreate runs; its background restore is waited for. */
    private static void migrate() throws Exception {
        VersionMigrator.migrateIfNeeded();
        for (int i = 0; i < 3000 && !restored(); i++) {
            Thread.sleep(10);
        }
        // The task deletes the old data after setting its mark.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean restored() {
        for (String flag : DONE) {
            if (!AppPrefs.getInstance().getBoolean(flag, false)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (BookmarkItem item : BrowserDbManager.getInstance().getAllBookmarks()) {
            rows.add(item.getTitle() + " " + item.getUrl());
        }
        for (UserHistoryItem item : BrowserDbManager.getInstance().getUserHistory()) {
            rows.add(item.getTitle() + " " + item.getUrl() + " " + item.getTime());
        }
        rows.sort(null);
        return rows;
    }

    @Test
    public void anUpgradeMovesTheOldBookmarksHistoryAndDownloadListOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start ran the migration with nothing old; now a store of an old version.
        for (String flag : DONE) {
            AppPrefs.getInstance().putBoolean(flag, false);
        }
        AppPrefs.getInstance().putInt("version_code", 300);
        // The old version kept the user agent by name under the key that now holds its index.
        AppPrefs.getInstance().putString("prisario_web_view_agent", "Mobile");
        writeOldData(app);

        migrate();
        List<String> moved = List.of("Example https://example.org/", "News https://news.example/ 1700000000000",
                "Wiki https://wikipedia.org/");
        assertEquals(moved, rows());
        assertEquals(List.of(42L), BrowserDbManager.getInstance().getDownloadIds());
        assertFalse(new File(app.getFilesDir(), "bookmarks").exists());
        assertFalse(app.getDatabasePath("history.db").exists());
        assertEquals(598, AppPrefs.getInstance().getInt("version_code", 0));

        // The next start finds old data again (say, left by a failed delete): nothing moves twice.
        writeOldData(app);
        migrate();
        assertEquals(moved, rows());
        assertEquals(List.of(42L), BrowserDbManager.getInstance().getDownloadIds());
    }
}
