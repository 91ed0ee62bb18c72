/*
 * Drives the history screen under Robolectric against the real history database: each test clears
 * the history, writes visits with chosen times, builds the screen and waits until the list shows
 * an expected number of children before reading titles. One test checks where visits fall under
 * day headers around midnight. The other takes two rows through the row menu, selection with
 * bookmarking, sharing, deleting and finally opening one. The subscriber method records
 * background-open events only while a test has registered this object with the default EventBus.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.database.BrowserDbManager;
import app.event.OpenBackgroundEvent;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryRowsTest {

    private HistoryActivity activity;
    private RecyclerView list;
    /**
     * URLs taken from OpenBackgroundEvent while this object is registered; it stays empty
     * otherwise.
     */
    private final List<String> background = new ArrayList<>();

    /**
     * Receives each OpenBackgroundEvent posted while registered and records the address it
     * carries.
     */
    @Subscribe
    public void onEvent(OpenBackgroundEvent event) {
        background.add(event.url);
    }

    private static void visit(String title, long time) {
        UserHistoryItem item = UserHistoryItem.create(title, "https://" + title.toLowerCase() + ".example/");
        item.setTime(time);
        BrowserDbManager.getInstance().addHistoryItems(List.of(item));
    }

    /**
     * Midnight at the start of today in the default time zone, in epoch milliseconds; one
     * millisecond earlier already belongs to yesterday.
     */
    private static long todayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Titles as shown, day headers included, in screen order.
     */
    private List<String> rows() {
        return HistoryActivityTest.rows(list);
    }

    /**
     * Uses the title's index among the shown rows as the child index. A missing title gives -1,
     * getChildAt then yields null, and the caller's click throws.
     */
    private View row(String title) {
        return list.getChildAt(rows().indexOf(title));
    }

    /**
     * Builds a fresh history screen and polls until exactly this many children, headers included,
     * are laid out; waitFor idles the main looper between checks so posted results can land.
     */
    private void open(int rows) throws Exception {
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.history_recycler);
        waitFor(() -> list.getChildCount() == rows);
    }

    @Test
    public void visitsAreGroupedByTheirDay() throws Exception {
        MainScreens.openMain();
        // Only the visits added below may appear as rows.
        BrowserDbManager.getInstance().clearUserHistory();
        long today = todayStart();
        // Morning at exactly midnight counts as today; Late, one millisecond earlier, is
        // yesterday.
        visit("Morning", today);
        visit("Late", today - 1);
        // 3600000 ms is one hour, so Evening falls at 23:00 yesterday.
        visit("Evening", today - 3600000L);
        // 86400000 ms is one day: Dawn at yesterday's midnight is still yesterday, while Before,
        // one millisecond earlier, falls under Earlier.
        visit("Dawn", today - 86400000L);
        visit("Before", today - 86400000L - 1);
        // Three headers plus five visits make eight rows.
        open(8);
        // Within a day newer visits come first: Late (23:59:59.999), then Evening (23:00), then
        // Dawn (00:00).
        assertEquals(List.of("Today", "Morning", "Yesterday", "Late", "Evening", "Dawn", "Earlier", "Before"), rows());
    }

    @Test
    public void rowsAreOpenedInBackgroundSelectedBookmarkedSharedDeletedAndOpened() throws Exception {
        MainScreens.openMain();
        BrowserDbManager db = BrowserDbManager.getInstance();
        db.clearUserHistory();
        long now = System.currentTimeMillis();
        visit("Alpha", now - 2000);
        visit("Beta", now - 1000);
        // Alpha is a second older than Beta; the three rows are the Today header and both visits.
        open(3);

        // A row's menu opens the page in a tab behind (the tabs take it from there).
        EventBus.getDefault().register(this);
        // The row's more button opens a popup; its text_2 item is the background open.
        row("Alpha").findViewById(R.id.item_menu_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_2).performClick();
        // Unregistered at once so later steps are not recorded and the subscription does not
        // outlive this step.
        EventBus.getDefault().unregister(this);
        assertEquals(List.of("https://alpha.example/"), background);
        // A background open keeps the history screen up.
        assertFalse(activity.isFinishing());

        // A long press starts selecting; a tap adds a row; the bar bookmarks both.
        row("Alpha").performLongClick();
        // With selection under way a tap adds Beta instead of opening it.
        row("Beta").performClick();
        activity.findViewById(R.id.favorite_layout).performClick();
        // The bookmarks are written asynchronously; the total of two means one per address.
        waitFor(() -> db.getBookmarkByUrl("https://alpha.example/").size() + db.getBookmarkByUrl("https://beta.example/").size() == 2);
        // The selection bar hides once the bookmarking ends the selection.
        waitFor(() -> activity.findViewById(R.id.select_layout).getVisibility() == View.GONE);

        // Share the selection: the chooser carries each title and address.
        waitFor(() -> list.getChildCount() == 3);
        // Selection has ended, so a new long press is needed to start it again.
        row("Alpha").performLongClick();
        // The rows are drawn again for selecting before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        row("Beta").performClick();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Title and address alternate in selection order, joined by newlines with none at the end.
        assertEquals("Alpha\nhttps://alpha.example/\nBeta\nhttps://beta.example/", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Delete the selection after confirming, less Beta.
        row("Beta").performClick();
        // Beta was tapped out of the still-active selection, so only Alpha is deleted.
        activity.findViewById(R.id.delete).performClick();
        // Nothing is removed until the dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        // One visit is left in the database; the list shows its header and Beta.
        waitFor(() -> db.getUserHistory().size() == 1 && list.getChildCount() == 2);
        assertEquals(List.of("Today", "Beta"), rows());

        // A tap opens the visit in the current tab and leaves.
        row("Beta").performClick();
        // Lets the load and the finish posted by the tap run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("https://beta.example/", MainScreens.lastLoaded());
    }
}
