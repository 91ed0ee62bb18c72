package app.dialog2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.dialog3.DialogHelper;
import fast.explorer.web.browser.R;

/**
 * Runtime permissions of the browser: storage and media, and location.
 * <p>
 * Storage and media permissions are asked for by type: 0 storage at the start, 1 pictures (skin
 * images), 2 files (backup and restore), 3 storage (downloads, saved pages). A type asks with
 * request code 3000 + 2 * type, and the settings screen its dialog opens answers with the next
 * code: pictures ask with 3002 and come back from the settings with 3003. Location asks with
 * 3050 and comes back with 3051.
 * <p>
 * The screens hear the answers through {@link PermissionCallback}: the screen that asked, and the
 * callbacks added with {@link #addPermissionCallback}.
 */
public class PermissionDialogs {

    public static final String STORAGE_READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String STORAGE_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static final int REQUEST_BASE = 3000;
    private static final int REQUEST_LOCATION = 3050;

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Hears which of the permissions asked for with a request code were granted and which were
     * denied. A screen overrides the answers it waits for.
     */
    public interface PermissionCallback {

        default void onPermissionsGranted(int requestCode, List<String> permissions) {
        }

        default void onPermissionsDenied(int requestCode, List<String> permissions) {
        }
    }

    private static volatile PermissionDialogs instance;

    /**
     * Held weakly, so a screen that added itself is not kept alive by it.
     */
    private final Set<PermissionCallback> callbacks = Collections.newSetFromMap(new WeakHashMap<PermissionCallback, Boolean>());

    private PermissionDialogs() {
    }

    public static PermissionDialogs getInstance() {
        if (instance == null) {
            synchronized (PermissionDialogs.class) {
                if (instance == null) {
                    instance = new PermissionDialogs();
                }
            }
        }
        return instance;
    }

    public synchronized void addPermissionCallback(PermissionCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Splits an answer into granted and denied permissions and tells the screen that asked (when
     * it is a callback) and the added callbacks; a callback that is another screen does not hear
     * it. An empty answer (the request was interrupted) tells no one.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        List<PermissionCallback> targets = new ArrayList<>();
        if (activity instanceof PermissionCallback) {
            targets.add((PermissionCallback) activity);
        }
        synchronized (this) {
            for (PermissionCallback callback : callbacks) {
                if (!targets.contains(callback) && !(callback instanceof Activity)) {
                    targets.add(callback);
                }
            }
        }
        for (PermissionCallback callback : targets) {
            if (!granted.isEmpty()) {
                callback.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callback.onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * Whether the app may read the media of a kind: "image", "video", or any other text for all
     * of the shared storage.
     */
    public static boolean hasMediaPermission(Context context, String kind) {
        return hasAll(context, getMediaPermissions(kind));
    }

    public static boolean hasLocationPermission(Context context) {
        for (String permission : LOCATION) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the storage or media permissions of a type (see the class comment) with request
     * code 3000 + 2 * type.
     */
    public static void requestStoragePermission(Activity activity, int type) {
        ActivityCompat.requestPermissions(activity, getMediaPermissions(getMediaKind(type)), REQUEST_BASE + 2 * type);
    }

    /**
     * Asks for the location permission with request code 3050.
     */
    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION, REQUEST_LOCATION);
    }

    /**
     * A dialog for a denied storage or media permission of a type: it explains what the
     * permission is for, and its positive button opens the app's settings screen, which answers
     * with request code 3000 + 2 * type + 1.
     */
    public static DialogHelper.DialogBuilder createPermissionDialogBuilder(Activity activity, int type) {
        int message;
        switch (type) {
            case 1:
                message = R.string.permission_image_message;
                break;
            case 2:
                message = R.string.permission_file_message;
                break;
            default:
                message = R.string.permission_storage_message;
                break;
        }
        return createSettingsDialogBuilder(activity, message, REQUEST_BASE + 2 * type + 1);
    }

    /**
     * The same dialog for a denied location permission; the settings screen answers with 3051.
     */
    public static DialogHelper.DialogBuilder createLocationDialogBuilder(Activity activity) {
        return createSettingsDialogBuilder(activity, R.string.permission_location_message, REQUEST_LOCATION + 1);
    }

    private static DialogHelper.DialogBuilder createSettingsDialogBuilder(final Activity activity, int message, final int settingsRequestCode) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(message);
        builder.positiveText = activity.getString(R.string.permission_settings);
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings(activity, settingsRequestCode);
            }
        };
        return builder;
    }

    private static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // a device without that settings screen: the user has to find it themselves
        }
    }

    private static String getMediaKind(int type) {
        switch (type) {
            case 1:
                return "image";
            case 2:
                return "video";
            default:
                return "";
        }
    }

    /**
     * Android 13 splits the shared storage by media; from Android 10 writing there needs no
     * permission.
     */
    private static String[] getMediaPermissions(String kind) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ("image".equals(kind)) {
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            }
            if ("video".equals(kind)) {
                return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            }
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{STORAGE_READ};
        }
        return new String[]{STORAGE_READ, STORAGE_WRITE};
    }

    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
