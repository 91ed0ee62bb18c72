package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.DownloadListener;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.SpeedFormatter;
import app.find.WebViewController;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void namesAreGuessedTypedAndNumberedSoNoFileIsOverwritten() throws Exception {
        try (LocalServer server = new LocalServer(800, 0, 0)) {
            Screens.startMain();
            // The current web view's download listener is the one a page's download link calls.
            DownloadListener page = shadowOf(WebViewController.getInstance().getCurrentView()).getDownloadListener();
            String url = server.url("/get/notes.txt");
            page.onDownloadStart(url, "test", null, "text/plain", 800);
            DownloadTask first = DownloadManager2.getInstance().getTask(url);
            Screens.awaitStatus(first, DownloadTask.STATUS_FINISH);
            assertEquals("notes.txt", first.fileName);

            // The same file again: the app asks, and a second download takes a numbered name.
            page.onDownloadStart(url, "test", null, "text/plain", 800);
            // Confirming the dialog starts the second task; until then only the first task has
            // this URL.
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
            DownloadTask second = null;
            for (DownloadTask task : DownloadManager2.getInstance().getTasks()) {
                // The second task is the one with the same URL that is not the first.
                if (url.equals(task.url) && !task.equals(first)) {
                    second = task;
                }
            }
            Screens.awaitStatus(second, DownloadTask.STATUS_FINISH);
            assertEquals("notes(1).txt", second.fileName);
            assertArrayEquals(server.body, Files.readAllBytes(new File(first.filePath).toPath()));
            assertArrayEquals(server.body, Files.readAllBytes(new File(second.filePath).toPath()));

            // A type the page does not tell is told by the name.
            DownloadManager2.getInstance().startDownload(server.url("/get?id=3"), "trailer.mp4", "*/*");
            DownloadTask video = DownloadManager2.getInstance().getTask(server.url("/get?id=3"));
            assertEquals("video/mp4", ((ProgressExtra1) video.extra).mMimeType);
            Screens.awaitStatus(video, DownloadTask.STATUS_FINISH);
        }
    }

    @Test
    public void speedsReadInTheLargestWholeUnitCutToTwoDecimals() {
        // 512 stays in bytes; 1099 ÷ 1024 = 1.073 shows as 1.07 KB; 1572864 is exactly 1.5 ×
        // 1024²; 2 × 1024³ gives 2.0 G. The labels differ in case and wording per step, and the
        // test holds them as they are.
        assertEquals("512 byte/s", SpeedFormatter.formatSpeed(512));
        assertEquals("1.07 KB/S", SpeedFormatter.formatSpeed(1099));
        assertEquals("1.5 M/S", SpeedFormatter.formatSpeed(1572864));
        assertEquals("2.0 G/S", SpeedFormatter.formatSpeed(2L * 1024 * 1024 * 1024));
    }
}
