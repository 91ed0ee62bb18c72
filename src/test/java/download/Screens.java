package download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prisario.browser.activity.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        // The storage singleton outlives a test; each test has its own storage folders.
        StoragePathManager.getInstance().updateStoragePath();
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

}
