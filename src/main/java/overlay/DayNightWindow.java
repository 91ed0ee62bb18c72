/*
 * Shows a full-screen overlay that sweeps two views around the bottom centre of the screen while
 * switching day or night icons, then removes itself after a set duration. show is the only public
 * entry point: it drops any previous overlay, builds a new one, records it in static weak
 * references and adds it to the WindowManager. A DismissHandler message scheduled for the same
 * duration calls dismissExisting, which removes whichever overlay the static references point at
 * and posts a WindowRemovedEvent.
 */
package overlay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import res.Drawables;
import res.Ids;
import res.Layouts;
import util.AppContext;
import util.DebugConfig;
import util.DisplayUtils;

public class DayNightWindow {

    /**
     * Weak references let a dismissed window be collected. viewRef is kept separately so the root
     * view can still be removed after the window object itself is gone.
     */
    private static WeakReference<DayNightWindow> instance;
    private static WeakReference<View> viewRef;
    /**
     * Static guard against re-entrant show calls. It is reset when show returns, including when
     * setup throws an Exception, because the try block catches it.
     */
    private static volatile boolean showing;
    private boolean shown = false;
    private int screenWidth, screenHeight;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View rootView;
    private Context context;
    private final DismissHandler handler;
    private AppCompatImageView leftIcon;
    private AppCompatImageView rightIcon;
    private View leftView;
    private View rightView;
    private long duration;
    private boolean nightMode = false;

    private DayNightWindow(Context context) {
        // Prefers the context that AppContext reports as current and uses the passed context only
        // when that is null.
        this.context = AppContext.getInstance().getCurrentContext();
        if (this.context == null) {
            this.context = context;
        }
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        handler = new DismissHandler();
        initLayoutParams();
        initViews();
    }

    private void removeView() {
        if (windowManager != null && rootView != null) {
            shown = false;
            try {
                windowManager.removeViewImmediate(rootView);
                EventBus.getDefault().post(new event.WindowRemovedEvent());
                DebugConfig.log("SamLeeLog", "DayNightModeWindow remove");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * If the window object has been collected, the view is removed through the application-level
     * WindowManager instead. Otherwise the window removes its own view, and its pending dismiss
     * message is cancelled so the old timer cannot later dismiss a newer overlay.
     */
    private static void dismissExisting() {
        if (instance == null) {
            return;
        }
        DayNightWindow lastToast = instance.get();
        if (lastToast == null) {
            if (viewRef != null) {
                WindowManager wm = (WindowManager) AppContext.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
                View v = viewRef.get();
                if (wm != null && v != null) {
                    try {
                        wm.removeViewImmediate(v);
                        EventBus.getDefault().post(new event.WindowRemovedEvent());
                    } catch (Exception ignored) {
                    }
                }
            }
            return;
        }
        if (lastToast.isShowing()) {
            lastToast.removeView();
        }
        if (lastToast.handler != null) {
            lastToast.handler.removeMessages(0);
        }
    }

    private void initLayoutParams() {
        screenWidth = DisplayUtils.getFullScreenWidth(context);
        screenHeight = DisplayUtils.getFullScreenHeight(context);
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0, PixelFormat.TRANSPARENT);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.systemUiVisibility = 0x04000000
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        params.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 0;
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(Layouts.dayNightWindow, null);
        leftIcon = rootView.findViewById(Ids.leftIcon);
        rightIcon = rootView.findViewById(Ids.rightIcon);
        leftView = rootView.findViewById(Ids.leftView);
        rightView = rootView.findViewById(Ids.rightView);
        // Both pivots sit at the bottom centre of the full screen, so setRotation swings each view
        // around that point.
        leftView.setPivotX(screenWidth * 0.5f);
        leftView.setPivotY(screenHeight);
        rightView.setPivotX(screenWidth * 0.5f);
        rightView.setPivotY(screenHeight);
    }

    private boolean isShowing() {
        return shown;
    }

    private void addToWindow() {
        if (windowManager == null || rootView == null) {
            return;
        }
        // Icons depend on nightMode, which show sets only after construction, so they are applied
        // here and not in initViews.
        shown = true;
        leftIcon.setImageResource(nightMode ? Drawables.leftIconNight : Drawables.leftIconDay);
        rightIcon.setImageResource(nightMode ? Drawables.rightIconNight : Drawables.rightIconDay);
        startRotateAnimation();
        windowManager.addView(rootView, params);
        // Dismissal is scheduled for the full duration, while the sweep runs for three quarters of
        // it, so the final state stays on screen briefly.
        handler.sendEmptyMessageDelayed(0, duration);
    }

    public static void show(Context context, long duration, boolean nightMode) {
        if (showing) {
            return;
        }
        showing = true;
        try {
            dismissExisting();
            DayNightWindow window = new DayNightWindow(context);
            window.duration = duration;
            window.nightMode = nightMode;
            instance = new WeakReference<>(window);
            viewRef = new WeakReference<>(window.rootView);
            window.addToWindow();
        } catch (Exception ignored) {
        }
        showing = false;
    }

    /**
     * The angle is 120 degrees outside portrait. In portrait it is atan(width / (height / 2)) in
     * degrees: width 1080 and height 2340 give atan(0.923), about 42.7 degrees. During the
     * animation one view turns from -angle to 0 while the other turns from 0 to angle. Night mode
     * swaps which view turns in.
     */
    private void startRotateAnimation() {
        // In portrait the sweep angle reaches from the bottom centre to the upper screen corners
        float xz = 120;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            xz = (float) (Math.atan(screenWidth / (screenHeight / 2f)) / Math.PI) * 180;
        }
        final float angle = xz;
        final boolean night = nightMode;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (duration * 0.75f));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                (night ? rightView : leftView).setRotation((value - 1) * angle);
                (night ? leftView : rightView).setRotation(value * angle);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the window, which is
     * the thread calling show.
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
