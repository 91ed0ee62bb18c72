/*
 * Opens the home shortcut editor from the long-press menu on the main screen and checks that edits
 * reach the stored shortcuts. One test renames the first shortcut through the edit dialog. The
 * other drags the first row below the second, deletes the new first row, and checks both the
 * database and the main screen after the editor's result is handed back. openEditor waits until
 * the editor's list is filled and laid out, because later steps read row views by position.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database2.BrowserDatabase;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.entity.HomePageItem;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class HomeItemEditActivityTest {

    @After
    public void tearDown() throws Exception {
        // Resets the shared main screen state so the next test starts fresh.
        MainScreens.reset();
    }

    /** The long-press menu of the first shortcut: Edit. */
    private static HomeItemEditActivity openEditor(MainActivity main, List<HomePageItem> items) throws InterruptedException {
        // The title text view is found first, then its ancestors are climbed to the list's direct
        // child, the cell that handles the long press.
        android.view.View cell = find(main.getWindow().getDecorView(), items.get(0).getTitle());
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (android.view.View) cell.getParent();
        }
        cell.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press shows its menu as a popup, so the latest popup window holds the Edit
        // entry.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), main.getString(R.string.edit)).performClick();
        HomeItemEditActivity editor = MainScreens.follow(main, HomeItemEditActivity.class).get();
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        // Row views exist only after layout, so findViewHolderForAdapterPosition and getChildAt
        // are used only once every item is counted and no layout is pending.
        MainScreens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == items.size()
                && !list.isLayoutRequested());
        return editor;
    }

    @Test
    public void editorFromTheShortcutMenuRenamesAShortcut() throws Exception {
        MainActivity main = MainScreens.start().get();
        List<HomePageItem> before = BrowserDatabase.getInstance().getHomePages();
        HomeItemEditActivity editor = openEditor(main, before);

        RecyclerView list = editor.findViewById(R.id.recycler_view);
        assertEquals(before.size(), list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Search");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // The rename is saved asynchronously, so the test waits until the first stored shortcut
        // has the new title.
        MainScreens.waitFor(() -> "Search".equals(BrowserDatabase.getInstance().getHomePages().get(0).getTitle()));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void shortcutDraggedDownAndOneDeletedStayThatWayOnTheHomePage() throws Exception {
        MainActivity main = MainScreens.start().get();
        List<HomePageItem> before = BrowserDatabase.getInstance().getHomePages();
        HomeItemEditActivity editor = openEditor(main, before);
        RecyclerView list = editor.findViewById(R.id.recycler_view);

        // The first row's handle is dragged one and a half rows down, past the second row.
        android.view.View handle = list.getChildAt(0).findViewById(R.id.item_drag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Touch events sent to the list use its own coordinates, so the handle's centre is taken
        // relative to the list. For example, a handle at window position (40, 300) with size
        // 48x48, in a list at (0, 200), gives x = 64 and y = 124.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        int row = list.getChildAt(0).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Six moves of a quarter row each end 1.5 rows down, the same point as the release, so the
        // drag crosses the second row in small steps.
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * row / 4f);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 1.5f * row);
        // The new order is written asynchronously, so this waits for the second shortcut to become
        // the first one stored.
        MainScreens.waitFor(() -> before.get(1).getTitle().equals(BrowserDatabase.getInstance().getHomePages().get(0).getTitle()));
        List<HomePageItem> moved = BrowserDatabase.getInstance().getHomePages();
        assertEquals(before.get(1).getTitle(), moved.get(0).getTitle());
        assertEquals(before.get(0).getTitle(), moved.get(1).getTitle());

        // The (now) first row deleted after confirming.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        // The row goes at once, the stored shortcut off the main thread.
        for (int i = 0; i < 1500 && BrowserDatabase.getInstance().getHomePages().size() == before.size(); i++) {
            Thread.sleep(20);
        }
        List<HomePageItem> after = BrowserDatabase.getInstance().getHomePages();
        assertEquals(before.size() - 1, after.size());
        // The deleted row was before.get(1), which now sat first, so what remains is before.get(0)
        // followed by before.get(2); the test needs at least three shortcuts.
        assertEquals(before.get(0).getTitle(), after.get(0).getTitle());
        assertEquals(before.get(2).getTitle(), after.get(1).getTitle());

        // The home page reloads its shortcuts in that order when the editor returns.
        assertNotNull(find(main.getWindow().getDecorView(), before.get(1).getTitle()));
        // Hands the editor's result code back to the main screen as if the editor had returned,
        // which makes it reload its shortcuts.
        shadowOf(main).receiveResult(new android.content.Intent(main, HomeItemEditActivity.class),
                shadowOf(editor).getResultCode(), null);
        // Polls, running the looper each time, until the deleted shortcut's title is no longer
        // shown, for up to 30 s.
        for (int i = 0; i < 1500 && find(main.getWindow().getDecorView(), before.get(1).getTitle()) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, find(main.getWindow().getDecorView(), before.get(1).getTitle()));
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at a point in the target view's coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Obtained events come from a pool, so each one is recycled after dispatch.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.View find(android.view.View view, String text) {
        // contentEquals compares against any CharSequence, including styled text, and isShown
        // skips views that are hidden themselves or through an ancestor.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // Depth-first search that returns the first match in child order, or null when nothing
        // matches.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
