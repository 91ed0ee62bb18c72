/*
 * A screen that lists ad-block entries, each a URL paired with a mark text, and lets the user add,
 * edit and delete them. loadAdMarks reads every entry from BrowserDbManager on a background task
 * and hands the list to the adapter, and refresh then redraws and shows the empty view when there
 * are no rows. The add button and a row tap open showEditDialog, which writes through the database
 * and reloads the list. A long press opens an edit/delete menu. Delete removes the row from the
 * adapter's list at once and deletes from the database on a background executor.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.InterstitialAds;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.database.BrowserDbManager;

import app.dialog3.DialogHelper;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.HomeItemMenu;

import model.AdBlockItem;

import app.prefs.BrowserHelper;
import app.prefs.ThemeDrawables;

import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;

import theme.ThemeManager;

import executor.BackgroundExecutor;
import input.InputUtils;

import util.DensityUtils;
import app.util.KeyboardUtils;
import util.ViewBackgroundUtils;

public class AdMarkActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private View emptyView;
    private AdMarkAdapter adapter;

    /**
     * Redraws every row, then shows the empty placeholder only when the list has no items.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showAddDialog() {
        showEditDialog(null, null);
    }

    @SuppressLint("InflateParams")
    private void showEditDialog(final String url, final String mark) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.contentView = getLayoutInflater().inflate(R.layout.layout_update_ad_mark, null);
        final AppCompatEditText urlEdit = builder.contentView.findViewById(R.id.ad_url);
        final AppCompatEditText markEdit = builder.contentView.findViewById(R.id.ad_mark);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(mark)) {
            builder.title = getString(R.string.add);
            urlEdit.setText("");
            markEdit.setText("");
            KeyboardUtils.showKeyboard(urlEdit, this);
        } else {
            builder.title = getString(R.string.edit);
            urlEdit.setText(url);
            markEdit.setText(mark);
            markEdit.setSelection(mark.length());
            KeyboardUtils.showKeyboard(markEdit, this);
        }
        ViewBackgroundUtils.setBackground(markEdit, ThemeDrawables.createEditBackground(getResources()));
        ViewBackgroundUtils.setBackground(urlEdit, ThemeDrawables.createEditBackground(getResources()));
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newUrl = InputUtils.getText(urlEdit);
                String newMark = InputUtils.getText(markEdit);
                // If either field is blank, the handler returns here without dismissing or saving.
                if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(newMark)) {
                    return;
                }
                // In edit mode, unchanged values just close the dialog without touching the
                // database.
                if (newUrl.equals(url) && newMark.equals(mark)) {
                    dialog.dismiss();
                    return;
                }
                // Add and edit both insert a new AdBlockItem built from the field values; an edit
                // that changed the URL then deletes the old entry. The list is reloaded only when
                // insertAdBlock reports success.
                AdBlockItem adBlock = new AdBlockItem();
                adBlock.setUrl(newUrl);
                adBlock.setClassName(newMark);
                boolean b = BrowserDbManager.getInstance().insertAdBlock(adBlock);
                if (b) {
                    if (!TextUtils.isEmpty(url) && !newUrl.equals(url)) {
                        AdBlockItem old = new AdBlockItem();
                        old.setUrl(url);
                        BrowserDbManager.getInstance().deleteAdBlock(old);
                    }
                    loadAdMarks();
                }
                // The dialog is closed after any save attempt, whether or not the insert
                // succeeded.
                dialog.dismiss();
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(this, builder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_mark;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Interstitial ads are held back while the screen builds its views, and allowed again once
        // the first load has started.
        InterstitialAds.setSuppressed(true);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_ad_mark).setOnClickListener(this);
        emptyView = findViewById(R.id.ad_mark_empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so the empty view logic works before the database
        // load finishes.
        recyclerView.setAdapter(adapter = new AdMarkAdapter(getLayoutInflater()));
        loadAdMarks();
        InterstitialAds.setSuppressed(false);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * The database read runs off the main thread, and the result callback fills the adapter. The
     * callback checks that the target activity is non-null before touching the adapter. setItems
     * replaces the adapter's list with the one returned, so later in-place removals change that
     * list.
     */
    public void loadAdMarks() {
        TaskRunner.with(this).background(new BackgroundTask<AdMarkActivity, Void, Void, List<AdBlockItem>>() {

            @Override
            public List<AdBlockItem> doInBackground(AdMarkActivity activity, ProgressCallback<Void> progress, Void... voids) {
                return BrowserDbManager.getInstance().getAdBlocks();
            }
        }).onResult(new TaskResultCallback<AdMarkActivity, List<AdBlockItem>>() {
            @Override
            public void onResult(AdMarkActivity target, List<AdBlockItem> result) {
                if (target != null) {
                    target.adapter.setItems(result);
                    target.refresh();
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_ad_mark) {
            showAddDialog();
        }
    }

    /**
     * Holds the AdBlockItem last bound, which the click and menu handlers read.
     */
    private class AdMarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView urlView;
        private TextView markView;
        private AdBlockItem item;

        AdMarkViewHolder(View itemView) {
            super(itemView);
            urlView = itemView.findViewById(R.id.url);
            markView = itemView.findViewById(R.id.ad_mark);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setBackgroundResource(R.drawable.btn_selector1);
        }

        /**
         * Builds a two-entry menu, 136dp wide, whose ids 0 and 1 follow the order of the edit and
         * delete strings. The menu is anchored at the centre of the pressed row. For example, a
         * row at screen position (100, 400) that is 200 by 80 pixels anchors at (200, 440).
         */
        private void showMenu(View view) {
            HomeItemMenu menu = new HomeItemMenu(AdMarkActivity.this, new int[]{R.string.edit, R.string.delete}) {
                @Override
                protected int[] getAnchorLocation(View view) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    location[0] = location[0] + (view.getWidth() / 2);
                    location[1] = location[1] + (view.getHeight() / 2);
                    return location;
                }
            };
            menu.setWidth(DensityUtils.dp2px(AdMarkActivity.this, 136.0F));
            menu.setDismissListener(new HomeItemMenu.MenuDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            menu.setSelectListener(new HomeItemMenu.MenuSelectListener() {
                @Override
                public void onSelect(int id) {
                    switch (id) {
                        case 0:
                            showEditDialog(item.getUrl(), item.getClassName());
                            break;
                        case 1:
                            // The current item is copied to a final local so the background delete
                            // acts on this entry even if the holder is rebound to another item
                            // before the task runs.
                            final AdBlockItem deleted = item;
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BrowserDbManager.getInstance().deleteAdBlock(deleted);
                                }
                            });
                            // The row is removed from the list right away rather than waiting for
                            // the database delete. getAdapterPosition must still point at this
                            // holder's row when the menu selection arrives.
                            adapter.getItems().remove(getAdapterPosition());
                            refresh();
                            break;
                        default:
                            break;
                    }
                }
            });
            menu.show(view);
        }

        /**
         * Keeps the item so that later clicks and menu choices act on the entry shown in this row.
         */
        public void bind(AdBlockItem item) {
            this.item = item;
            urlView.setText(item.getUrl());
            markView.setText(this.item.getClassName());
        }

        @Override
        public void onClick(View v) {
            AdMarkActivity.this.showEditDialog(item.getUrl(), item.getClassName());
        }

        @Override
        public boolean onLongClick(View v) {
            showMenu(v);
            return true;
        }
    }

    private class AdMarkAdapter extends RecyclerView.Adapter<AdMarkViewHolder> {

        private LayoutInflater inflater;
        private List<AdBlockItem> items;

        AdMarkAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        public List<AdBlockItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(AdMarkViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        /**
         * Each new row view is themed once when it is inflated. Rebinding only changes its text.
         */
        @Override
        public AdMarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_ad_mark, parent, false);
            ThemeManager.getInstance().applyTheme(itemView);
            return new AdMarkViewHolder(itemView);
        }

        public void setItems(List<AdBlockItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list from setItems counts as zero rows.
            return items == null ? 0 : items.size();
        }
    }
}
