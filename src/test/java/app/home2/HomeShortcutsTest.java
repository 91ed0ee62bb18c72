/*
 * Robolectric tests of the home page shortcut grid in MainActivity: opening a shortcut, adding one
 * through the add dialog, and removing one from the long-press menu. Where rows are saved or
 * deleted, BrowserDatabase is checked as well. The helpers find a shown TextView by its exact text
 * with a depth-first walk of the view tree, then climb to the RecyclerView cell that holds it.
 * gridItem and menuRow are not private, so other classes in app.home2 can call them. MainScreens
 * starts the activity, and tearDown resets it after each test.
 */
package app.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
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
public class HomeShortcutsTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void shortcutOpensItsPage() throws Exception {
        MainActivity main = MainScreens.start().get();
        MainScreens.pageFinished(app.find.WebViewController.getInstance().getCurrentView());
        gridItem(main, "YouTube").performClick();
        // Idling the main looper runs the work the click posted before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(app.find.WebViewController.getInstance().getCurrentView()).getLastLoadedUrl();
        assertTrue(url, url.contains("youtube.com"));
    }

    @Test
    public void addedShortcutJoinsTheGridAndIsSaved() throws Exception {
        MainActivity main = MainScreens.start().get();
        // The cell titled Add opens a dialog instead of a page.
        gridItem(main, "Add").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Example");
        ((EditText) dialog.findViewById(R.id.edit_address)).setText("https://example.com/");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // The database work runs off the main thread; the screen then hears of it on the main one.
        MainScreens.waitFor(() -> gridItem(main, "Example") != null);
        // Read straight from BrowserDatabase, so the title must be saved and not just shown.
        assertTrue(titles(BrowserDatabase.getInstance().getHomePages()).contains("Example"));
    }

    @Test
    public void longPressMenuRemovesAShortcut() throws Exception {
        MainActivity main = MainScreens.start().get();
        gridItem(main, "Amazon").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        menuRow("Remove").performClick();
        // Two waits: the cell leaves the grid first, while the stored row may go later.
        MainScreens.waitFor(() -> gridItem(main, "Amazon") == null);
        // The row is deleted off the main thread.
        MainScreens.waitFor(() -> !titles(BrowserDatabase.getInstance().getHomePages()).contains("Amazon"));
    }

    static View menuRow(String text) {
        // The long-press menu is the last popup window the application shadow recorded. When no
        // row matches, the assert fails with the text as its message.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = find(popup.getContentView(), text);
        assertNotNull(text, row);
        return row;
    }

    private static List<String> titles(List<HomePageItem> items) {
        List<String> titles = new ArrayList<>();
        for (HomePageItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** The grid cell that shows the text, or null. */
    static View gridItem(MainActivity main, String text) {
        View view = find(main.getWindow().getDecorView(), text);
        // Climbs from the matched text view to the ancestor that is a direct child of a
        // RecyclerView, so the click lands on the whole cell.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly, not a prefix, and only views that are shown, so hidden
        // copies of the same label are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
