package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.DensityUtils;

/**
 * A dialog whose body a subclass builds from its {@link ControllerParams}. The body sits in a
 * frame that carries the params' background; the window takes their size, gravity and dim on
 * every show. A shown dialog is kept in {@link #dialogs} under its params key until it is
 * dismissed, so that showing the same params again can find it instead of stacking a second one.
 */
public abstract class DialogController extends Dialog {

    /**
     * The dialogs on screen, keyed by {@link ControllerParams#getKey(Activity)}.
     */
    protected static final Map<String, DialogController> dialogs = new HashMap<>();

    private final Activity activity;
    private final ControllerParams controllerParams;
    private final FrameLayout frame;
    private String key;

    public DialogController(Context context, ControllerParams params) {
        super(context);
        this.activity = findActivity(context);
        this.controllerParams = params;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window itself stays transparent; the frame draws the background, so a subclass's
        // padding on its own view is never replaced by the background's padding.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        frame = new FrameLayout(context);
        frame.addView(createContentView(context, params), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(context);
        if (params.showShadow) {
            // The elevation shadow falls outside the frame: room is left for it in the window.
            int shadow = DensityUtils.dp2px(context, 8);
            frame.setElevation(shadow);
            root.setPadding(shadow, shadow, shadow, shadow);
            root.setClipToPadding(false);
        }
        if (params.showBorder) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(1, 0x1f000000);
            frame.setForeground(border);
        }
        root.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Builds the dialog body; called once, from the constructor.
     */
    protected abstract View createContentView(Context context, ControllerParams params);

    /**
     * Applies the params' window settings, shows the dialog and registers it under its key.
     */
    @Override
    public void show() {
        applyParams();
        super.show();
        if (activity != null) {
            key = controllerParams.getKey(activity);
            dialogs.put(key, this);
        }
    }

    @Override
    public void dismiss() {
        if (key != null && dialogs.get(key) == this) {
            dialogs.remove(key);
        }
        key = null;
        super.dismiss();
    }

    /**
     * Dismisses every registered dialog shown over the activity.
     */
    public static void dismissAll(Activity activity) {
        for (DialogController dialog : new ArrayList<>(dialogs.values())) {
            if (dialog.activity == activity) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The params are read again on every show, so a caller may change the background, size or
     * cancel rules between shows.
     */
    private void applyParams() {
        ControllerParams p = controllerParams;
        frame.setBackground(p.background);
        setCancelable(p.cancelable);
        setCanceledOnTouchOutside(p.cancelable && p.canceledOnTouchOutside);
        Window window = getWindow();
        window.setLayout(p.width, p.height);
        if (p.gravity >= 0) {
            window.setGravity(p.gravity);
        }
        if (p.dimAmount > 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(p.dimAmount);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * What a dialog is built from: its window size, gravity, dim, background and padding, and
     * whether it can be cancelled. Subclasses add the fields of their own body.
     */
    public static class ControllerParams {
        /**
         * The window gravity; a negative value leaves the window's own (centred).
         */
        public int gravity = -1;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * How dark the screen behind the dialog gets, 0 to 1; 0 leaves it undimmed.
         */
        public float dimAmount = 0.5f;
        /**
         * Drawn behind the body; null leaves it transparent.
         */
        public Drawable background;
        /**
         * An elevation shadow round the body.
         */
        public boolean showShadow;
        /**
         * A hairline border round the body.
         */
        public boolean showBorder;
        /**
         * Button labels in upper case.
         */
        public boolean allCaps;
        public int paddingLeft, paddingTop, paddingRight, paddingBottom;
        public boolean cancelable = true;
        /**
         * Only takes effect while the dialog is cancelable.
         */
        public boolean canceledOnTouchOutside = true;

        /**
         * The registry key of the dialog these params build over the activity: the same params
         * (by {@link #hashCode()}) over the same activity give the same key.
         */
        public String getKey(Activity activity) {
            return activity.getClass().getName() + '@'
                    + Integer.toHexString(System.identityHashCode(activity)) + '/'
                    + getClass().getName() + '#' + hashCode();
        }

        /**
         * Made of the window layout values (gravity, size and padding); drawables, colours and
         * flags do not change it.
         */
        @Override
        public int hashCode() {
            int result = gravity;
            result = 31 * result + width;
            result = 31 * result + height;
            result = 31 * result + paddingLeft;
            result = 31 * result + paddingTop;
            result = 31 * result + paddingRight;
            return 31 * result + paddingBottom;
        }
    }
}
