/*
 * Shows a bottom-anchored dialog that lists detected downloadable files, with play and download
 * actions on each row and a batch mode for downloading several files at once. The constructor
 * builds and binds the view, including the RecyclerView adapter, before creating the AlertDialog,
 * then styles its window. selectMode and selectedFiles are shared state: setSelectMode rewrites
 * the header and the bottom button and rebinds every row, and a row tap in select mode toggles
 * that file in selectedFiles and calls it again. Downloads go through DownloadManager2 only after
 * a media-permission check; otherwise the permission request goes to the manager's callback or to
 * the system.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.PermissionDialogs;
import app.prefs.ThemeDrawables;

import com.android.webviewlib.entity.DownloadFile;
import com.prisario.common.activity.VideoPlayActivity;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import download.DownloadTask;
import util.ToastUtils;
import download.DownloadManager2;
import download.DownloadDialogs;

public class SnifferDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * May be null; every use checks for that first.
     */
    private final Window window;
    private TextView titleView;
    private AppCompatImageView backupView;
    private TextView batchDownloadView;
    private TextView selectAllView;
    private LinearLayout cancelLayout;
    private TextView cancelText;
    private final Context context;
    /**
     * The caller's list is kept by reference. The title count is set once, at creation.
     */
    private final List<DownloadFile> files;
    /**
     * Files chosen in select mode. Each row holder receives this same list, so toggles made in a
     * row change it directly.
     */
    private final List<DownloadFile> selectedFiles;
    private DownloadAdapter adapter;
    private final AlertDialog dialog;
    private final LayoutInflater inflater;
    private View dialogView;
    private boolean selectMode = false;

    public SnifferDialog(Context context, List<DownloadFile> files) {
        this.context = context;
        this.files = files;
        selectedFiles = new ArrayList<>();
        // The context must be an Activity; it is cast here and again for permission checks and the
        // checkbox style.
        inflater = ((Activity) context).getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // createView runs before create, so titleView, adapter and the other fields are set before
        // any callback can use them.
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        this.window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.56f);
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.sniffer_dialog_bg_night : R.drawable.sniffer_dialog_bg_day);
            window.setWindowAnimations(R.style.WindowBottomAnimation);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_resource_sniffer, null);
        bindViews(dialogView);
        applyTheme();
        return dialogView;
    }

    private void bindViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.url_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new DownloadAdapter());
        titleView = view.findViewById(R.id.dialog_title);
        // The title string is formatted with the number of files.
        titleView.setText(String.format(context.getString(R.string.resource_sniffer_dialog_title), files.size()));
        backupView = view.findViewById(R.id.backup);
        backupView.setOnClickListener(this);
        backupView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        batchDownloadView = view.findViewById(R.id.batch_download);
        batchDownloadView.setOnClickListener(this);
        // The batch button appears only when there is more than one file.
        batchDownloadView.setVisibility(files.size() > 1 ? View.VISIBLE : View.GONE);
        selectAllView = view.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        selectAllView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Shows "deselect all" when the sizes match; this includes an empty selection of an empty
        // list, since 0 == 0.
        selectAllView.setText(selectedFiles.size() == files.size() ? R.string.deselect_all : R.string.select_all_item);
        cancelLayout = view.findViewById(R.id.cancel);
        cancelLayout.setOnClickListener(this);
        // A resource of 0 removes the background outside select mode.
        cancelLayout.setBackgroundResource(selectMode ? R.drawable.blue_button_selector : 0);
        cancelText = view.findViewById(R.id.cancel_text);
        // White text on the blue button in select mode, grey otherwise.
        cancelText.setTextColor(selectMode ? 0xffffffff : 0xff888888);
    }

    public void onConfigurationChanged(Configuration configuration) {
        updateWindowLayout(configuration);
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(dialogView);
    }

    /**
     * Portrait fills the width at the bottom of the screen. Landscape uses a fixed width from a
     * dimension resource and a vertical margin of 0.035, a fraction of the screen height that
     * lifts the dialog off the bottom edge.
     */
    public void updateWindowLayout(Configuration configuration) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            final int orientation = configuration.orientation;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
                layoutParams.verticalMargin = 0.035f;
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.verticalMargin = 0;
            }
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Central refresh, called on mode switches and after every selection change.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        titleView.setVisibility(this.selectMode ? View.GONE : View.VISIBLE);
        backupView.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
        batchDownloadView.setVisibility(this.selectMode ? View.GONE : View.VISIBLE);
        selectAllView.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
        selectAllView.setText(selectedFiles.size() == files.size() ? R.string.deselect_all : R.string.select_all_item);
        String text = context.getString(R.string.cancel);
        // The bottom button becomes "Download(size)", summing the selected sizes and skipping any
        // that are 0 or below. For example, 3 MB, an unknown size and 2 MB give "Download(5 MB)".
        if (this.selectMode && selectedFiles.size() > 0) {
            long total = 0;
            for (DownloadFile file : selectedFiles) {
                if (file.getTotalSize() > 0) {
                    total += file.getTotalSize();
                }
            }
            text = context.getString(R.string.download) + "(" + Formatter.formatFileSize(context, total) + ")";
        } else if (this.selectMode) {
            text = context.getString(R.string.download);
        }
        cancelLayout.setBackgroundResource(this.selectMode ? R.drawable.blue_button_selector : 0);
        cancelText.setText(text);
        cancelText.setTextColor(selectMode ? 0xffffffff : 0xff888888);
        // Rebinding every row shows or hides the checkboxes and download buttons to match the
        // mode.
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // Calling show twice has no effect while the dialog is visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // The layout is applied after show, using the current orientation.
            updateWindowLayout(context.getResources().getConfiguration());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                // Leaving select mode keeps selectedFiles, so re-entering it shows the earlier
                // checks again.
                setSelectMode(false);
                break;
            case R.id.batch_download:
                setSelectMode(true);
                break;
            case R.id.select_all:
                // Toggles between every file and none: any partial selection becomes a full one.
                if (selectedFiles.size() != files.size()) {
                    selectedFiles.clear();
                    selectedFiles.addAll(files);
                } else {
                    selectedFiles.clear();
                }
                setSelectMode(true);
                break;
            case R.id.cancel:
                if (selectMode) {
                    // In select mode this button acts as Download. With an empty selection it
                    // shows a toast and keeps the dialog open.
                    if (selectedFiles.size() <= 0) {
                        ToastUtils.showToast(context, R.string.no_data_download);
                        return;
                    }
                    if (PermissionDialogs.hasMediaPermission((Activity) context, "")) {
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            // URLs that already have a task are skipped, so tapping again does not
                            // start duplicate downloads.
                            if (DownloadManager2.getInstance().getTask(selectedFiles.get(i).getUrl()) == null) {
                                DownloadManager2.getInstance().startDownload(selectedFiles.get(i).getUrl(), selectedFiles.get(i).getFileName(), selectedFiles.get(i).getMediaType());
                            }
                        }
                    } else {
                        // Without permission, the request goes through the manager's callback if
                        // one is set, or else a direct WRITE_EXTERNAL_STORAGE request with code
                        // 999. The return keeps the dialog open and the selection intact for
                        // another try.
                        if (DownloadManager2.getInstance().getPermissionCallback() == null) {
                            ((Activity) context).requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    999);
                        } else {
                            DownloadManager2.getInstance().getPermissionCallback().requestPermission();
                        }
                        return;
                    }
                }
                // Outside select mode the button only closes the dialog.
                dialog.dismiss();
                break;
        }
    }

    class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return files == null ? 0 : files.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
            // Each bind hands the holder the dialog's own selectedFiles list.
            viewHolder.setSelectedList(selectedFiles);
            viewHolder.bind(files.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.dialog_resource_sniffer_item, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new DownloadViewHolder(view);
        }
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView sizeView;
        private ImageView playView;
        private TextView downloadView;
        private List<DownloadFile> selectedList;
        private DownloadFile file;
        private AppCompatCheckBox checkBox;

        public DownloadViewHolder(@NonNull View view) {
            super(view);
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.file_name);
            sizeView = view.findViewById(R.id.file_size);
            playView = view.findViewById(R.id.play_video);
            playView.setOnClickListener(this);
            downloadView = view.findViewById(R.id.download);
            downloadView.setOnClickListener(this);
            checkBox = view.findViewById(R.id.item_check);
            ThemeDrawables.applyCircleCheckBox((Activity) context, checkBox, false);
        }

        public void bind(DownloadFile downloadFile) {
            // The media type must not be null. Matching uses prefixes, so a value such as
            // "video/mp4; codecs=..." still counts as playable.
            String type = downloadFile.getMediaType();
            // The play button is only offered for playable media types
            if (type.startsWith("video/mp4") || type.startsWith("video/avi") || type.startsWith("application/vnd.rn-realmedia-vbr") ||
                    type.startsWith("application/vnd.rn-realmedia") || type.startsWith("video/x-ms-wmv") ||
                    type.startsWith("video/x-matroska") || type.startsWith("video/quicktime") || type.startsWith("video/3gpp") ||
                    type.startsWith("video/mpg") || type.startsWith("video/x-mpeg") || type.startsWith("video/mpeg") ||
                    type.startsWith("application/x-pds") || type.startsWith("video/mp2t") || type.startsWith("video/x-m4v") ||
                    type.startsWith("video/mpeg4") || type.startsWith("video/x-sgi-movie") || type.startsWith("audio/x-pn-realaudio") ||
                    type.startsWith("audio/x-pn-realaudio-plugin") || type.startsWith("video/x-ms-asf") ||
                    type.startsWith("video/x-ivf") || type.startsWith("video/x-mpg") || type.startsWith("video/vnd.rn-realvideo") ||
                    type.startsWith("video/x-ms-wm") || type.startsWith("video/x-ms-wmx") || type.startsWith("video/x-ms-wvx")
                    || type.startsWith("video/webm")) {
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.GONE);
            }
            this.file = downloadFile;
            nameView.setText(downloadFile.getFileName());
            long totalSize = downloadFile.getTotalSize();
            // A negative size shows "unknown"; 0 is formatted as a size.
            sizeView.setText(totalSize < 0 ? context.getString(R.string.unknown) : Formatter.formatFileSize(context, totalSize));
            checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            if (selectMode) {
                if (selectedList != null) {
                    // The check state is refreshed only in select mode; outside it the checkbox is
                    // hidden.
                    checkBox.setChecked(selectedList.contains(downloadFile));
                }
            }
            downloadView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }

        public void setSelectedList(List<DownloadFile> selectedList) {
            this.selectedList = selectedList;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_video:
                    // Opens the player with the file's URL, then closes the dialog.
                    VideoPlayActivity.launch(context, file.getUrl());
                    dialog.dismiss();
                    break;
                case R.id.download:
                    // The dialog is closed first, so it is already gone even when the permission
                    // branch below returns, unlike the batch path.
                    dialog.dismiss();
                    DownloadTask task = DownloadManager2.getInstance().getTask(file.getUrl());
                    if (task != null) {
                        // A URL that already has a task is handed to the existing-task dialog
                        // instead of starting a new download.
                        DownloadDialogs.showExistingTaskDialog((Activity) context, file.getUrl(), file.getFileName(), file.getMediaType(), task);
                    } else {
                        if (PermissionDialogs.hasMediaPermission((Activity) context, "")) {
                            DownloadManager2.getInstance().startDownload(file.getUrl(), file.getFileName(), file.getMediaType());
                        } else {
                            if (DownloadManager2.getInstance().getPermissionCallback() == null) {
                                ((Activity) context).requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        999);
                            } else {
                                DownloadManager2.getInstance().getPermissionCallback().requestPermission();
                            }
                            return;
                        }
                    }
                    break;
                default:
                    // A row tap outside select mode does nothing. In select mode it flips the
                    // checkbox, adds the file to the shared list or removes it, then calls
                    // setSelectMode(true) to refresh the total size and the select-all label.
                    if (selectMode) {
                        checkBox.setChecked(!checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            selectedList.add(file);
                        } else {
                            selectedList.remove(file);
                        }
                        setSelectMode(true);
                    }
                    break;
            }
        }
    }

    /**
     * No cleanup runs on dismiss, so the mode and the selection persist if this instance is shown
     * again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
