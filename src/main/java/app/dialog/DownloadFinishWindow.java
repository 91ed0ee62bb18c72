/*
 * Shows a small floating panel near the bottom of the screen when a download finishes, offering to
 * open the file or to close the panel. The static factory removes whatever panel is current,
 * tracks the new one through a weak reference, and returns it. The caller must then call showView
 * to add it to the window manager. showView posts a delayed handler message that removes the
 * current panel after the duration, 8000 ms by default. Tapping open or cancel removes the panel
 * early and drops the handler, so the timed message does not fire.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lzy.okserver.model.ProgressExtra1;

import fast.explorer.web.browser.R;

import java.lang.ref.WeakReference;

import app.prefs.BrowserHelper;
import download.DownloadRepository;
import theme.ThemeManager;
import download.DownloadTask;
import util.AppContext;
import util.DebugConfig;
import util.DensityUtils;
import util.DisplayUtils;

public class DownloadFinishWindow implements View.OnClickListener {

    /**
     * Message 0 dismisses whichever panel currentWindow refers to when the message is delivered,
     * not necessarily the panel that posted it.
     */
    private static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                DownloadFinishWindow.dismissCurrent();
            }
        }
    }

    public interface OnOpenClickListener {
        void onClick(View view);
    }

    private final WindowManager windowManager;
    private View rootView, titleBar;
    private AppCompatImageView iconView;
    private TextView nameView, openView;

    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private boolean nightMode;
    private boolean shown = false;
    private DownloadTask task = null;
    private String taskName = null;
    private long duration;
    private OnOpenClickListener openListener;
    private DismissHandler handler;
    /**
     * A weak reference, so the static slot does not by itself keep a finished panel in memory.
     */
    private static WeakReference<DownloadFinishWindow> currentWindow;

    /**
     * Prefers the current activity as context and falls back to the given context. The window
     * manager and all sizes come from the context chosen.
     */
    private DownloadFinishWindow(Context context) {
        this.context = AppContext.getInstance().getCurrentActivity();
        if (this.context == null) {
            this.context = context;
        }
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        handler = new DismissHandler();
        createLayoutParams();
        initViews();
    }

    /**
     * shown is cleared before removal. Exceptions from removeViewImmediate, such as for a view
     * that was never added, are swallowed, so repeated removal is harmless.
     */
    private void removeView() {
        if (windowManager != null) {
            if (rootView != null) {
                shown = false;
                try {
                    windowManager.removeViewImmediate(rootView);
                    DebugConfig.log("DevLog", "DownloadFinishWindow Remove");
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Besides removing the view, this cancels the pending timeout and nulls the handler. This runs
     * whenever a new panel is requested, so only the newest panel is on screen.
     */
    private static void dismissCurrent() {
        if (currentWindow != null) {
            DownloadFinishWindow window = currentWindow.get();
            if (window != null) {
                if (window.isShowing()) {
                    window.removeView();
                }
                if (window.handler != null) {
                    window.handler.removeMessages(0);
                    window.handler = null;
                }
            }
        }
    }

    private void createLayoutParams() {
        // The width is 320 dp, capped at the screen width minus 20 dp. For example, on a 300 dp
        // wide screen the panel is 280 dp; on 360 dp it stays 320 dp.
        int width = Math.min(DensityUtils.dp2px(context, 320), DisplayUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 20));
        layoutParams = new WindowManager.LayoutParams(width, DensityUtils.dp2px(context, 120), 0, 0, PixelFormat.TRANSPARENT);
        // Not focusable and not touch-modal: the panel takes no keyboard focus, and touches
        // outside it reach the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.x = 0;
        // With bottom gravity, y is an upward offset, which lifts the panel 56 dp above the bottom
        // edge.
        layoutParams.y = DensityUtils.dp2px(context, 56);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.window_download_finish, null);
        titleBar = rootView.findViewById(R.id.title_bg);
        iconView = rootView.findViewById(R.id.icon);
        nameView = rootView.findViewById(R.id.name);
        openView = rootView.findViewById(R.id.open);
        openView.setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(rootView);
    }

    private boolean isShowing() {
        return shown;
    }

    public static DownloadFinishWindow show(Context context, DownloadTask task, boolean nightMode) {
        return showWithDuration(context, task, nightMode, 8000L);
    }

    /**
     * The previous panel is dismissed before the new one is registered. The new panel is not
     * displayed until showView is called on it.
     */
    public static DownloadFinishWindow showWithDuration(Context context, DownloadTask task, boolean nightMode, long duration) {
        dismissCurrent();
        DownloadFinishWindow window = new DownloadFinishWindow(context);
        currentWindow = new WeakReference<>(window);
        window.task = task;
        window.nightMode = nightMode;
        window.setDuration(duration);
        return window;
    }

    private void openFile(DownloadTask task) {
        try {
            String mimeType = "*/*";
            if (task.extra instanceof ProgressExtra1) {
                mimeType = ((ProgressExtra1) task.extra).mMimeType;
            }
            Intent openIntent = BrowserHelper.createOpenFileIntentWithType(context, task, mimeType);
            context.startActivity(openIntent);
            if (task.extra instanceof ProgressExtra1) {
                ((ProgressExtra1) task.extra).isOpenedFile = 1;
            } else {
                task.extra = new ProgressExtra1(task.fileName);
            }
            ((ProgressExtra1) task.extra).isOpenedFile = 1;
            DownloadRepository.update(task);
        } catch (Exception e) {
            try {
                Intent openIntent = BrowserHelper.createOpenFileIntent(context, task);
                context.startActivity(openIntent);
                if (task.extra instanceof ProgressExtra1) {
                    ((ProgressExtra1) task.extra).isOpenedFile = 1;
                } else {
                    task.extra = new ProgressExtra1(task.fileName);
                }
                ((ProgressExtra1) task.extra).isOpenedFile = 1;
                DownloadRepository.update(task);
            } catch (Exception ignored) {
            }
        }
    }

    private void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Night or day resources are applied here, so nightMode must be set before this call. A
     * non-empty taskName replaces task.title as the shown name. The auto-dismiss timer starts only
     * once the view has been added.
     */
    public void showView() {
        if (windowManager != null) {
            if (rootView != null) {
                shown = true;
                rootView.setBackgroundResource(nightMode ? R.drawable.window_download_finish_bg_night : R.drawable.window_download_finish_bg_day);
                titleBar.setBackgroundResource(nightMode ? R.drawable.window_download_finish_title_bg_night : R.drawable.window_download_finish_title_bg_day);
                iconView.setImageResource(nightMode ? R.drawable.ic_download_file_night : R.drawable.ic_download_file_day);
                openView.setTextColor(nightMode ? 0xFF23487E : 0xFF4690FD);
                if (this.task != null)
                    nameView.setText(task.title);
                if (!TextUtils.isEmpty(taskName))
                    nameView.setText(taskName);
                windowManager.addView(rootView, layoutParams);
                handler.sendEmptyMessageDelayed(0, duration);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A registered open listener takes priority over the built-in openFile; with neither a
        // listener nor a task, the tap only closes the panel.
        if (id == R.id.open) {
            removeView();
            if (openListener != null) {
                openListener.onClick(v);
            } else if (this.task != null) {
                openFile(task);
            }
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        } else if (id == R.id.cancel) {
            removeView();
            if (handler != null) {
                handler.removeMessages(0);
                handler = null;
            }
        }

    }
}
