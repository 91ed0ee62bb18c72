/*
 * Displays a small toast-style overlay near the bottom of the screen with a title and an optional
 * tappable action, and removes it after a set duration. makeText dismisses any previous toast,
 * builds a new one and stores it in a static weak reference. show sizes the window to its text and
 * adds it to the WindowManager. The view is removed by a DismissHandler message timed to the
 * duration, or by a tap on the action when a listener is set.
 */
package overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import util.DebugConfig;
import util.DensityUtils;
import util.DisplayUtils;

import res.Ids;
import res.Layouts;

public class ToastWindow implements View.OnClickListener {

    /**
     * Only the latest toast is reachable here. If it has been collected, dismissExisting finds
     * nothing to remove.
     */
    private static WeakReference<ToastWindow> instance;
    private boolean showing = false;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View rootView;
    private final Context context;
    private TextView titleView;
    private TextView actionView;
    private ClickListener listener;
    private long duration;
    private DismissHandler handler;
    private final Paint paint;

    private ToastWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new DismissHandler();
        paint = new Paint();
        // Used only in show, to measure the combined title and action text at 14sp.
        paint.setTextSize(DensityUtils.sp2px(context, 14f));
        initLayoutParams();
        initViews();
    }

    private void removeView() {
        if (windowManager != null && rootView != null) {
            showing = false;
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception ignored) {
                DebugConfig.log("SamLeeLog", "Toast已被移除");
            }
        }
    }

    /**
     * Besides removing the view, cancels the pending dismiss message so the old timer cannot later
     * dismiss a newer toast, then drops the handler reference.
     */
    private static void dismissExisting() {
        if (instance == null) {
            return;
        }
        ToastWindow lastToast = instance.get();
        if (lastToast == null) {
            return;
        }
        if (lastToast.isShowing()) {
            lastToast.removeView();
        }
        if (lastToast.handler != null) {
            lastToast.handler.removeMessages(0);
            lastToast.handler = null;
        }
    }

    private void initLayoutParams() {
        // The starting width is only a placeholder, because show replaces it after measuring the
        // text.
        params = new WindowManager.LayoutParams(DensityUtils.dp2px(context, 200f), DensityUtils.dp2px(context, 36f), 0, 0, PixelFormat.TRANSPARENT);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        // With BOTTOM gravity, y lifts the window 120dp above the bottom edge.
        params.y = DensityUtils.dp2px(context, 120f);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(Layouts.toastWindow, null);
        titleView = rootView.findViewById(Ids.toastTitle);
        actionView = rootView.findViewById(Ids.toastAction);
        actionView.setOnClickListener(this);
    }

    private boolean isShowing() {
        return showing;
    }

    /**
     * Creates the toast but does not display it, so show must be called on the returned window. A
     * null or empty title or action hides the matching view.
     */
    public static ToastWindow makeText(Context context, String title, String action, long duration,
                                ClickListener listener) {
        dismissExisting();
        ToastWindow window = new ToastWindow(context);
        instance = new WeakReference<>(window);
        window.setTitle(title);
        window.setAction(action, listener);
        window.setDuration(duration);
        return window;
    }

    private void setAction(String action, ClickListener listener) {
        if (actionView != null) {
            if (TextUtils.isEmpty(action)) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(action);
            }
        }
        this.listener = listener;
    }

    private void setDuration(long duration) {
        this.duration = duration;
    }

    private void setTitle(String title) {
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
    }

    public void show() {
        if (windowManager == null || rootView == null) {
            return;
        }
        showing = true;
        // Width is the measured text plus 48dp, capped at 75% of screen width. For example, with
        // 300px of text and 48dp at 144px, the width is 444, which is under the 810 cap of a
        // 1080px-wide screen.
        String titleStr = titleView.getText().toString() + actionView.getText().toString();
        params.width = DensityUtils.dp2px(context, 48f) +
                (int) paint.measureText(titleStr);
        params.width = (int) Math.min(params.width, DisplayUtils.getScreenWidth(context) * 0.75f);
        windowManager.addView(rootView, params);
        handler.sendEmptyMessageDelayed(0, duration);
    }

    /**
     * Only a click with a listener removes the view. The dismiss message stays queued, and when it
     * fires dismissExisting skips removal because showing is already false.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
            removeView();
        }
    }

    public interface ClickListener {
        void onClick(View view);
    }

    /**
     * Message 0 is the only one handled. It acts on the current static instance, not necessarily
     * the toast whose handler posted it.
     */
    private static class DismissHandler extends Handler {

        DismissHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                dismissExisting();
            }
        }
    }
}
