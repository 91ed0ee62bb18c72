/*
 * Drives the search-history list end to end under Robolectric. Queries are run from the main
 * screen, then the search screen is opened and its RecyclerView is read back. listed polls that
 * list, running the main looper and forcing a layout each round, because rows only exist as views
 * once the history has loaded and the list is laid out. row then picks one of those laid-out rows
 * by its title. The single test checks newest-first order, single deletion from the long-press
 * popup, clearing through the confirm dialog, and that the empty state holds after the screen is
 * reopened.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SearchActivity;

import app.database2.BrowserDatabase;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /** The database outlives a test in BrowserDatabase: start from a fresh install's empty history. */
    @Before
    public void setUp() {
        BrowserDatabase.getInstance().clearSearchHistory();
    }

    /** The queries the search screen lists, once its background work has come back. */
    private static List<String> listed(SearchActivity search, int expected) {
        RecyclerView list = search.findViewById(R.id.history_record);
        List<String> titles = new ArrayList<>();
        // Polls for up to ten seconds. If the count never matches, the last list seen is returned,
        // so the assertion fails with the actual rows instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Without an explicit measure and layout the RecyclerView may have no child views to
            // read. A fixed 1080 by 1920 box gives room for the few rows the test expects.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.title);
                // Children without a title view are skipped, so only query rows are counted.
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            if (titles.size() == expected) {
                break;
            }
            // A short real sleep gives background work wall-clock time before the next round.
            SystemClock.sleep(10);
        }
        return titles;
    }

    /**
     * Returns the laid-out row whose title equals query. Only rows already created by an earlier
     * listed call can be found, and a missing one fails the test with the query as the message.
     */
    private static View row(SearchActivity search, String query) {
        RecyclerView list = search.findViewById(R.id.history_record);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && query.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(query);
    }

    @Test
    public void searchesAreListedNewestFirstDeletedOneByOneAndCleared() {
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "alpha");
        // Short pauses between searches record each one at a different moment, so the newest-first
        // order can be checked.
        SystemClock.sleep(5);
        MainScreens.go(main, "beta");
        SystemClock.sleep(5);
        MainScreens.go(main, "gamma");

        SearchActivity search = MainScreens.openSearch(main);
        assertEquals(Arrays.asList("gamma", "beta", "alpha"), listed(search, 3));

        row(search, "beta").performLongClick();
        // The long press opens a popup menu. Its text_0 entry is expected to remove the pressed
        // row.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.text_0).performClick();
        assertEquals(Arrays.asList("gamma", "alpha"), listed(search, 2));

        search.findViewById(R.id.btn_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_dialog_positive).performClick();
        assertEquals(Arrays.asList(), listed(search, 0));

        // Finishing and reopening the screen shows the clear reached storage, not just the
        // on-screen list.
        search.finish();
        assertEquals(Arrays.asList(), listed(MainScreens.openSearch(main), 0));
    }
}
