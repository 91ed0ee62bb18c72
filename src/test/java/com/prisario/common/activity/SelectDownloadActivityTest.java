/*
 * Opens the picture picker with three images served by a local server, exercises single ticks and
 * select all, then downloads two ticked images. It waits for both download tasks to finish with
 * their file names and checks that the unticked image is never queued.
 */
package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import download.DownloadManager2;
import download.DownloadTask;
import download.LocalServer;
import download.Screens;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class SelectDownloadActivityTest {

    @Test
    public void picturesTickedInTheGridAreDownloaded() throws Exception {
        // try-with-resources closes the local server when the test ends, even after a failed
        // assertion.
        try (LocalServer server = new LocalServer(2000, 0, 0)) {
            Screens.startMain();
            ArrayList<DownloadFile> images = new ArrayList<>();
            for (String name : new String[]{"a.png", "b.jpg", "c.gif"}) {
                // Ids run 1 to 3, taken from the list size before each add.
                DownloadFile image = new DownloadFile(images.size() + 1);
                image.setUrl(server.url("/img/" + name));
                image.setFileName(name);
                image.setMediaType("image/*");
                images.add(image);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDownloadActivity.class)
                    .putParcelableArrayListExtra("key_download_image_list", images);
            SelectDownloadActivity activity = Robolectric.buildActivity(SelectDownloadActivity.class, intent).setup().get();
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            List<RecyclerView.ViewHolder> cells = Screens.rows(activity.findViewById(R.id.recycler_view), RecyclerView.ViewHolder.class);
            assertEquals(3, cells.size());

            cells.get(1).itemView.performClick();
            // Ticking one cell sets the toolbar title to the one-item form of selected_items.
            assertEquals(activity.getString(R.string.selected_items, 1), toolbar.getTitle().toString());
            // The first select all ticks every cell and turns the label into deselect; the second
            // clears the selection, leaving zero.
            activity.findViewById(R.id.select_all).performClick();
            assertEquals(activity.getString(R.string.deselect_all), ((TextView) activity.findViewById(R.id.select_all_text)).getText().toString());
            activity.findViewById(R.id.select_all).performClick();
            assertEquals(0, activity.selectedFiles.size());
            cells.get(0).itemView.performClick();
            cells.get(2).itemView.performClick();
            // Only a.png and c.gif are ticked now, and pressing download closes the picker.
            activity.findViewById(R.id.download).performClick();
            assertTrue(activity.isFinishing());

            long end = System.currentTimeMillis() + 10000;
            // c.gif was ticked last, so the loop waits until its task exists or 10 s have passed.
            while (DownloadManager2.getInstance().getTask(server.url("/img/c.gif")) == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            for (String name : new String[]{"a.png", "c.gif"}) {
                DownloadTask task = DownloadManager2.getInstance().getTask(server.url("/img/" + name));
                assertNotNull(name, task);
                // Each task must reach STATUS_FINISH and keep the file name it was given.
                Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
                assertEquals(name, task.fileName);
            }
            // b.jpg was ticked earlier but cleared by deselect all, so no task exists for it.
            assertEquals(null, DownloadManager2.getInstance().getTask(server.url("/img/b.jpg")));
        }
    }
}
