/*
 * Robolectric tests of the downloads screen's toolbar and per-row menu, run on files fetched from
 * local servers. Each test downloads its files to completion, opens DownloadActivity from the main
 * screen and reads the list back as file names in display order. Actions are checked on the list,
 * on the file on disk and on the record DownloadRepository keeps. Sorting, searching, bulk
 * deletion in edit mode, and the copy, rename, share and delete menu entries are covered, along
 * with the notice a finished download shows.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.prefs.AppPrefs;
import download.DownloadManager2;
import download.DownloadRepository;
import download.DownloadTask;
import download.LocalServer;
import download.Screens;
import fast.explorer.web.browser.R;
import holder.DownloadViewHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {

    /**
     * Names in the order the rows are laid out, so sort assertions compare exact lists.
     */
    private static List<String> names(DownloadActivity activity) {
        List<String> names = new ArrayList<>();
        for (DownloadViewHolder row : Screens.rows(activity.findViewById(R.id.download_recycler), DownloadViewHolder.class)) {
            names.add(row.task.fileName);
        }
        return names;
    }

    /**
     * Finds the saved record equal to the task; null after deletion, which the delete checks rely
     * on.
     */
    private static DownloadTask record(DownloadTask task) {
        for (DownloadTask saved : DownloadRepository.queryTasks()) {
            if (saved.equals(task)) {
                return saved;
            }
        }
        return null;
    }

    /**
     * Builds the same "/f/<name>" URL twice so getTask returns the task just started, then blocks
     * until it finishes.
     */
    private static DownloadTask download(LocalServer server, String name) throws Exception {
        DownloadManager2.getInstance().startDownload(server.url("/f/" + name), name, null);
        DownloadTask task = DownloadManager2.getInstance().getTask(server.url("/f/" + name));
        Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
        return task;
    }

    /**
     * Opens the menu of the row with that name, then clicks entry item of the newest popup through
     * R.id.text_0 to text_4; the tests use 1 copy, 2 rename, 3 share, 4 delete. Idling lets the
     * action's posted work run before checks.
     */
    private static void pickRowMenu(DownloadActivity activity, String name, int item) {
        for (DownloadViewHolder row : Screens.rows(activity.findViewById(R.id.download_recycler), DownloadViewHolder.class)) {
            if (row.task.fileName.equals(name)) {
                row.menuButton.performClick();
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(new int[]{R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4}[item]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbarSortsSearchesAndDeletesTheSelection() throws Exception {
        // Bodies of 1000, 9000 and 5000 bytes, downloaded in the order a, b, c, give each sort a
        // different result.
        try (LocalServer small = new LocalServer(1000, 0, 0); LocalServer big = new LocalServer(9000, 0, 0);
             LocalServer middle = new LocalServer(5000, 0, 0)) {
            MainActivity main = Screens.startMain();
            download(middle, "a-song.mp3");
            download(big, "b-notes.txt");
            DownloadTask clip = download(small, "c-clip.mp4");
            // The finished download's notice: its name, and Open opens the file.
            ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
            // The newest view added to the window manager is taken as the notice of the last
            // finished download, c-clip.mp4; Open must remove it and start ACTION_VIEW.
            View notice = windows.getViews().get(windows.getViews().size() - 1);
            assertEquals(clip.title, ((TextView) notice.findViewById(R.id.name)).getText().toString());
            notice.findViewById(R.id.open).performClick();
            assertFalse(windows.getViews().contains(notice));
            assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
            DownloadActivity activity = Screens.openDownloads(main, 1);
            // The list has the room under the tabs.
            assertTrue(activity.findViewById(R.id.pager).getHeight() > 0);
            Toolbar toolbar = activity.findViewById(R.id.download_tb);

            // Sort 0 orders by name and stores "fileName"; sort 1 gives b(9000), a(5000), c(1000),
            // largest first; sort 3 gives c, a, b, the reverse of download order.
            Screens.pickSort(toolbar, 0);
            assertEquals(Arrays.asList("a-song.mp3", "b-notes.txt", "c-clip.mp4"), names(activity));
            assertEquals("fileName", AppPrefs.getInstance().getString("prisario_download_sort_by", null));
            Screens.pickSort(toolbar, 1);
            assertEquals(Arrays.asList("b-notes.txt", "a-song.mp3", "c-clip.mp4"), names(activity));
            Screens.pickSort(toolbar, 3);
            assertEquals(Arrays.asList("c-clip.mp4", "a-song.mp3", "b-notes.txt"), names(activity));

            // The search "CLIP" matches "c-clip.mp4" regardless of case; back then closes the
            // search and all three rows return.
            toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
            ((EditText) activity.findViewById(R.id.find_on_page_input)).setText("CLIP");
            assertEquals(Arrays.asList("c-clip.mp4"), names(activity));
            activity.onBackPressed();
            assertEquals(3, names(activity).size());

            // Edit mode hides the tabs. Under the last sort the first row is c-clip.mp4, so
            // selecting it and confirming clear must remove its row, its file and its record.
            toolbar.getMenu().performIdentifierAction(R.id.edit, 0);
            assertEquals(View.GONE, activity.findViewById(R.id.tabs_layout).getVisibility());
            RecyclerView list = activity.findViewById(R.id.download_recycler);
            Screens.rows(list, DownloadViewHolder.class).get(0).itemView.performClick();
            activity.findViewById(R.id.download_clear).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("a-song.mp3", "b-notes.txt"), names(activity));
            assertFalse(new File(clip.filePath).exists());
            assertEquals(null, record(clip));
            // Back leaves edit mode, and the tabs show again.
            activity.onBackPressed();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs_layout).getVisibility());
        }
    }

    @Test
    public void rowMenuCopiesRenamesSharesAndDeletes() throws Exception {
        try (LocalServer server = new LocalServer(3000, 0, 0)) {
            MainActivity main = Screens.startMain();
            DownloadTask task = download(server, "report.pdf");
            DownloadActivity activity = Screens.openDownloads(main, 1);

            // The copy entry puts the task's URL, not its file path, on the clipboard.
            pickRowMenu(activity, "report.pdf", 1);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(task.url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // Renaming to "summary" keeps the ".pdf" extension, renames the file in the same
            // folder and updates the stored record.
            pickRowMenu(activity, "report.pdf", 2);
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.input)).setText("summary");
            rename.findViewById(R.id.common_dialog_positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(names(activity).contains("summary.pdf"));
            assertFalse(names(activity).contains("report.pdf"));
            File renamed = new File(new File(task.filePath).getParentFile(), "summary.pdf");
            assertTrue(renamed.exists());
            assertEquals("summary.pdf", record(task).fileName);

            // Share is started for a result as ACTION_SEND with the pdf MIME type and a stream URI
            // ending in the new name.
            pickRowMenu(activity, "summary.pdf", 3);
            Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("application/pdf", share.getType());
            assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("summary.pdf"));

            // Delete asks for confirmation, then removes the file, the record and the row.
            pickRowMenu(activity, "summary.pdf", 4);
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(renamed.exists());
            assertEquals(null, record(task));
            assertFalse(names(activity).contains("summary.pdf"));
        }
    }
}
