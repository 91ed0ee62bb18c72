/*
 * Robolectric tests of the downloads page that run real downloads from a LocalServer through
 * DownloadManager2, then act on the rows DownloadActivity shows. Each test starts the main screen
 * and waits until every task reaches the status it needs. It then opens the page on its second tab
 * and drives a row or chip: filtering by file type and opening a finished file, pausing and
 * resuming a running download, and retrying a failed one. Where a file is completed, it is
 * compared byte for byte with the server's body.
 */
package app.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.DownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.adapter.FileTypeAdapter;
import download.DownloadManager2;
import download.DownloadTask;
import download.LocalServer;
import download.Screens;
import fast.explorer.web.browser.R;
import holder.DownloadViewHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    /**
     * The looper is idled after the tab change so the list is laid out before any row is read.
     */
    private static DownloadActivity openDownloadsPage() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Matches rows by task equality; null when the task has no row, for example when a type filter
     * hides it.
     */
    private static DownloadViewHolder rowOf(DownloadActivity activity, DownloadTask task) {
        for (DownloadViewHolder row : Screens.rows(activity.findViewById(R.id.download_recycler), DownloadViewHolder.class)) {
            if (task.equals(row.task)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listIsFilteredByTypeAndAFinishedFileOpensInAViewer() throws Exception {
        try (LocalServer server = new LocalServer(4000, 0, 0)) {
            Screens.startMain();
            String pdfUrl = server.url("/docs/manual.pdf");
            String imageUrl = server.url("/img/photo.png");
            DownloadManager2.getInstance().startDownload(pdfUrl, "manual.pdf", "application/pdf");
            DownloadManager2.getInstance().startDownload(imageUrl, "photo.png", "image/png");
            DownloadTask pdf = DownloadManager2.getInstance().getTask(pdfUrl);
            // Both downloads must have finished before the page opens, so each appears as a
            // finished entry in the list.
            Screens.awaitStatus(pdf, DownloadTask.STATUS_FINISH);
            Screens.awaitStatus(DownloadManager2.getInstance().getTask(imageUrl), DownloadTask.STATUS_FINISH);
            DownloadActivity activity = openDownloadsPage();

            RecyclerView chips = activity.findViewById(R.id.file_type_recyclerview);
            assertEquals(View.VISIBLE, chips.getVisibility());
            // If no chip reports the type "pdf", pdfChip stays null and the click below throws,
            // failing the test.
            RecyclerView.ViewHolder pdfChip = null;
            for (FileTypeAdapter.FileTypeHolder chip : Screens.rows(chips, FileTypeAdapter.FileTypeHolder.class)) {
                if ("pdf".equals(chip.getType())) {
                    pdfChip = chip;
                }
            }
            ((ViewGroup) pdfChip.itemView).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            List<String> shown = new ArrayList<>();
            for (DownloadViewHolder row : Screens.rows(activity.findViewById(R.id.download_recycler), DownloadViewHolder.class)) {
                shown.add(row.task.fileName);
            }
            assertTrue(shown.toString(), shown.contains(pdf.fileName));
            assertFalse(shown.toString(), shown.contains(DownloadManager2.getInstance().getTask(imageUrl).fileName));

            // Tapping a finished row must start an ACTION_VIEW intent carrying the file's MIME
            // type and a path ending in its file name.
            rowOf(activity, pdf).itemView.performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("application/pdf", open.getType());
            assertTrue(open.getData().toString(), open.getData().getPath().endsWith(pdf.fileName));
        }
    }

    @Test
    public void runningDownloadIsPausedAndResumedFromItsRow() throws Exception {
        try (LocalServer server = new LocalServer(300000, 0, 65536)) {
            Screens.startMain();
            String url = server.url("/video/clip.bin");
            DownloadManager2.getInstance().startDownload(url, "clip.bin", null);
            DownloadTask task = DownloadManager2.getInstance().getTask(url);
            // Polls for at most 10 seconds until 65536 bytes have arrived, so the pause lands
            // partway through the 300000-byte body; at the deadline the loop ends even if fewer
            // arrived.
            long end = System.currentTimeMillis() + 10000;
            while (task.bytesSoFar < 65536 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            DownloadActivity activity = openDownloadsPage();

            DownloadViewHolder row = rowOf(activity, task);
            assertNotNull(row);
            // On a running row the progress bar is the pause and resume toggle; the same click is
            // used again below to resume.
            row.progressBar.performClick();
            Screens.awaitStatus(task, DownloadTask.STATUS_PAUSE);
            server.release();
            assertEquals(activity.getString(R.string.paused), row.speedView.getText().toString());
            // The size text is "done/total": 65536 bytes of 300000, each formatted with
            // Formatter.formatFileSize.
            assertEquals(Formatter.formatFileSize(activity, 65536) + "/" + Formatter.formatFileSize(activity, 300000),
                    row.totalSizeView.getText().toString());

            row.progressBar.performClick();
            Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
            // Resuming must ask for "bytes=65536-", continuing from the paused byte, and the
            // finished file must still equal the whole body.
            assertEquals("bytes=65536-", server.lastRange);
            assertArrayEquals(server.body, Files.readAllBytes(new File(task.filePath).toPath()));
        }
    }

    @Test
    public void failedDownloadIsRetriedFromItsRow() throws Exception {
        // This server makes the first attempt end in STATUS_ERROR, which the row must show with
        // the error string.
        try (LocalServer server = new LocalServer(20000, 1, 0)) {
            Screens.startMain();
            String url = server.url("/files/archive.zip");
            DownloadManager2.getInstance().startDownload(url, "archive.zip", null);
            DownloadTask task = DownloadManager2.getInstance().getTask(url);
            Screens.awaitStatus(task, DownloadTask.STATUS_ERROR);
            DownloadActivity activity = openDownloadsPage();
            DownloadViewHolder row = rowOf(activity, task);
            assertEquals(activity.getString(R.string.error), row.speedView.getText().toString());

            // A click on a failed row's progress bar retries it; exactly two requests mean one
            // failed attempt and one successful retry.
            row.progressBar.performClick();
            Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
            assertEquals(2, server.requests.get());
            assertArrayEquals(server.body, Files.readAllBytes(new File(task.filePath).toPath()));
        }
    }
}
