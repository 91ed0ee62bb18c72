package pip;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.prisario.browser.util.WebUtil;

import java.util.ArrayList;
import java.util.List;

import fast.explorer.web.browser.R;

/**
 * Video in a floating (picture-in-picture) window: whether the device has one, the controls of
 * the window (back 15 s, play/pause, forward 15 s), whose actions are broadcast to the app's
 * BridgeFullReceiver, and the scripts those actions run on the page's video.
 */
public class FloatWindowSupport {
    public static final String ACTION_SEEK_BACK = "fast.explorer.web.browser.pip.SEEK_BACK";
    public static final String ACTION_TOGGLE = "fast.explorer.web.browser.pip.TOGGLE";
    public static final String ACTION_SEEK_FORWARD = "fast.explorer.web.browser.pip.SEEK_FORWARD";

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * Moves the page's videos by the given seconds (negative goes back), within the video.
     */
    public static String buildSeekScript(Context context, int seconds) {
        return WebUtil.readRawScript(context, R.raw.video_seek) + "(" + seconds + ");";
    }

    /**
     * Plays the page's playing (or first) video if it is paused and pauses it otherwise; the
     * script's value is 1 when the video plays afterwards, 0 when it does not.
     */
    public static String buildToggleScript(Context context) {
        return WebUtil.readRawScript(context, R.raw.video_toggle);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static PictureInPictureParams createPipParams(Context context, int playing) {
        return createPipParamsBuilder(context, playing).build();
    }

    /**
     * The window's controls; the middle one pauses while the video plays (playing is 1) and plays
     * otherwise.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static PictureInPictureParams.Builder createPipParamsBuilder(Context context, int playing) {
        List<RemoteAction> actions = new ArrayList<>();
        actions.add(createAction(context, ACTION_SEEK_BACK, android.R.drawable.ic_media_rew, R.string.pip_seek_back));
        if (playing == 1) {
            actions.add(createAction(context, ACTION_TOGGLE, android.R.drawable.ic_media_pause, R.string.pip_pause));
        } else {
            actions.add(createAction(context, ACTION_TOGGLE, android.R.drawable.ic_media_play, R.string.pip_play));
        }
        actions.add(createAction(context, ACTION_SEEK_FORWARD, android.R.drawable.ic_media_ff, R.string.pip_seek_forward));
        return new PictureInPictureParams.Builder().setActions(actions);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static RemoteAction createAction(Context context, String action, int icon, int title) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(title);
        return new RemoteAction(Icon.createWithResource(context, icon), text, text, pendingIntent);
    }
}
