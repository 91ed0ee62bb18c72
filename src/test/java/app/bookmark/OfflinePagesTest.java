/*
 * Drives the browser under Robolectric, with ArchivingWebView as the WebView shadow, to save the
 * shown page for offline reading and to check what happens to the saved file next. It covers the
 * file's row in the downloads screen and in the standalone offline screen, opening it in a normal
 * or private tab, the row menu's rename, share and delete, and sorting and searching the list.
 * Every test first calls mainWithPage, which starts the main screen and finishes a page load.
 * savePage then goes through the navigation menu, tools and the save item, and drains the main
 * looper so OfflineManager.query sees the file. pickRowMenu always acts on the first row, and the
 * PDF test polls DownloadManager2 in real time until the new task appears.
 */
package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.OfflineWebActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import download.ArchivingWebView;
import download.DownloadManager2;
import download.DownloadTask;
import download.PdfEngine;
import download.Screens;
import fast.explorer.web.browser.R;
import holder.OfflineFileViewHolder;
import incognito.IncognitoState;
import offline.OfflineManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArchivingWebView.class)
public class OfflinePagesTest {

    private static MainActivity mainWithPage(String url) throws Exception {
        // Granted on the shadow application before the main screen starts, so it starts with these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Screens.startMain();
        // The share's watch asks which app is in front: this one, as on a device.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(main, DownloadActivity.class);
        // setTasks replaces the whole running-task list, so this single entry is the only task
        // reported as in front.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(front));
        WebViewController.getInstance().loadUrl(url);
        // The load is finished here so that a save which follows works on a loaded page rather
        // than one still in progress.
        MainScreens.finishPage();
        return main;
    }

