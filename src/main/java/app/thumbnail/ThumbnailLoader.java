package app.thumbnail;

import android.graphics.Bitmap;

import com.android.webviewlib.CustomWebView;

import java.util.Map;
import java.util.WeakHashMap;

import app.home.HomeToolbar;
import app.tabs.TabsFragment;

/**
 * Pictures of the open tabs for the tab switcher. A tab's picture is taken from its web view while
 * the view is laid out, and the last good one is kept for as long as the tab lives; a tab on the
 * home page shows the home page's list instead.
 */
public class ThumbnailLoader {

    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();

    private final Map<CustomWebView, Bitmap> thumbnails = new WeakHashMap<>();

    public static ThumbnailLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The picture of a tab, or null when none was ever taken.
     */
    public Bitmap getThumbnail(HomeToolbar homeToolbar, CustomWebView tab) {
        if (tab.isHomePage() && homeToolbar != null) {
            Bitmap home = homeToolbar.getToolbar().captureBitmap();
            if (home != null) {
                return home;
            }
        }
        return thumbnails.get(tab);
    }

    /**
     * Takes the tab's picture now. A view that cannot be drawn (not laid out) keeps its previous
     * picture. After the last tab of the batch, the switcher shows the pictures.
     */
    public void loadThumbnail(TabsFragment fragment, CustomWebView tab, boolean last) {
        Bitmap bitmap = tab.getThumbnail();
        if (bitmap != null) {
            thumbnails.put(tab, bitmap);
        }
        if (last) {
            fragment.refreshAndScroll();
        }
    }
}
