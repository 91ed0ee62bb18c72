/*
 * Checks download settings against real downloads. Picking external storage in settings sends the
 * next page download to the memory card's Download folder. A chosen downloader app receives the
 * page's file instead of the built-in manager. The web view's download listener is called
 * directly, as a page would call it, and DownloadManager2 keeps tasks by URL, so each test looks a
 * task up by the URL it passed. A local server supplies a real file, and the WithMemoryCard
 * context shadow reports a second external folder so the storage option has a card to point at.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import download.DownloadManager2;
import download.DownloadTask;
import download.LocalServer;
import download.Screens;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest {

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly,
     * returning null if there is none. It lets dialog options be found by their label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DownloadListener pageDownloads() {
        return shadowOf(WebViewController.getInstance().getCurrentView()).getDownloadListener();
    }

    /** A device with a memory card, whose app folder is the second external files folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithMemoryCard extends ShadowContextImpl {
        /**
         * nanoTime gives a fresh folder on each run. The field is static so the test can build the
         * expected path from it.
         */
        static final File card = new File(System.getProperty("java.io.tmpdir"), "card-" + System.nanoTime());

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry stays the normal external folder. The expected download lands in the
            // card root's Download folder, above this app folder.
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/fast.explorer.web.browser/files")};
        }
    }

    @Test
    @Config(shadows = WithMemoryCard.class)
    public void externalStoragePickedInSettingsTakesTheNextDownload() throws Exception {
        File sdcard = WithMemoryCard.card;
        // try-with-resources closes the server even when an assert fails.
        try (LocalServer server = new LocalServer(1500, 0, 0)) {
            MainActivity main = Screens.startMain();
            main.findViewById(R.id.navigation_menu).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
            // The menu starts settings for a result, and that intent is used to build the settings
            // screen.
            Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            settings.findViewById(R.id.setting_download_path_layout).performClick();
            Dialog options = ShadowDialog.getLatestDialog();
            withText(options.getWindow().getDecorView(), settings.getString(R.string.setting_external_storage)).performClick();
            // The shown location is the storage name followed by "/Download".
            assertEquals(settings.getString(R.string.setting_external_storage) + "/Download",
                    ((TextView) settings.findViewById(R.id.setting_download_location_text)).getText().toString());
            ((CompoundButton) settings.findViewById(R.id.delete_apk_after_installed)).setChecked(true);
            // The key the downloads page reads when a downloaded app is installed.
            assertTrue(AppPrefs.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));

            String url = server.url("/apps/tool.apk");
            // Calls the listener for an APK file, as the page would.
            pageDownloads().onDownloadStart(url, "test", null, "application/vnd.android.package-archive", 1500);
            DownloadTask task = DownloadManager2.getInstance().getTask(url);
            Screens.awaitStatus(task, DownloadTask.STATUS_FINISH);
            // Both sides are made absolute so that differently written forms of the same path
            // compare equal.
            assertEquals(new File(sdcard, "Download/tool.apk").getAbsolutePath(), new File(task.filePath).getAbsolutePath());
            assertTrue(new File(task.filePath).exists());
        }
    }

    @Test
    public void chosenDownloaderAppTakesThePageFile() throws Exception {
        MainActivity main = Screens.startMain();
        // Set after the main screen has started, so the choice takes effect for this download.
        AppPrefs.getInstance().setDownloaderPackage("com.dv.adm");
        String url = "http://localhost/files/movie.mp4";
        pageDownloads().onDownloadStart(url, "test", null, "video/mp4", 1000);
        Intent handed = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("com.dv.adm", handed.getPackage());
        assertEquals(url, handed.getDataString());
        // No built-in task is created for the URL, so the file is handed off only.
        assertNull(DownloadManager2.getInstance().getTask(url));
    }
}
