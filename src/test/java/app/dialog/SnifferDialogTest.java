/*
 * Checks the resource sniffer. A page served by LocalServer reports a video, a song and a picture
 * through its WebViewClient, and the sniffer dialog opened from the tools menu lists the video and
 * the song. From there the video plays in VideoPlayActivity, and the song or every ticked file
 * downloads through DownloadManager2. openSniffer replays the page load and the resource loads on
 * the client by hand, then opens the dialog, and rows returns the item views of its list in
 * adapter order.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.common.activity.VideoPlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.find.WebViewController;
import download.DownloadManager2;
import download.DownloadTask;
import download.LocalServer;
import download.Screens;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class SnifferDialogTest {

    /**
     * A page loads a video, a song and a picture (the engine hands each load to the page's
     * client); the sniffer dialog opens from the tools menu.
     */
    private static Dialog openSniffer(MainActivity main, LocalServer server) {
        WebViewController.getInstance().loadUrl(server.url("/page.html"));
        WebView view = MainScreens.finishPage();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted comes before the resource loads; the second openSniffer in the first test
        // counts 2 again, so a reload does not add to the earlier page's entries.
        client.onPageStarted(view, view.getUrl(), null);
        for (String path : new String[]{"/media/clip.mp4", "/media/song.mp3", "/img/logo.png"}) {
            client.onLoadResource(view, server.url(path));
        }
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools).performClick();
        Dialog tools = ShadowDialog.getLatestDialog();
        // The tools badge counts 2 of the three loads, and only the video and the song appear as
        // rows.
        assertEquals("2", ((TextView) tools.findViewById(R.id.tool_sniffer_count)).getText().toString());
        tools.findViewById(R.id.resource_sniffer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static List<View> rows(Dialog sniffer) {
        RecyclerView list = sniffer.findViewById(R.id.url_recycle_view);
        // Screens.rows gives the holders, and only their item views are kept.
        return Screens.rows(list, RecyclerView.ViewHolder.class).stream().map(h -> h.itemView).toList();
    }

    @Test
    public void pageVideoIsListedAndPlayedAndASongDownloaded() throws Exception {
        try (LocalServer server = new LocalServer(6000, 0, 0)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            MainActivity main = Screens.startMain();
            Dialog sniffer = openSniffer(main, server);
            List<View> rows = rows(sniffer);
            assertEquals(2, rows.size());
            // The video comes first, with a play button and its size shown as the unknown string;
            // the song row has no play button.
            assertEquals("clip.mp4", ((TextView) rows.get(0).findViewById(R.id.file_name)).getText().toString());
            assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.play_video).getVisibility());
            assertEquals(main.getString(R.string.unknown), ((TextView) rows.get(0).findViewById(R.id.file_size)).getText().toString());
            assertEquals(View.GONE, rows.get(1).findViewById(R.id.play_video).getVisibility());

            // Downloading the song creates a task keyed by its URL, and the finished file must
            // hold exactly the bytes the server sent.
            rows.get(1).findViewById(R.id.download).performClick();
            DownloadTask song = DownloadManager2.getInstance().getTask(server.url("/media/song.mp3"));
            Screens.awaitStatus(song, DownloadTask.STATUS_FINISH);
            assertArrayEquals(server.body, Files.readAllBytes(new File(song.filePath).toPath()));

            // The dialog is opened again for the play step.
            sniffer = openSniffer(main, server);
            rows(sniffer).get(0).findViewById(R.id.play_video).performClick();
            VideoPlayActivity player = MainScreens.follow(main, VideoPlayActivity.class).get();
            // The player loads the video's server URL into its own WebView.
            assertEquals(server.url("/media/clip.mp4"), shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void batchModeDownloadsEveryFileTicked() throws Exception {
        try (LocalServer server = new LocalServer(7000, 0, 0)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            MainActivity main = Screens.startMain();
            Dialog sniffer = openSniffer(main, server);
            // In batch mode a tapped row shows a check mark, and select all then ticks the rest.
            sniffer.findViewById(R.id.batch_download).performClick();
            rows(sniffer).get(0).performClick();
            assertEquals(View.VISIBLE, rows(sniffer).get(0).findViewById(R.id.item_check).getVisibility());
            sniffer.findViewById(R.id.select_all).performClick();
            // After cancel closes the dialog, each of the two ticked files has a task, and each
            // task must finish.
            sniffer.findViewById(R.id.cancel).performClick();
            for (String path : new String[]{"/media/clip.mp4", "/media/song.mp3"}) {
                DownloadTask task = DownloadManager2.getInstance().getTask(server.url(path));
                assertNotNull(path, task);
                Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
            }
        }
    }
}
