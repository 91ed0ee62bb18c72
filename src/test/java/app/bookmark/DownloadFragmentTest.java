package app.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.DownloadActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import download.DownloadManager2;
import download.DownloadTask;
import download.LocalServer;
import download.Screens;
import fast.explorer.web.browser.R;
import holder.DownloadViewHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    private static DownloadActivity openDownloadsPage() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DownloadViewHolder rowOf(DownloadActivity activity, DownloadTask task) {
        RecyclerView list = activity.findViewById(R.id.download_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof DownloadViewHolder && task.equals(((DownloadViewHolder) holder).task)) {
                return (DownloadViewHolder) holder;
            }
        }
        return null;
    }

    @Test
    public void runningDownloadIsPausedAndResumedFromItsRow() throws Exception {
        try (LocalServer server = new LocalServer(300000, 0, 65536)) {
            Screens.startMain();
            String url = server.url("/video/clip.bin");
            DownloadManager2.getInstance().startDownload(url, "clip.bin", null);
            DownloadTask task = DownloadManager2.getInstance().getTask(url);
            long end = System.currentTimeMillis() + 10000;
            while (task.bytesSoFar < 65536 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            DownloadActivity activity = openDownloadsPage();

            DownloadViewHolder row = rowOf(activity, task);
            assertNotNull(row);
            row.progressBar.performClick();
            Screens.awaitStatus(task, DownloadTask.STATUS_PAUSE);
            server.release();
            assertEquals(activity.getString(R.string.paused), row.speedView.getText().toString());

            row.progressBar.performClick();
            Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
            assertEquals("bytes=65536-", server.lastRange);
            assertArrayEquals(server.body, Files.readAllBytes(new File(task.filePath).toPath()));
        }
    }
}
