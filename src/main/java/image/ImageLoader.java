package image;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.browser.entity.HomePageItem;

import fast.explorer.web.browser.R;
import config.ConfigManager;
import theme.ThemeManager;
import util.AppContext;
import util.AppHandler;

/**
 * Loads images into views through Glide: gift and poster pictures, page icons of home items,
 * bookmarks and history. A site whose icon is missing or fails to load shows the web icon of the
 * current day or night mode.
 */
public class ImageLoader {

    /**
     * Fetches the image into Glide's caches so a later load shows it at once.
     */
    public static void preload(String url) {
        Glide.with(AppContext.getInstance().getContext()).load(url).preload();
    }

    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /**
     * The address a home item's icon is loaded from: the first one set of its bundled asset
     * icon, its page icon and its touch icon, else the page address itself.
     */
    public static String load(String assetUrl, String imageUrl, String touchIconUrl, String pageUrl) {
        if (!TextUtils.isEmpty(assetUrl)) {
            return assetUrl;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }
        if (!TextUtils.isEmpty(touchIconUrl)) {
            return touchIconUrl;
        }
        return pageUrl;
    }

    /**
     * Shows placeholderRes while the image loads and when it cannot be loaded.
     */
    public static void display(ImageView view, String url, int placeholderRes) {
        Glide.with(view).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /**
     * An icon already in memory, such as a page's; placeholderRes shows while there is none.
     */
    public static void display(ImageView view, Bitmap bitmap, int placeholderRes) {
        Glide.with(view).load(bitmap).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /**
     * The listener hears whether the image arrived or failed.
     */
    public static void display(ImageView view, String url, RequestListener<Drawable> listener) {
        Glide.with(view).load(url).listener(listener).into(view);
    }

    public static void loadIcon(ImageView view, HomePageItem item) {
        display(view, item.getImageUrl(), getWebIcon());
    }

    public static void loadBookmarkIcon(ImageView view, BookmarkItem item) {
        display(view, item.getImageUrl(), getWebIcon());
    }

    /**
     * The bookmark widget's row icon: loads the bookmark's page icon into ConfigManager's icon
     * cache under its address, then has the widgets redraw their lists. Nothing happens for a
     * bookmark without an icon address or whose icon fails to load: its row keeps the web icon.
     */
    public static void loadIcon(final Context context, final BookmarkItem item, final int[] appWidgetIds) {
        if (TextUtils.isEmpty(item.getImageUrl()) || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        // Glide starts a target's load on the main thread only.
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Glide.with(context).asBitmap().load(item.getImageUrl()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A copy, as Glide recycles its own bitmap once the target is cleared.
                        ConfigManager.getInstance().getIconCache().put(item.getUrl(), resource.copy(Bitmap.Config.ARGB_8888, false));
                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_bookmark_list);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
    }

    public static void loadHistoryIcon(ImageView view, UserHistoryItem item) {
        display(view, item.getIcon(), getWebIcon());
    }

    private static int getWebIcon() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day;
    }
}
