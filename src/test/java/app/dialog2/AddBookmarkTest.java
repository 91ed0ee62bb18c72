/*
 * Checks the add-bookmark dialog opened from the main screen. With only an address filled in, it
 * stays open and stores nothing; once a title is typed, the positive button stores one bookmark
 * with that title and address. emptyStore first deletes every bookmark and all history, since the
 * store carries over between tests.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.database.BrowserDbManager;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AddBookmarkTest {

    /** The store outlives a test in this JVM (BrowserDbManager is a singleton): start empty. */
    @Before
    public void emptyStore() {
        BrowserDbManager.getInstance().deleteBookmarks(BrowserDbManager.getInstance().getAllBookmarks());
        BrowserDbManager.getInstance().clearUserHistory();
    }

    @Test
    public void mainMenuAddsPageAsBookmarkAndRefusesEmptyTitle() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // What the main menu's "add to" item calls.
        BrowserDialogs.showAddBookmarkDialog(main);

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.edit_title);
        EditText address = dialog.findViewById(R.id.edit_address);
        address.setText("https://example.org/");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // An empty title keeps the dialog showing and the store empty.
        assertTrue(dialog.isShowing());
        assertEquals(0, BrowserDbManager.getInstance().getAllBookmarks().size());

        title.setText("Example");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // idle runs the posted save before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<BookmarkItem> bookmarks = BrowserDbManager.getInstance().getAllBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals("Example", bookmarks.get(0).getTitle());
        assertEquals("https://example.org/", bookmarks.get(0).getUrl());
    }
}
