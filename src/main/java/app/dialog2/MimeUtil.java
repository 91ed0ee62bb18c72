package app.dialog2;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import fast.explorer.web.browser.R;

/**
 * MIME type helpers for the download list.
 */
public class MimeUtil {

    public static final String APK = "application/vnd.android.package-archive";

    /**
     * The list category of a MIME type: "image", "video", "audio", "text", the APK type itself,
     * "pdf", or "other" (also for an empty type).
     */
    public static String getMimeCategory(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "other";
        }
        if (mimeType.startsWith("image")) {
            return "image";
        }
        if (mimeType.startsWith("video")) {
            return "video";
        }
        if (mimeType.startsWith("audio")) {
            return "audio";
        }
        if (mimeType.startsWith("text")) {
            return "text";
        }
        if (mimeType.equals(APK)) {
            return APK;
        }
        if (mimeType.contains("pdf")) {
            return "pdf";
        }
        return "other";
    }

    /**
     * The MIME type of a file name or url from its extension, or the match-all type when the
     * extension is unknown.
     */
    public static String getMimeType(String nameOrUrl) {
        if (nameOrUrl != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(nameOrUrl);
            if (TextUtils.isEmpty(extension)) {
                // getFileExtensionFromUrl gives nothing for names with characters a url may not
                // hold, such as spaces.
                int dot = nameOrUrl.lastIndexOf('.');
                extension = dot < 0 ? null : nameOrUrl.substring(dot + 1);
            }
            if (!TextUtils.isEmpty(extension)) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
                if (type != null) {
                    return type;
                }
            }
        }
        return "*/*";
    }

    /**
     * Shows the file's picture for images, and for videos already on the device; every other
     * file, and a picture that cannot be loaded, shows its category's icon.
     */
    public static void loadThumbnail(Activity activity, ImageView view, String mimeType, String path) {
        String category = getMimeCategory(mimeType);
        int icon = getCategoryIcon(category);
        boolean local = path != null && !path.startsWith("http");
        if (path != null && ("image".equals(category) || ("video".equals(category) && local))
                && !activity.isDestroyed()) {
            Glide.with(activity).load(path).placeholder(icon).error(icon).centerCrop().into(view);
        } else {
            if (!activity.isDestroyed()) {
                Glide.with(activity).clear(view);
            }
            view.setImageResource(icon);
        }
    }

    private static int getCategoryIcon(String category) {
        switch (category) {
            case "image":
                return R.drawable.vector_image_type;
            case "video":
                return R.drawable.vector_video_type;
            case "audio":
                return R.drawable.vector_audio_type;
            case "text":
                return R.drawable.vector_txt_type;
            case APK:
                return R.drawable.vector_apk_type;
            case "pdf":
                return R.drawable.vector_pdf_type;
            default:
                return R.drawable.vector_other_type;
        }
    }
}
