/*
 * Shows a centered, themed dialog for backing up bookmarks and history. On show it looks up the
 * newest backup file on a background task and displays a date-stamped label for it. The backup
 * button writes a new backup in the background and reports the outcome by toast. The more button
 * hands the current file to a listener. Each of the three recognised buttons closes the dialog
 * after its action.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fast.explorer.web.browser.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.search.BookmarkBackup;
import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;
import theme.ThemeManager;
import util.DisplayUtils;
import util.ToastUtils;

public class BackupRestoreDialog implements View.OnClickListener {

    /**
     * Receives backupFile as it stands at click time, which is null when no backup exists or the
     * lookup has not finished yet.
     */
    public interface OnMoreListener {
        void onMoreClick(File file);
    }

    private AlertDialog alertDialog;
    private Context context;
    /**
     * Set only by the result callback of loadBackupFile; while it is null, refreshFileName hides
     * the data layout.
     */
    private File backupFile;
    private View dataLayout;
    private TextView fileNameView;
    private OnMoreListener moreListener;

    /**
     * The view is built before create() so the field references exist. The background drawable is
     * chosen from the night-mode state at construction, so a later theme switch does not change
     * this dialog's background.
     */
    public BackupRestoreDialog(Context context) {
        this.context = context;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createView());
        alertDialog = builder.create();
        final Window window = alertDialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.WindowFadeAnimation);
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.dialog_bg_night : R.drawable.dialog_bg_day);
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        // Inflated with a null parent, which is why the lint warning is suppressed; the dialog
        // supplies the layout parameters once the view is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_backup_restore, null);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.backup).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        dataLayout = view.findViewById(R.id.backup_data_layout);
        fileNameView = view.findViewById(R.id.file_name);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    private void loadBackupFile() {
        // The lookup runs off the main thread. The result callback receives the dialog passed to
        // with(this) and writes its fields through that parameter, skipping the update when it is
        // null.
        TaskRunner.with(this).background(new BackgroundTask<BackupRestoreDialog, Void, Integer, File>() {
            @Override
            public File doInBackground(BackupRestoreDialog dialog, ProgressCallback<Integer> progress, Void... params) {
                return BookmarkBackup.latestBackupFile();
            }
        }).onResult(new TaskResultCallback<BackupRestoreDialog, File>() {
            @Override
            public void onResult(BackupRestoreDialog dialog, File file) {
                if (dialog != null) {
                    dialog.backupFile = file;
                    dialog.refreshFileName();
                }
            }
        }).execute();
    }

    /**
     * Called after each lookup, so the label reflects the newest file found at the moment the
     * dialog was shown.
     */
    private void refreshFileName() {
        if (backupFile == null) {
            dataLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // The label is "Bookmarks&History_" followed by the file's last-modified time as eight
            // digits of year, month and day, formatted in the default locale.
            String fileName = "Bookmarks&History_" + format.format(backupFile.lastModified());
            fileNameView.setText(fileName);
        }
    }

    public void dismiss() {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return alertDialog.isShowing();
    }

    public void updateWidth() {
        final Window window = alertDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = DisplayUtils.getScreenWidthPercent(context, 0.9F);
            window.setAttributes(attributes);
        }
    }

    public void setMoreListener(OnMoreListener listener) {
        this.moreListener = listener;
    }

    /**
     * A second call while visible is ignored, so no extra lookup is started. The lookup is
     * asynchronous, so the dialog can appear before the label is filled in.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        loadBackupFile();
        alertDialog.show();
        // The width, 90% of the screen, is set after show() so that it applies to the window as it
        // is displayed.
        updateWidth();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            // nothing to do
        } else if (id == R.id.backup) {
            // The backup task is started and the dialog is then dismissed at once without waiting.
            // The toast arrives later through the callback, using the context held by the dialog
            // instance.
            TaskRunner.with(this).background(new BackgroundTask<BackupRestoreDialog, Void, Integer, Boolean>() {
                @Override
                public Boolean doInBackground(BackupRestoreDialog dialog, ProgressCallback<Integer> progress, Void... params) {
                    return BookmarkBackup.backupDatabase();
                }
            }).onResult(new TaskResultCallback<BackupRestoreDialog, Boolean>() {
                @Override
                public void onResult(BackupRestoreDialog dialog, Boolean success) {
                    if (dialog != null) {
                        ToastUtils.showToast(dialog.context, success ? R.string.backup_success : R.string.backup_failed);
                    }
                }
            }).execute();
        } else if (id == R.id.more) {
            if (moreListener != null) {
                // Passes backupFile even when it is null; the listener must handle that case.
                moreListener.onMoreClick(backupFile);
            }
        } else {
            // Clicks from any other view return early, so they do not dismiss the dialog.
            return;
        }
        dismiss();
    }
}
