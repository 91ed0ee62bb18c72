package tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a picture from the gallery: the picked image comes back to the activity's
 * onActivityResult under the request code, as the Uri of the result's data.
 */
public class ImagePicker {

    /**
     * Hears the picked item.
     */
    public interface Callback<T> {
        void onPicked(T result);
    }

    /**
     * Opens the gallery, or the system's document picker for images on a device without one.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(content, requestCode);
        }
    }

    /**
     * The file path of a picked image: the path of a file Uri, or the file the media store keeps
     * for a content Uri. Null when the Uri is null or names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index == -1 ? null : cursor.getString(index);
            }
            return null;
        } catch (Exception e) {
            // a provider that cannot be read, or that has no such column
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
