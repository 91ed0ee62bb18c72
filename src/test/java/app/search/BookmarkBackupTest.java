package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.BrowserDbManager;

@RunWith(RobolectricTestRunner.class)
public class BookmarkBackupTest {

    /** The store outlives a test in this JVM (BrowserDbManager is a singleton): start empty. */
    @Before
    public void emptyStore() {
        BrowserDbManager.getInstance().deleteBookmarks(BrowserDbManager.getInstance().getAllBookmarks());
        BrowserDbManager.getInstance().clearUserHistory();
    }

    private static List<String> bookmarks() {
        List<String> rows = new ArrayList<>();
        for (BookmarkItem item : BrowserDbManager.getInstance().getAllBookmarks()) {
            rows.add(item.getTitle() + " " + item.getUrl() + " " + item.getType() + " " + item.getParentId());
        }
        Collections.sort(rows);
        return rows;
    }

    private static List<String> history() {
        List<String> rows = new ArrayList<>();
        for (UserHistoryItem item : BrowserDbManager.getInstance().getUserHistory()) {
            rows.add(item.getTitle() + " " + item.getUrl() + " " + item.getTime());
        }
        return rows;
    }

    @Test
    public void backupRestoredIntoEmptyStoreGivesBackTheSameRows() {
        BrowserDbManager db = BrowserDbManager.getInstance();
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle("News");
        folder.setUrl("1");
        folder.setType(1);
        db.addBookmark(folder);
        BookmarkItem page = new BookmarkItem();
        page.setTitle("Example");
        page.setUrl("https://example.org/");
        db.addBookmark(page);
        db.addHistoryItems(Collections.singletonList(UserHistoryItem.create("Wiki", "https://wikipedia.org/")));
        List<String> bookmarks = bookmarks();
        List<String> history = history();

        // What the backup button and the restore of a chosen file run.
        assertTrue(BookmarkBackup.backupDatabase());
        db.deleteBookmarks(db.getAllBookmarks());
        db.clearUserHistory();
        assertEquals(0, bookmarks().size() + history().size());
        assertTrue(BookmarkBackup.restoreBackup(BookmarkBackup.latestBackupFile(), values -> { }));

        assertEquals(bookmarks, bookmarks());
        assertEquals(history, history());
    }
}
