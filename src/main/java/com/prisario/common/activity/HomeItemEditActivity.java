/*
 * Lets the user reorder, rename and delete the home page entries stored in BrowserDatabase.
 * initView builds a vertical list with an ItemTouchHelper whose callback has swiping turned off,
 * then loadItems reads the entries on a background executor and refreshItems posts them into the
 * adapter. Dragging a row by its handle starts a drag, and the adapter's canMove swaps two
 * entries, renumbers every index and saves the new order. Deleting and editing change both the
 * adapter's list and the database, and every change sets RESULT_OK so the launching screen can
 * tell that something changed.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.InterstitialAds;

import app.prefs.BrowserHelper;
import app.prefs.MoveChecker;
import app.prefs.SwipeCallback;
import app.prefs.ThemeDrawables;

import com.prisario.browser.activity.base.WebBaseActivity;

import executor.BackgroundExecutor;
import input.InputUtils;

import app.database2.BrowserDatabase;

import app.dialog3.DialogHelper;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import image.ImageLoader;

import com.prisario.browser.entity.HomePageItem;

import theme.ThemeManager;

import app.util.KeyboardUtils;
import util.AppHandler;
import util.ToastUtils;
import util.ViewBackgroundUtils;

public class HomeItemEditActivity extends WebBaseActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private HomeItemAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Called from the loadItems worker; the list is handed to AppHandler rather than applied to
     * the adapter on that worker thread, and the null check covers a post that runs before the
     * adapter exists.
     */
    private void refreshItems(final List<HomePageItem> items) {
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_item_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        adapter = new HomeItemAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // Swiping is disabled, so rows can only move through the drag that
        // HomeItemViewHolder.onTouch starts from the handle.
        SwipeCallback callback = new SwipeCallback(null, false);
        callback.setSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Runs after the adapter is set, so the posted refreshItems has somewhere to put the
        // result.
        loadItems();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if (toolbar != null) ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * The database read runs on BackgroundExecutor, and the result comes back through
     * refreshItems.
     */
    public void loadItems() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshItems(BrowserDatabase.getInstance().getHomePages());
            }
        });
    }

    /**
     * Holds the list exactly as the database returned it; setItems keeps that reference, so the
     * deletes and reorders below act on the same list object.
     */
    private class HomeItemAdapter extends RecyclerView.Adapter<HomeItemViewHolder> implements MoveChecker {

        private List<HomePageItem> items;
        private LayoutInflater inflater;

        HomeItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            // setItems may receive whatever getHomePages returns, so a null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public HomeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.home_item_edit_layout, parent, false);
            ThemeManager.getInstance().applyTheme(v);
            return new HomeItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(HomeItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        public List<HomePageItem> getItems() {
            return items;
        }

        /**
         * Replaces the whole list and redraws every row; no diff is made against the old contents.
         */
        public void setItems(List<HomePageItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public boolean canMove(int srcIndex, int destIndex) {
            // Both indices must be inside the list. For example, moving 0 to 1 in A,B,C gives
            // B,A,C; then indices 0,1,2 are rewritten and the whole list is saved. Out-of-range
            // indices change nothing, but the method still returns true.
            if (items != null && srcIndex < getItemCount() && destIndex < getItemCount() && srcIndex > -1 && destIndex > -1) {
                Collections.swap(items, srcIndex, destIndex);
                for (int i = 0; i < items.size(); i++) {
                    HomePageItem item = items.get(i);
                    item.setIndex(i);
                }
                // Unlike the load and delete paths, this write runs on whatever thread called
                // canMove.
                BrowserDatabase.getInstance().updateHomePageOrder(items);
                HomeItemEditActivity.this.setResult(RESULT_OK);
            }
            return true;
        }
    }

    /**
     * The handle starts drags through onTouch, and the edit and delete icons share onClick; item
     * is set by bind and read by both.
     */
    private class HomeItemViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnTouchListener, android.view.View.OnClickListener {

        private HomePageItem item;
        private AppCompatImageView editButton;
        private AppCompatImageView deleteButton;
        private ImageView icon;
        private AppCompatImageView dragHandle;
        private TextView titleView;
        private TextView descriptionView;

        @SuppressLint("ClickableViewAccessibility")
        HomeItemViewHolder(View itemView) {
            super(itemView);
            dragHandle = (AppCompatImageView) itemView.findViewById(R.id.item_drag);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            descriptionView = (TextView) itemView.findViewById(R.id.item_des);
            editButton = (AppCompatImageView) itemView.findViewById(R.id.item_edit);
            deleteButton = (AppCompatImageView) itemView.findViewById(R.id.item_delete);
            dragHandle.setOnTouchListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        /**
         * Keeps the bound entry so later clicks act on the row's current item.
         */
        public void bind(HomePageItem item) {
            this.item = item;
            ImageLoader.loadIcon(icon, item);
            titleView.setText(this.item.getTitle());
            descriptionView.setText(this.item.getUrl());
        }

        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.item_delete:
                    // Shows a confirmation dialog whose message puts the item title into the
                    // delete_home_item format string.
                    DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(HomeItemEditActivity.this);
                        builder.title = getString(R.string.delete);
                        builder.message = String.format(getString(R.string.delete_home_item), item.getTitle());
                        builder.negativeText = getString(R.string.cancel);
                        builder.positiveText = getString(R.string.confirm);
                    builder.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The database delete runs in the background while the on-screen list
                            // changes at once, so the row disappears before the delete has
                            // finished.
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BrowserDatabase.getInstance().deleteHomePage(item);
                                }
                            });
                            // Removes the entry from the shared list by object match and redraws
                            // every row instead of animating one removal.
                            adapter.getItems().remove(item);
                            adapter.notifyDataSetChanged();
                            HomeItemEditActivity.this.setResult(RESULT_OK);
                            // Removing the last entry closes the screen, and RESULT_OK has already
                            // been set.
                            if (adapter.getItems().size() == 0) {
                                finish();
                            }
                        }
                    };
                    DialogHelper.showDialog(HomeItemEditActivity.this, builder);
                    break;
                case R.id.item_edit:
                    // The holder is passed so the row's position can be read when the edit is
                    // confirmed.
                    showEditDialog(this, item);
                    break;
                default:
                    break;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN, and only when the RecyclerView is not computing
            // layout and no item animation is running. Returning true consumes that down event;
            // every other case returns false.
            if (!recyclerView.isComputingLayout() && (recyclerView.getItemAnimator() == null || !recyclerView.getItemAnimator().isRunning())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this);
                    return true;
                }
            }
            return false;
        }
    }

    @SuppressLint("InflateParams")
    public void showEditDialog(final HomeItemViewHolder holder, final HomePageItem item) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.edit);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        View view = getLayoutInflater().inflate(R.layout.dialog_update_item_title_url, null);
        builder.contentView = view;
        final AppCompatEditText titleEdit = (AppCompatEditText) view.findViewById(R.id.edit_title);
        final AppCompatEditText addressEdit = (AppCompatEditText) builder.contentView.findViewById(R.id.edit_address);
        ViewBackgroundUtils.setBackground(titleEdit, ThemeDrawables.createEditBackground(getResources()));
        ViewBackgroundUtils.setBackground(addressEdit, ThemeDrawables.createEditBackground(getResources()));
        titleEdit.setText(item.getTitle());
        // Places the cursor after the existing title; getTitle must not be null here.
        titleEdit.setSelection(item.getTitle().length());
        KeyboardUtils.showKeyboard(titleEdit, this);
        addressEdit.setText(item.getUrl());
        // The keyboard opened for the title field is hidden when the dialog closes, whether it was
        // confirmed or cancelled.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(titleEdit, HomeItemEditActivity.this);
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String title = InputUtils.getText(titleEdit);
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast(HomeItemEditActivity.this, R.string.title_invalid);
                    return;
                }
                String address = InputUtils.getText(addressEdit);
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showToast(HomeItemEditActivity.this, R.string.address_invalid);
                    return;
                }
                // Reached only when both fields are non-empty.
                dialog.dismiss();
                item.setTitle(title);
                item.setUrl(address);
                // This save runs on the UI thread that delivered the click, not on
                // BackgroundExecutor.
                BrowserDatabase.getInstance().updateHomePage(item);
                // The position is read when the edit is confirmed, so a row that moved while the
                // dialog was open is still the one redrawn.
                adapter.notifyItemChanged(holder.getAdapterPosition());
                setResult(RESULT_OK);
            }
        };
        // Themes the inflated content view before the dialog is shown.
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(HomeItemEditActivity.this, builder);
    }
}
