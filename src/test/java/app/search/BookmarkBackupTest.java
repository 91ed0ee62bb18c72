/*
 * Robolectric test that a backup made from the settings screen restores the same bookmarks and
 * history into an emptied BrowserDbManager store. It seeds a folder, a page and one history entry,
 * and snapshots them as text rows. It backs up through the backup dialog, empties the store,
 * restores through the More menu, and compares the snapshots. Each background step is awaited
 * through the toast text it ends with.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SettingActivity;

import app.database.BrowserDbManager;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class BookmarkBackupTest {

    /** The store outlives a test in this JVM (BrowserDbManager is a singleton): start empty. */
    @Before
    public void emptyStore() {
        // Deletes every bookmark the store returns, then clears the history.
        BrowserDbManager.getInstance().deleteBookmarks(BrowserDbManager.getInstance().getAllBookmarks());
        BrowserDbManager.getInstance().clearUserHistory();
    }

    private static List<String> bookmarks() {
        List<String> rows = new ArrayList<>();
        for (BookmarkItem item : BrowserDbManager.getInstance().getAllBookmarks()) {
            // One line per bookmark with title, url, type and parent id. The lines are sorted so
            // the comparison does not depend on the order in which the store returns rows.
            rows.add(item.getTitle() + " " + item.getUrl() + " " + item.getType() + " " + item.getParentId());
        }
        Collections.sort(rows);
        return rows;
    }

    private static List<String> history() {
        List<String> rows = new ArrayList<>();
        for (UserHistoryItem item : BrowserDbManager.getInstance().getUserHistory()) {
            // History lines keep the store's order and include the time, so a restore must give
            // back the same times in the same order.
            rows.add(item.getTitle() + " " + item.getUrl() + " " + item.getTime());
        }
        return rows;
    }

    @Test
    public void backupRestoredIntoEmptyStoreGivesBackTheSameRows() throws Exception {
        BrowserDbManager db = BrowserDbManager.getInstance();
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle("News");
        // The folder's url is the text 1 and its type is 1. The page below leaves type and parent
        // unset.
        folder.setUrl("1");
        folder.setType(1);
        db.addBookmark(folder);
        BookmarkItem page = new BookmarkItem();
        page.setTitle("Example");
        page.setUrl("https://example.org/");
        db.addBookmark(page);
        db.addHistoryItems(Collections.singletonList(UserHistoryItem.create("Wiki", "https://wikipedia.org/")));
        // Snapshots taken before the backup; the final asserts compare against these.
        List<String> bookmarks = bookmarks();
        List<String> history = history();

        // Settings, "Back up and restore bookmarks": back up now.
        AppContext.getInstance().setAppStarted(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.backup_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.backup).performClick();
        // Waits for the success toast so the store is not emptied before the backup has finished.
        MainScreens.waitFor(() -> "Backup success".equals(ShadowToast.getTextOfLatestToast()));
        db.deleteBookmarks(db.getAllBookmarks());
        db.clearUserHistory();
        // Both tables must be empty here, or a restore that did nothing would still pass.
        assertEquals(0, bookmarks().size() + history().size());

        // Again: the backup is listed; More, Restore, Confirm.
        settings.findViewById(R.id.backup_restore).performClick();
        Dialog backups = ShadowDialog.getLatestDialog();
        // The list of backups fills in after the dialog opens, so the test waits until its layout
        // shows.
        MainScreens.waitFor(() -> backups.findViewById(R.id.backup_data_layout).getVisibility() == View.VISIBLE);
        backups.findViewById(R.id.more).performClick();
        ArrayList<View> restore = new ArrayList<>();
        // The More menu is the latest dialog. Its Restore entry is found by text, and the first
        // match is taken.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(restore, "Restore", View.FIND_VIEWS_WITH_TEXT);
        restore.get(0).performClick();
        // The restore is confirmed in the confirmation dialog that opens next.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        MainScreens.waitFor(() -> "Restore success".equals(ShadowToast.getTextOfLatestToast()));

        // Both lists are sorted, so equality means every row came back exactly once, with none
        // lost or added.
        assertEquals(bookmarks, bookmarks());
        assertEquals(history, history());
    }
}
