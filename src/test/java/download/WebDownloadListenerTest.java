package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;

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

import app.find.WebViewController;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class WebDownloadListenerTest {

    /**
     * Waits, running the main thread's messages, until the task reaches the status.
     */
    static void awaitStatus(DownloadTask task, int status) throws InterruptedException {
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
    static MainActivity startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        if (welcome.findViewById(R.id.privacy_agree) != null) {
            welcome.findViewById(R.id.privacy_agree).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void fileOfferedByPageIsDownloadedRecordedAndShownInService() throws Exception {
        byte[] body = new byte[50000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        try (LocalServer server = new LocalServer(body, 0)) {
            startMain();
            String url = server.url("/files/get?id=7");
            WebViewController.getInstance().loadUrl(server.url("/page.html"));
            shadowOf(Looper.getMainLooper()).idle();
            DownloadListener listener = shadowOf(WebViewController.getInstance().getCurrentView()).getDownloadListener();

            listener.onDownloadStart(url, "test", "attachment; filename=\"report.bin\"", "application/octet-stream", body.length);
            DownloadTask task = DownloadManager2.getInstance().getTask(url);
            assertNotNull(task);
            awaitStatus(task, DownloadTask.STATUS_FINISH);

            assertEquals("report.bin", new File(task.filePath).getName().replaceAll("\\(\\d+\\)", ""));
            assertArrayEquals(body, Files.readAllBytes(new File(task.filePath).toPath()));
            DownloadTask record = null;
            for (DownloadTask saved : DownloadRepository.queryTasks()) {
                if (saved.equals(task)) {
                    record = saved;
                }
            }
            assertNotNull(record);
            assertEquals(DownloadTask.STATUS_FINISH, record.status);
            assertEquals(body.length, record.totalSize);

            Application app = RuntimeEnvironment.getApplication();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
            assertEquals(DownloadService.actionUpdateProgress, started.getAction());
            DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
            assertNotNull(shadowOf(service).getLastForegroundNotification());
        }
    }
}
