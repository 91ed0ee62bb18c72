/*
 * Shows a four-column grid of images passed in the launching Intent, lets the user tick any
 * subset, and starts a download for each ticked file. selectedFiles is shared by the activity and
 * every view holder: tapping a cell toggles its file, and select-all either fills the set or
 * clears it. Each change refreshes the toolbar count and, through updateSelectAllState, the
 * select-all icon and label. The download button hands the selection to DownloadManager2 on a new
 * thread and closes the screen straight away.
 */
package com.prisario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ThemeDrawables;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.Priority;
import com.prisario.browser.activity.base.WebBaseActivity;

import decoration.SpacingItemDecoration;

import download.DownloadManager2;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import util.DensityUtils;
import app.util.ListUtils;

public class SelectDownloadActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private DownloadAdapter adapter;
    private LinearLayout selectAllLayout;
    private TextView selectAllText;
    private AppCompatImageView selectAllIcon;
    private LinearLayout downloadButton;
    public List<DownloadFile> selectedFiles;

    /**
     * The extra may be missing; setFiles copies only when ListUtils.getSize reports entries,
     * otherwise the adapter stays empty.
     */
    private void loadIntentFiles() {
        Intent intent = getIntent();
        if (intent != null) {
            adapter.setFiles(intent.getParcelableArrayListExtra("key_download_image_list"));
        }
    }

    /**
     * "All" means the selection count equals the item count. For example, 3 of 3 shows the
     * deselect icon and label, 2 of 3 shows select-all, and an empty grid with nothing selected
     * also counts as all.
     */
    private void updateSelectAllState() {
        boolean isSelectAll = selectedFiles.size() == adapter.getItemCount();
        selectAllIcon.setImageResource(isSelectAll ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllText.setText(isSelectAll ? R.string.deselect_all : R.string.select_all);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title starts at a count of 0 and is reformatted after every selection change.
        toolbar.setTitle(String.format(getString(R.string.selected_items), 0));
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all);
        selectAllLayout.setOnClickListener(this);
        selectAllIcon = (AppCompatImageView) findViewById(R.id.select_all_icon);
        selectAllText = (TextView) findViewById(R.id.select_all_text);
        downloadButton = (LinearLayout) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);

        // Must exist before any cell binds, because bind checks membership in this list.
        selectedFiles = new ArrayList<>();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        // Item spacing is 4 dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 4.0F)));
        recyclerView.setLayoutManager(manager);
        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);
        loadIntentFiles();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if (toolbar != null) ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all: {
                // If everything is selected, the list is cleared. Otherwise it is cleared and
                // refilled, so no file appears twice; for example, 2 of 5 selected becomes 5 of 5.
                if (selectedFiles.size() == adapter.getItemCount()) {
                    //deselect all
                    selectedFiles.clear();
                } else {
                    //select all
                    selectedFiles.clear();
                    selectedFiles.addAll(adapter.getFiles());
                }
                toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
                updateSelectAllState();
                // Rebinds every cell so each checkbox matches the new selection.
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.download: {
                // The loop reads selectedFiles on a new thread while finish runs at once, so the
                // screen closes without waiting for the downloads to be queued.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadFile downloadFile : selectedFiles) {
                            DownloadManager2.getInstance().startDownload(downloadFile.getUrl(), downloadFile.getFileName(), downloadFile.getMediaType());
                        }
                    }
                }).start();
                finish();
                break;
            }
        }
    }

    /**
     * Keeps its own final list; setFiles copies into it, so getFiles always returns the same list
     * object that select-all copies from.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Activity activity;
        private final List<DownloadFile> files;

        public DownloadAdapter(Activity activity) {
            this.activity = activity;
            files = new ArrayList<>();
        }

        public List<DownloadFile> getFiles() {
            return files;
        }

        public void setFiles(List<DownloadFile> files) {
            this.files.clear();
            if (ListUtils.getSize(files) > 0) {
                this.files.addAll(files);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DownloadViewHolder) {
                // Binds only positions that fall inside the current list.
                if (position >= 0 && position < ListUtils.getSize(files)) {
                    ((DownloadViewHolder) holder).bind(files.get(position));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The activity is passed so each holder can theme its checkbox and load its image
            // through Glide.
            return new DownloadViewHolder(activity, activity.getLayoutInflater().inflate(R.layout.item_select_download, parent, false));
        }
    }

    /**
     * The whole cell is clickable and toggles its file in the shared selection.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Activity activity;
        private final AppCompatImageView image;
        private final AppCompatCheckBox checkBox;
        private final FrameLayout checkLayout;
        private DownloadFile file;

        public DownloadViewHolder(Activity activity, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.activity = activity;
            image = (AppCompatImageView) itemView.findViewById(R.id.image);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.check_box);
            checkLayout = (FrameLayout) itemView.findViewById(R.id.check_layout);
        }

        /**
         * Holders are recycled, so the checkbox style, checked state and overlay visibility are
         * reset from selectedFiles on every bind, using DownloadFile's equality.
         */
        public void bind(DownloadFile file) {
            this.file = file;
            ThemeDrawables.applyCircleCheckBoxAlt(activity, checkBox, false);
            if (selectedFiles.contains(this.file)) {
                checkBox.setChecked(true);
                checkLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkLayout.setVisibility(android.view.View.GONE);
            }
            // The image loads only while the host is a BaseActivity that is not destroyed. It uses
            // the file URL, shows the wallpaper drawable while loading and on error, center-crops,
            // and skips the fade animation.
            if (activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
                com.bumptech.glide.Glide.with(activity)
                        .load(file.getUrl())
                        .placeholder(R.drawable.prisario_wallpaper)
                        .error(R.drawable.prisario_wallpaper)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .dontAnimate()
                        .into(image);
            }
        }

        @Override
        public void onClick(View v) {
            // Updates only this cell directly instead of notifying the adapter, then refreshes the
            // select-all state and the toolbar count.
            if (selectedFiles.contains(file)) {
                checkBox.setChecked(false);
                checkLayout.setVisibility(android.view.View.GONE);
                selectedFiles.remove(file);
            } else {
                checkBox.setChecked(true);
                checkLayout.setVisibility(android.view.View.VISIBLE);
                selectedFiles.add(file);
            }
            updateSelectAllState();
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
        }
    }
}
