/*
 * Robolectric tests for bookmark folders: making, renaming and opening them, moving bookmarks and
 * folders through the folder-tree page, drag reordering, and the tree's rows after scrolling.
 * Tests seed the shared store with add, which inserts an item and reads it back so its store id
 * can serve as a parent. open builds BookmarkActivity and waits for the top level's rows. Pages
 * laid over the bookmark screen are found by fragment tag through page, and moveSelected
 * long-presses a row and taps move to bring up the tree. The activity and list fields are set by
 * open, or directly by a test, before row or moveSelected reads them.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bookmark.BookmarkHost;
import app.database.BrowserDbManager;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFoldersTest {

    /**
     * Set by open, or directly by a test; row, moveSelected and page all read them.
     */
    private BookmarkActivity activity;
    private RecyclerView list;

    @Before
    public void emptyStore() {
        // Empties the singleton store before each test so the rows come only from what that test
        // adds.
        BrowserDbManager.getInstance().deleteBookmarks(BrowserDbManager.getInstance().getAllBookmarks());
        AppContext.getInstance().setAppStarted(true);
    }

    /**
     * Folders (type 1) get a URL built from the title, and links get an https URL from the
     * lowercased title, so each title gives its own URL. Parent -1 with level 0 is how these tests
     * place an item at the top. The item is looked up again by title so the returned copy carries
     * the id the store gave it.
     */
    private static BookmarkItem add(String title, int type, int parent, int level) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(type == 1 ? "folder-" + title : "https://" + title.toLowerCase() + ".example/");
        item.setType(type);
        item.setParentId(parent);
        item.setFolderLevel(level);
        item.setCreateTime(System.currentTimeMillis());
        BrowserDbManager.getInstance().addBookmarkUnique(item);
        return find(title);
    }

    /**
     * Linear scan by title. It returns the first match when titles repeat and null when none
     * matches, so tests keep titles unique.
     */
    private static BookmarkItem find(String title) {
        for (BookmarkItem item : BrowserDbManager.getInstance().getAllBookmarks()) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The text view id differs between lists: item_title in the bookmark list, item_folder_title
     * in the folder tree.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    /**
     * When the title isn't among the attached rows, indexOf gives -1, and getChildAt(-1) returns
     * null.
     */
    private View row(String title) {
        return list.getChildAt(titles(list, R.id.item_title).indexOf(title));
    }

    /**
     * Returns only once exactly the given number of rows are attached.
     */
    private RecyclerView open(int rows) throws Exception {
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        list = activity.findViewById(R.id.bm_list);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /** The page put over the bookmark page under the tag; its folder list once loaded. */
    private RecyclerView page(String tag, int rows) throws Exception {
        // Idling lets the pending fragment transaction commit, so findFragmentByTag can see the
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView tree = page.getView().findViewById(R.id.bookmark_recycler);
        // A page without bookmark_recycler gives null, and then no wait is made.
        if (tree != null) {
            waitFor(() -> tree.getChildCount() == rows);
        }
        return tree;
    }

    private static void tap(RecyclerView tree, String folder) {
        // Finds the tree row by its folder title and clicks its parent_layout, not the row view
        // itself.
        tree.getChildAt(titles(tree, R.id.item_folder_title).indexOf(folder)).findViewById(R.id.parent_layout).performClick();
    }

    private void moveSelected(String title) {
        // The long press selects this row; move then opens the folder tree for that selection.
        row(title).performLongClick();
        activity.findViewById(R.id.bm_move).performClick();
    }

    @Test
    public void foldersAreMadeRenamedOpenedAndBookmarksMovedIntoThem() throws Exception {
        BookmarkItem work = add("Work", 1, -1, 0);
        add("Alpha", 0, -1, 0);
        add("Beta", 0, -1, 0);
        // Three top-level rows: the folder Work and the links Alpha and Beta.
        open(3);

        // The toolbar's new folder makes one in the open folder.
        activity.findViewById(R.id.bm_new_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_folder_name)).setText("News");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // The new folder goes into the top level, since that is the folder open, so the row count
        // goes from 3 to 4.
        waitFor(() -> list.getChildCount() == 4);
        // A row's menu renames a folder.
        row("News").findViewById(R.id.item_menu_more).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_folder_name)).setText("Daily");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        waitFor(() -> titles(list, R.id.item_title).contains("Daily"));

        // Move a bookmark: the folder tree lists the top and every folder.
        moveSelected("Alpha");
        // Three tree rows are expected: the top, whose label is the root_directory string, then
        // Work and Daily.
        RecyclerView tree = page("BookmarkFolderTreeFragment", 3);
        assertEquals(activity.getString(R.string.root_directory), titles(tree, R.id.item_folder_title).get(0));
        tap(tree, "Work");
        // Tapping a folder in the tree moves the selection straight away. Alpha leaves the top (4
        // rows to 3), and its parent becomes Work's id.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(work.getId(), find("Alpha").getParentId());

        // Move into a new folder made from the tree, under a parent chosen in a second tree.
        moveSelected("Beta");
        // The tree is waited for before create_new_folder, which sits on that page, is pressed.
        page("BookmarkFolderTreeFragment", 3);
        activity.findViewById(R.id.create_new_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new-folder page is found by its own tag. Its view is kept for filling in the name,
        // choosing a parent and saving.
        View newFolder = activity.getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment").getView();
        ((EditText) newFolder.findViewById(R.id.edit_folder_name)).setText("Trips");
        newFolder.findViewById(R.id.select_parent_folder).performClick();
        // The parent picker is a second tree whose tag is the tree tag followed by the new-folder
        // tag. It also lists three rows.
        tap(page("BookmarkFolderTreeFragmentBookmarkNewFolderFragment", 3), "Work");
        shadowOf(Looper.getMainLooper()).idle();
        // After picking, the parent button shows the chosen folder's title.
        assertEquals("Work", ((TextView) newFolder.findViewById(R.id.select_parent_folder)).getText().toString());
        newFolder.findViewById(R.id.save_image).performClick();
        // Saving makes Trips under Work and moves Beta into it. That leaves Work and Daily at the
        // top, so 2 rows.
        waitFor(() -> list.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages are gone once the save completes.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment"));
        BookmarkItem trips = find("Trips");
        assertEquals(work.getId(), trips.getParentId());
        // Levels follow depth: Work is 0, Trips inside it is 1, and Beta inside Trips is 2.
        assertEquals(1, trips.getFolderLevel());
        assertEquals(trips.getId(), find("Beta").getParentId());
        assertEquals(2, find("Beta").getFolderLevel());

        // Open the folder: its folder (with its count) and bookmark; back goes up, then leaves.
        row("Work").performClick();
        // Inside Work, its folder Trips is listed before the bookmark Alpha.
        waitFor(() -> titles(list, R.id.item_title).equals(List.of("Trips", "Alpha")));
        // A folder row's description counts its bookmarks. Trips holds only Beta, giving "1 "
        // followed by the bookmark string.
        assertEquals("1 " + activity.getText(R.string.bookmark), ((TextView) row("Trips").findViewById(R.id.item_des)).getText().toString());
        activity.onBackPressed();
        // Either order of the two top folders passes, so this check doesn't rely on how they are
        // sorted.
        waitFor(() -> titles(list, R.id.item_title).equals(List.of("Work", "Daily")) || titles(list, R.id.item_title).equals(List.of("Daily", "Work")));
        activity.onBackPressed();
        // At the top level, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** A folder's bookmarks as the store orders them (highest sort first). */
    private static List<String> stored(int folder) {
        // getBookmarksByParentAndType with type 0 returns links only. The comparator b − a puts
        // higher sort values first, so sorts 3, 1, 2 come out as 3, 2, 1.
        List<BookmarkItem> items = BrowserDbManager.getInstance().getBookmarksByParentAndType(folder, 0);
        items.sort((a, b) -> b.getSort() - a.getSort());
        List<String> titles = new ArrayList<>();
        items.forEach(item -> titles.add(item.getTitle()));
        return titles;
    }

    @Test
    public void dragOrderIsKeptAndTheTreeLeavesOutTheMovedFolders() throws Exception {
        // Box holds Inner, which holds Deep: three levels deep. Other holds the links X, Y and Z,
        // and W is a top-level link. The top therefore shows three rows: Box, Other and W.
        BookmarkItem box = add("Box", 1, -1, 0);
        BookmarkItem inner = add("Inner", 1, box.getId(), 1);
        add("Deep", 1, inner.getId(), 2);
        BookmarkItem other = add("Other", 1, -1, 0);
        for (String title : new String[]{"X", "Y", "Z"}) {
            add(title, 0, other.getId(), 1);
        }
        add("W", 0, -1, 0);
        open(3);

        // After the top (two folders), a folder of bookmarks only: in edit mode a row dragged by
        // its handle over the next one takes its place, and the order is kept.
        row("Other").performClick();
        // The list shows Z, Y, X, which is the order stored returns for these three.
        waitFor(() -> titles(list, R.id.item_title).equals(List.of("Z", "Y", "X")));
        // The page inside the activity is reached by its tag and cast to BookmarkHost, so the test
        // can call exitEditing and goBack on it directly.
        BookmarkHost host = (BookmarkHost) activity.getSupportFragmentManager().findFragmentByTag("BookmarkStyleAFragment");
        activity.findViewById(R.id.bm_edit).performClick();
        // The 50 ms idle lets edit mode lay out the drag handles before their positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View dragged = row("Y");
        View handle = dragged.findViewById(R.id.item_drag);
        // x is the handle's horizontal centre. y is the handle's vertical centre shifted by the
        // row's top within the list.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = dragged.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Six events: DOWN at step 0, MOVE at steps 1 to 4, UP at step 5, each a third of a row
        // lower than the last. With a 90 px row the pointer goes y, y+30, …, y+150, ending 5/3
        // rows below the start. A 20 ms idle after each event lets the drag handling react.
        for (int step = 0; step <= 5; step++) {
            MotionEvent event = MotionEvent.obtain(0, 0, step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y + step * dragged.getHeight() / 3f, 0);
            list.dispatchTouchEvent(event);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        host.exitEditing();
        // The store is polled until Y sits after X, showing the drop changed the stored sort
        // values.
        waitFor(() -> stored(other.getId()).equals(List.of("Z", "X", "Y")));
        // Going up and opening Other again checks that the new order still shows once the list is
        // rebuilt.
        host.goBack();
        waitFor(() -> titles(list, R.id.item_title).contains("Other"));
        row("Other").performClick();
        waitFor(() -> titles(list, R.id.item_title).equals(List.of("Z", "X", "Y")));

        // Moving Box and W: the tree offers neither Box nor the folders inside it.
        host.goBack();
        waitFor(() -> titles(list, R.id.item_title).contains("Box"));
        // The long press selects Box. While selecting, a plain click on W adds W to the selection.
        row("Box").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        row("W").performClick();
        activity.findViewById(R.id.bm_move).performClick();
        // Only two tree rows: the top and Other. Box, being moved, is left out, and so are Inner
        // and Deep inside it.
        RecyclerView tree = page("BookmarkFolderTreeFragment", 2);
        assertEquals(List.of(activity.getString(R.string.root_directory), "Other"), titles(tree, R.id.item_folder_title));
        tap(tree, "Other");
        // Both selected items leave the top, so only Other remains.
        waitFor(() -> list.getChildCount() == 1);
        // The folders inside go one level deeper with it.
        assertEquals(other.getId(), find("Box").getParentId());
        // Each moved item goes one level deeper: Box and W from 0 to 1, Inner from 1 to 2, and
        // Deep from 2 to 3.
        assertEquals(1, find("Box").getFolderLevel());
        assertEquals(1, find("W").getFolderLevel());
        assertEquals(2, find("Inner").getFolderLevel());
        assertEquals(3, find("Deep").getFolderLevel());
    }

    @Test
    public void aLongTreeKeepsEachRowsIndentAndMarkWhenScrolled() throws Exception {
        // 25 top-level folders, F10 through F34, so the tree is longer than the screen.
        for (int i = 10; i < 35; i++) {
            add("F" + i, 1, -1, 0);
        }
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        list = activity.findViewById(R.id.bm_list);
        // More than three rows means the list has bound; not all 25 need to be attached.
        waitFor(() -> list.getChildCount() > 3);
        // Moves whichever folder shows first, which opens the tree with the top as the open
        // folder.
        moveSelected(titles(list, R.id.item_title).get(0));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tree = activity.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment")
                .getView().findViewById(R.id.bookmark_recycler);
        waitFor(() -> tree.getChildCount() > 3);
        // Scrolling 3000 px pushes the first rows off screen, so the views are reused and bound
        // for other folders.
        tree.scrollBy(0, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows drawn again for other folders: one spacer each, and only the open folder (the top,
        // now scrolled away) is marked.
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            // Exactly 3 children in parent_layout per row: rebinding a view for another folder
            // must not add a second spacer.
            assertEquals(3, ((ViewGroup) row.findViewById(R.id.parent_layout)).getChildCount());
            // A null colour filter on the icon means the open folder's mark was not carried onto
            // the reused rows.
            assertNull(((ImageView) row.findViewById(R.id.item_folder_icon)).getColorFilter());
        }
    }
}
