/*
 * Checks two paths by which a page hands files to the downloader, with a local server supplying
 * the bytes. In the first, a download offered through the current web view's download listener
 * must create a task in DownloadManager2, run to the finished status, and write the server's bytes
 * under the offered file name. It must also appear finished in DownloadRepository and start
 * DownloadService with a progress action that posts a foreground notification. In the second,
 * image URLs passed through the JavaScript bridge create no task until the user confirms the
 * dialog.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.service.DownloadService;
import com.prisario.browser.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.find.WebViewController;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadListenerTest {

    @Test
    public void fileOfferedByPageIsDownloadedRecordedAndShownInService() throws Exception {
        // Try-with-resources closes the server even when an assertion fails partway through.
        try (LocalServer server = new LocalServer(50000, 0, 0)) {
            byte[] body = server.body;
            Screens.startMain();
            String url = server.url("/files/get?id=7");
            // The page is loaded and the main looper idled before the listener is read from the
            // current view's shadow, so the listener comes from the view after the load has run.
            WebViewController.getInstance().loadUrl(server.url("/page.html"));
            shadowOf(Looper.getMainLooper()).idle();
            DownloadListener listener = shadowOf(WebViewController.getInstance().getCurrentView()).getDownloadListener();

            // The Content-Disposition header offers "report.bin", and the declared length is the
            // server body's length, which later checks compare with the saved record.
            listener.onDownloadStart(url, "test", "attachment; filename=\"report.bin\"", "application/octet-stream", body.length);
            DownloadTask task = DownloadManager2.getInstance().getTask(url);
            assertNotNull(task);
            // The status is awaited because the transfer finishes asynchronously, and the file
            // checks below need the complete file.
            Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);

            // A numbered suffix is stripped before comparing, so "report(1).bin" also passes as
            // "report.bin" when that name is already taken on disk.
            assertEquals("report.bin", new File(task.filePath).getName().replaceAll("\\(\\d+\\)", ""));
            assertArrayEquals(body, Files.readAllBytes(new File(task.filePath).toPath()));
            DownloadTask record = null;
            // Every stored task is scanned for one equal to the live task; if several match, the
            // last one is kept.
            for (DownloadTask saved : DownloadRepository.queryTasks()) {
                if (saved.equals(task)) {
                    record = saved;
                }
            }
            assertNotNull(record);
            assertEquals(DownloadTask.STATUS_FINISH, record.status);
            assertEquals(body.length, record.totalSize);

            Application app = RuntimeEnvironment.getApplication();
            // Only the first queued started service is examined, so it must be DownloadService
            // with the progress action.
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
            assertEquals(DownloadService.actionUpdateProgress, started.getAction());
            // The service is built from the captured intent and sent one start command, and that
            // command alone must post a foreground notification.
            DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
            assertNotNull(shadowOf(service).getLastForegroundNotification());
        }
    }

    @Test
    public void imagesAPageNamesWaitForTheUsersConfirm() throws Exception {
        try (LocalServer server = new LocalServer(1000, 0, 0)) {
            Screens.startMain();
            WebViewController.getInstance().loadUrl(server.url("/page.html"));
            shadowOf(Looper.getMainLooper()).idle();
            String first = server.url("/a.png");
            String second = server.url("/b.png");
            ((CustomWebView.JsBridge) shadowOf(WebViewController.getInstance().getCurrentView())
                    .getJavascriptInterface("JSWebViewInterface")).show("GetContentImage", first + "$" + second);
            shadowOf(Looper.getMainLooper()).idle();
            // Immediately after the bridge call no task exists, which shows the download waits for
            // the dialog.
            assertNull(DownloadManager2.getInstance().getTask(first));

            // The positive button of the confirm dialog creates a task for each URL in the
            // message, the first and the second.
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
            assertNotNull(DownloadManager2.getInstance().getTask(first));
            assertNotNull(DownloadManager2.getInstance().getTask(second));
        }
    }
}
