package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.webviewlib.CustomWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.home.HomeToolbar;
import app.prefs.BrowserHelper;
import app.tabs.TabsFragment;
import util.AppHandler;

/**
 * The tab pages' thumbnails: a picture of each tab's page, kept in memory by tab and in a JPEG
 * named after the tab's hash code (webDirectory + package name + "/web" + hash + ".jpg", the file
 * TabManagerFragment.clearAndFinish deletes).
 */
public class ThumbnailLoader {

    private static final String HOME_PAGE_URL = "file:///android_asset/home/home_page.html";

    private static ThumbnailLoader instance;

    private final Map<CustomWebView, Bitmap> thumbnails =
            Collections.synchronizedMap(new WeakHashMap<CustomWebView, Bitmap>());
    /**
     * One thread, so the files are read and written in the order the tabs were asked for and the
     * last tab's job runs after all the others.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * A tab on the home page shows the home page's list, drawn by the home toolbar's display;
     * other tabs show their loaded thumbnail. Null when there is none.
     */
    public Bitmap getThumbnail(HomeToolbar homeToolbar, CustomWebView tab) {
        if (tab == null) {
            return null;
        }
        if (homeToolbar != null && HOME_PAGE_URL.equals(tab.getUrl())) {
            Bitmap home = homeToolbar.getToolbar().captureBitmap();
            if (home != null) {
                return home;
            }
        }
        return thumbnails.get(tab);
    }

    /**
     * A tab on screen is drawn now and its picture saved to its file; any other tab's picture is
     * read back from its file. After the last tab of the batch, the fragment is refreshed on the
     * main thread while it is still added.
     */
    public void loadThumbnail(final TabsFragment fragment, final CustomWebView tab, final boolean last) {
        final File file = new File(BrowserHelper.webDirectory + tab.getContext().getPackageName()
                + "/web" + tab.hashCode() + ".jpg");
        final Bitmap drawn = tab.isShown() ? tab.getThumbnail() : null;
        if (drawn != null) {
            thumbnails.put(tab, drawn);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (drawn != null) {
                    save(drawn, file);
                } else if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        thumbnails.put(tab, bitmap);
                    }
                }
                if (last) {
                    AppHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.isAdded()) {
                                fragment.refreshAndScroll();
                            }
                        }
                    });
                }
            }
        });
    }

    private static void save(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException ignored) {
            // No file: the tab's picture stays in memory only.
        }
    }
}
