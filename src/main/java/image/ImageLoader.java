package image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.prisario.browser.entity.HomePageItem;

import fast.explorer.web.browser.R;
import theme.ThemeManager;
import util.AppContext;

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

    public static void loadHistoryIcon(ImageView view, UserHistoryItem item) {
        display(view, item.getIcon(), getWebIcon());
    }

    private static int getWebIcon() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day;
    }
}
