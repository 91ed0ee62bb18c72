package download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fast.explorer.web.browser.R;
import storage.StoragePathManager;

/**
 * What the download tests share: starting the program and waiting for a download.
 */
public class Screens {

    /**
     * Waits, running the main thread's messages, until the task reaches the status.
     */
    public static void awaitStatus(DownloadTask task, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (task.status != status && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(task.toString(), status, task.status);
    }

    /**
     * Starts the program as the user does: the launcher screen, consent, then the main screen.
     */
    public static MainActivity startMain() throws Exception {
        // The storage singleton and the file provider's roots outlive a test; each test has its own
        // storage folders.
        StoragePathManager.getInstance().updateStoragePath();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return MainScreens.start().get();
    }

    /**
     * Opens the downloads screen from the main menu, on a tab: 0 offline pages, 1 downloads.
     */
    public static DownloadActivity openDownloads(MainActivity main, int tab) {
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        DownloadActivity activity = MainScreens.follow(main, DownloadActivity.class).get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The shown rows of a list of the type, top to bottom, laid out on a phone-sized screen.
     */
    public static <T extends RecyclerView.ViewHolder> List<T> rows(RecyclerView list, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder) && holder.itemView.getVisibility() == View.VISIBLE
                    && holder.itemView.getLayoutParams().height != 0) {
                rows.add(type.cast(holder));
            }
        }
        return rows;
    }

    /**
     * Picks a row of the downloads screen's sort menu.
     */
    public static void pickSort(Toolbar toolbar, int row) {
        toolbar.getMenu().performIdentifierAction(R.id.menu_sort_by, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
