/*
 * Checks the full-screen round trip and both screenshot actions on a loaded page. Full screen
 * hides the navigation bar until restore, and the stored preference returns to false. Screenshot
 * shows a layout whose share button starts an image share, and whose save button adds a
 * "Screenshot" task to DownloadManager2 and hides the layout. Both actions finish on a worker, so
 * the test polls.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import app.prefs.AppPrefs;
import download.DownloadManager2;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    @After
    public void tearDown() {
        // commit clears the prefs synchronously, so the full-screen flag cannot carry into another
        // test.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void fullScreenComesAndGoesAndScreenshotsSaveAndShare() throws Exception {
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://example.com/shot");
        MainScreens.finishPage();

        MainScreens.tapMenu(main, R.id.full_screen);
        // 200 ms of looper time let the full-screen transition hide the navigation bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, main.findViewById(R.id.layout_navigation_bar).getVisibility());
        main.findViewById(R.id.recover_menu).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_navigation_bar).getVisibility());
        // With default true, the check passes only if false was actually stored.
        assertEquals(false, AppPrefs.getInstance().getBoolean("prisario_is_full_sceen", true));

        // The image permission is granted before the tap, so the screenshot action has it in
        // place.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainScreens.tapMenu(main, R.id.screenshot);
        assertEquals(View.VISIBLE, main.screenshotLayout.getVisibility());
        // Robolectric's web view draws no page, so its picture is made here.
        main.screenshot = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        main.findViewById(R.id.screenshot_share).performClick();
        // Saving runs on a worker; Robolectric's first storage calls there can take many seconds.
        Intent shared = null;
        // Polls up to 3000 × 20 ms, about 60 seconds, idling the main looper each time so results
        // posted back from the worker are delivered.
        for (int i = 0; i < 3000 && shared == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shared = shadowOf(main).getNextStartedActivity();
        }
        // The shared intent must declare the generic image type.
        assertEquals("image/*", shared.getType());
        int before = DownloadManager2.getInstance().getTasks().size();
        main.findViewById(R.id.screenshot_save).performClick();
        // The task count taken before saving lets the poll detect exactly one new task, at index
        // before.
        for (int i = 0; i < 3000 && DownloadManager2.getInstance().getTasks().size() == before; i++) {
            Thread.sleep(20);
        }
        assertEquals(View.GONE, main.screenshotLayout.getVisibility());
        // The new task, at the old task count's index, is titled "Screenshot", and the screenshot
        // layout has been hidden.
        assertEquals("Screenshot", DownloadManager2.getInstance().getTasks().get(before).title);
    }
}