    private static void savePage(MainActivity main) {
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_page).performClick();
        // Runs the work the save posted to the main looper, so that OfflineManager.query in the
        // tests already sees the new file.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<OfflineFileViewHolder> rows(DownloadActivity activity) {
        return Screens.rows(activity.findViewById(R.id.offline_recycler), OfflineFileViewHolder.class);
    }

    /**
     * item indexes the six popup text ids in order: the tests use 1 to open privately, 3 to
     * rename, 4 to share and 5 to delete, and an index above 5 throws
     * ArrayIndexOutOfBoundsException. The popup is read as the application's latest popup window,
     * so it must be the one the more button just opened.
     */
    private static void pickRowMenu(DownloadActivity activity, int item) {
        rows(activity).get(0).itemView.findViewById(R.id.item_menu_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(
                new int[]{R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5}[item]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageSavedFromToolsMenuIsListedAndOpensInTheTab() throws Exception {
        MainActivity main = mainWithPage("http://localhost/news/today.html");
        savePage(main);
        // The argument is a sort key: "date" and "fileName" are the two used here, and "fileName"
        // is also the value the sort choice stores in AppPrefs.
        List<File> saved = OfflineManager.getInstance().query("date");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getName().endsWith(".mht"));

        DownloadActivity activity = Screens.openDownloads(main, 0);
        // The only saved page is the first row of the downloads screen opened with 0.
        assertEquals(saved.get(0), rows(activity).get(0).file);
        rows(activity).get(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Uri.fromFile(saved.get(0)).toString(), MainScreens.lastLoaded());
    }

    @Test
    public void rowMenuRenamesSharesOpensPrivatelyAndDeletes() throws Exception {
        MainActivity main = mainWithPage("http://localhost/guide.html");
        savePage(main);
        // Saving the same untitled page twice must give two distinct files rather than overwrite
        // the first.
        savePage(main);
        List<File> saved = OfflineManager.getInstance().query("fileName");
        assertEquals(2, saved.size());
        // Untitled pages are named after the host; the second save gets a number.
        assertEquals("localhost(1).mht", saved.get(0).getName());
        assertEquals("localhost.mht", saved.get(1).getName());

        DownloadActivity activity = Screens.openDownloads(main, 0);
        // Rename: only "kept" is typed, and kept.mht must then exist in the same folder, so the
        // extension is kept and the file stays beside the other one. The list still holds two
        // rows.
        pickRowMenu(activity, 3);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText("kept");
        rename.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File kept = new File(saved.get(0).getParentFile(), "kept.mht");
        assertTrue(kept.exists());
        assertEquals(2, rows(activity).size());

        // Sort choice 0 orders by file name: "kept.mht" precedes both "localhost" names because
        // 'k' sorts before 'l'. The choice is stored as "fileName" under the offline sort key.
        Screens.pickSort(activity.findViewById(R.id.download_tb), 0);
        assertEquals(kept, rows(activity).get(0).file);
        assertEquals("fileName", AppPrefs.getInstance().getString("prisario_offline_web_sort_by", null));

        ((Toolbar) activity.findViewById(R.id.download_tb)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        ((EditText) activity.findViewById(R.id.find_on_page_input)).setText("KEPT");
        assertEquals(1, rows(activity).size());
        assertEquals(kept, rows(activity).get(0).file);
        // Back here closes the search and brings both rows back, while the screen stays open for
        // the next steps.
        activity.onBackPressed();
        assertEquals(2, rows(activity).size());

        pickRowMenu(activity, 4);
        // Sharing one row still goes out as ACTION_SEND_MULTIPLE, started for a result, with a
        // single stream in its list.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The first row's file is captured before the delete. The delete goes through a confirm
        // dialog, and after it the file is gone from disk and from the list.
        File first = rows(activity).get(0).file;
        pickRowMenu(activity, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, rows(activity).size());

        File last = rows(activity).get(0).file;
        pickRowMenu(activity, 1);
        // idleFor moves the looper clock 200 ms ahead, so work posted with a delay also runs, not
        // only work that is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The private tab's home page loads first; the page follows.
        MainScreens.finishPage();
        assertTrue(activity.isFinishing());
        assertTrue(IncognitoState.getInstance().isIncognito());
        // The remaining file is opened in the private tab, and the downloads screen closes.
        assertEquals(Uri.fromFile(last).toString(), MainScreens.lastLoaded());
    }

    @Test
    public void offlineScreenListsTheSavedPagesAndOpensOne() throws Exception {
        MainActivity main = mainWithPage("http://localhost/recipe.html");
        savePage(main);
        File page = OfflineManager.getInstance().query("date").get(0);
        // A separate screen over the same saved files: built directly with Robolectric, it lists
        // the page saved through OfflineManager.
        OfflineWebActivity screen = Robolectric.buildActivity(OfflineWebActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<OfflineFileViewHolder> rows = Screens.rows(screen.findViewById(R.id.offline_recycler), OfflineFileViewHolder.class);
        assertEquals(page, rows.get(0).file);

        rows.get(0).itemView.performLongClick();
        // After a long click, the first back press is taken by the screen instead of closing it,
        // and a plain click afterwards still opens the page.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        rows.get(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Uri.fromFile(page).toString(), MainScreens.lastLoaded());
    }

    /**
     * Goes through the navigation menu, tools and save-as-PDF, names the file "article" and, when
     * before is given, confirms the replace dialog. It then polls DownloadManager2 every 10 ms for
     * up to 10 s for the task under the page's URL, stopping once one exists that does not equal
     * before. On timeout it returns null or before itself, so the caller's asserts report the
     * failure.
     */
    private static DownloadTask savePdf(MainActivity main, DownloadTask before) throws Exception {
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tools).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_as_pdf).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input)).setText("article");
        name.findViewById(R.id.common_dialog_positive).performClick();
        if (before != null) {
            // A PDF of this page already stands: the app asks before replacing it.
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        }
        long end = System.currentTimeMillis() + 10000;
        DownloadTask pdf = null;
        while ((pdf == null || pdf.equals(before)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            pdf = DownloadManager2.getInstance().getTask("http://localhost/article.html");
        }
        return pdf;
    }

    @Test
    @Config(shadows = {ArchivingWebView.class, PdfEngine.class})
    public void pageSavedAsPdfJoinsTheDownloads() throws Exception {
        MainActivity main = mainWithPage("http://localhost/article.html");
        DownloadTask first = savePdf(main, null);
        assertEquals("article.pdf", first.fileName);
        assertEquals(DownloadTask.STATUS_FINISH, first.status);
        // The file's bytes, read as US-ASCII, must begin with the PDF header "%PDF-".
        assertTrue(new String(Files.readAllBytes(new File(first.filePath).toPath()), StandardCharsets.US_ASCII).startsWith("%PDF-"));

        DownloadTask second = savePdf(main, first);
        // The replace leaves exactly one task in the manager, the new one, and it is still named
        // article.pdf rather than a numbered copy.
        assertEquals(Arrays.asList(second), DownloadManager2.getInstance().getTasks());
        assertEquals("article.pdf", second.fileName);
        assertTrue(new File(second.filePath).exists());
    }
}
