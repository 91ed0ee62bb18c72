package image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import util.AppContext;

/**
 * Loads pictures from the network through Glide.
 */
public class ImageLoader {

    /**
     * Shows the picture at {@code url} in the view; an empty URL clears it.
     */
    public static void load(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(view).clear(view);
            view.setImageDrawable(null);
            return;
        }
        Glide.with(view).load(url).into(view);
    }

    /**
     * Fetches the picture into Glide's cache, so it shows at once later.
     */
    public static void preload(String url) {
        Context context = AppContext.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).preload();
    }
}
