/*
 * Shows a grid of downloadable files passed in the launching Intent, lets the user tick any of
 * them, and queues the ticked ones for download. The activity owns the `selectedFiles` list. The
 * inner adapter and its holders read and change that list directly, and the toolbar title and
 * select-all control are redrawn from its size after each change. `initView` must run before any
 * click, since it creates the list, the adapter and the views the handlers touch. The download
 * click hands the selection to a background thread and closes the screen at once.
 */
package com.prisario.browser.activity;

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

import download.DownloadDialogs;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.browser.activity.base.WebBaseActivity;

import decoration.SpacingItemDecoration;

import fast.explorer.web.browser.R;

import util.DensityUtils;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import download.DownloadManager2;

import app.prefs.ThemeDrawables;

import theme.ThemeManager;

public class SelectDownloadActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private DownloadAdapter adapter;
    private LinearLayout selectAllLayout;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private LinearLayout downloadLayout;
    /**
     * The shared selection. Holders test membership with `contains`, which goes by
     * `DownloadFile.equals`, and the download thread iterates it after `finish()`.
     */
    public List<DownloadFile> selectedFiles;

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The title starts at a count of 0 because `selectedFiles` is always empty when the screen
        // opens.
        toolbar.setTitle(String.format(getString(R.string.selected_items), 0));

        selectAllLayout = findViewById(R.id.select_all);
        selectAllLayout.setOnClickListener(this);
        selectAllIcon = findViewById(R.id.select_all_icon);
        selectAllText = findViewById(R.id.select_all_text);

        downloadLayout = findViewById(R.id.download);
        downloadLayout.setOnClickListener(this);

        selectedFiles = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Four columns, spaced by a 4 dp decoration converted to pixels for this display.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 4.0f)));
        recyclerView.setLayoutManager(manager);
        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // `replaceItems` copies only when `ListUtils.getSize` reports a positive size, so a
            // missing extra leaves an empty grid.
            adapter.replaceItems(intent.getParcelableArrayListExtra("key_download_image_list"));
        }

    }

    /**
     * Redraws the select-all control so that it offers the action a tap would perform.
     */
    private void updateSelectAllView() {
        // "All selected" is a count comparison, not a content check. With 0 items, 0 == 0, so an
        // empty grid shows the deselect-all state.
        boolean isAllSelected = selectedFiles.size() == adapter.getItemCount();
        selectAllIcon.setImageResource(isAllSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllIcon.setColorFilter(isAllSelected ? ThemeManager.getInstance().getThemeColor() : ThemeManager.getInstance().getIconColor());
        selectAllText.setText(isAllSelected ? R.string.deselect_all : R.string.select_all);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_all) {
            // Toggles on the same count comparison as `updateSelectAllView`. For example, with 10
            // items and 3 selected, the else branch runs and the title becomes 10; a second tap
            // clears it back to 0.
            if (selectedFiles.size() == adapter.getItemCount()) {
                //若全部按钮是取消全选
                selectedFiles.clear();
            } else {
                // Clearing before `addAll` stops already-selected files from being added twice.
                selectedFiles.clear();
                selectedFiles.addAll(adapter.getItems());
            }
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
            updateSelectAllView();
            // A full rebind is needed because every visible holder's check state may have changed.
            adapter.notifyDataSetChanged();

        } else if (id == R.id.download) {
            // `prepareDownload` and the `startDownload` calls run off the UI thread. They run in
            // order, so preparation happens before the first file is queued.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadDialogs.prepareDownload(SelectDownloadActivity.this);
                    for (DownloadFile file : SelectDownloadActivity.this.selectedFiles) {
                        DownloadManager2.getInstance().startDownload(file.getUrl(), file.getFileName(), file.getMimeType(), null);
                    }
                }
            }).start();
            // The activity closes without waiting for the thread; the thread keeps its own
            // reference to the activity and the list.
            finish();
        }
    }

    /**
     * Holds its own copy of the file list. `getItems` returns that live list, which select-all
     * copies into `selectedFiles`.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Activity activity;
        private final List<DownloadFile> items;

        public DownloadAdapter(Activity activity) {
            this.activity = activity;
            items = new ArrayList<>();
        }

        public List<DownloadFile> getItems() {
            return items;
        }

        /**
         * Replaces the contents instead of the list object, so the reference handed out by
         * `getItems` stays valid.
         */
        public void replaceItems(List<DownloadFile> downloadFiles) {
            items.clear();
            if (ListUtils.getSize(downloadFiles) > 0) {
                items.addAll(downloadFiles);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DownloadHolder) {
                // The bounds check makes an out-of-range position bind nothing instead of
                // throwing.
                if (position >= 0 && position < ListUtils.getSize(items)) {
                    DownloadFile item = items.get(position);
                    ((DownloadHolder) holder).bind(item);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadHolder(activity, activity.getLayoutInflater().inflate(R.layout.item_select_download, parent, false));
        }
    }

    /**
     * One grid cell. A tap anywhere on the cell toggles the selection, because the listener is set
     * on `itemView`, not on the checkbox.
     */
    private class DownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Activity activity;
        private DownloadFile file;
        private final AppCompatImageView image;
        private final AppCompatCheckBox checkBox;
        private final FrameLayout checkLayout;

        public DownloadHolder(Activity activity, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.activity = activity;
            image = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
            checkLayout = itemView.findViewById(R.id.check_layout);
        }

        /**
         * Rebinds a recycled holder, so both the checked and unchecked branches must set the
         * checkbox and overlay explicitly.
         */
        public void bind(DownloadFile file) {
            this.file = file;
            ThemeDrawables.applyCircleCheckBoxAlt(activity, checkBox, false);

            if (selectedFiles.contains(this.file)) {
                checkBox.setChecked(true);
                checkLayout.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkLayout.setVisibility(View.GONE);
            }

            // Image loading is skipped when the activity is not a `BaseActivity` or is already
            // destroyed; Glide would otherwise be given a dead context. The check state above is
            // still applied.
            if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).isDestroyed()) {
                return;
            }

            Glide.with(activity)
                    .load(file.getUrl())
                    .placeholder(R.drawable.prisario_wallpaper)
                    .error(R.drawable.prisario_wallpaper)
                    .priority(Priority.HIGH)
                    .centerCrop()
                    .dontAnimate()
                    .into(image);
        }

        @Override
        public void onClick(View v) {
            // Updates only this cell's views instead of notifying the adapter, then refreshes the
            // shared toolbar count and select-all control.
            if (selectedFiles.contains(file)) {
                checkBox.setChecked(false);
                checkLayout.setVisibility(View.GONE);
                selectedFiles.remove(file);
            } else {
                checkBox.setChecked(true);
                checkLayout.setVisibility(View.VISIBLE);
                selectedFiles.add(file);
            }

            updateSelectAllView();
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
        }

    }

}
