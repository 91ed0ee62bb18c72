/*
 * Shows the saved home page shortcuts in a four-column grid where they can be reordered by
 * dragging, deleted or renamed. initView loads the items on a background thread and puts an empty
 * placeholder at index 0. It then hands the list to HomeItemAdapter on the main thread. That list
 * is the shared state: canMove reorders it in place and saves the new order, while the view
 * holders remove or edit entries in it and save those changes through HomePageManager. Each saved
 * change sets RESULT_OK, so the caller can tell that something changed.
 */
package com.prisario.browser.activity;

import palette.ThemeColors;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;

import fast.explorer.web.browser.R;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import theme.ThemeManager;

import util.AppHandler;
import app.util.KeyboardUtils;
import j9.TintUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import manager.HomePageManager;

import ads.InterstitialAds;

import image.ImageLoader;

import v7.BrowserSettingUtils;
import app.prefs.SwipeCallback;
import app.prefs.MoveChecker;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import input.InputUtils;
import executor.BackgroundExecutor;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;
import app.dialog3.DialogHelper.DialogBuilder;

public class HomeItemEditActivity extends WebBaseActivity {

    private Toolbar toolbar;
    /**
     * Assigned in initView before the background load starts; the runnable posted back to the main
     * thread still checks it for null before using it.
     */
    private HomeItemAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_item_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Items fill the four columns row by row in list order, so the placeholder at index 0 sits
        // in the top-left cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter = new HomeItemAdapter(getLayoutInflater()));

        // The filter rejects position 0 so the placeholder cannot be picked up; the adapter
        // implements MoveChecker, and its canMove does the actual reordering and saving.
        SwipeCallback callback = new SwipeCallback(new SwipeCallback.PositionFilter() {
            @Override
            public boolean isPositionEnabled(int pos) {
                // The first entry is the fixed placeholder and cannot be dragged
                return pos != 0;
            }
        }, true);
        // Swiping is turned off so a cell can only be dragged; items are removed through their
        // delete button instead.
        callback.setSwipeEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The items are read off the main thread, and the adapter is only touched from the posted
        // runnable, because RecyclerView adapters must be updated on the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<HomePageItem> items = HomePageManager.getInstance().getPageItems();
                // Placeholder entry shown first in the grid
                items.add(0, new HomePageItem());
                AppHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setItems(items);
                        }
                    }
                });
            }
        });

        // Shown as soon as the screen opens, usually before the items have arrived.
        ToastUtils.showToast(this, R.string.home_item_drag_tip);
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until setItems swaps in the loaded list.
     */
    private class HomeItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements MoveChecker {
        private List<HomePageItem> items;
        private final LayoutInflater inflater;

        HomeItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.home_item_edit_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean canMove(int from, int to) {
            // The placeholder keeps index 0, so nothing may be dropped onto it.
            if (to == 0) {
                return false;
            }
            // For in-range indices the item is moved and every entry is renumbered. For example,
            // moving from 3 to 1 in [P, A, B, C] gives [P, C, A, B] with sort values 0 to 3. The
            // whole list, placeholder included, is then passed to updateOrder on the main thread.
            if (items != null && from < getItemCount() && to < getItemCount() && from > -1 && to > -1) {
                HomePageItem moveItem = items.get(from);
                items.remove(moveItem);
                items.add(to, moveItem);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSort(i);
                }
                HomePageManager.getInstance().updateOrder(items);
                setResult(Activity.RESULT_OK);
            }
            return true;
        }

        public List<HomePageItem> getItems() {
            return items;
        }

        /**
         * Keeps the reference instead of copying, so later changes made in canMove and in the
         * delete dialog act on the very list passed in here.
         */
        public void setItems(List<HomePageItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one grid cell and handles taps on the cell and its delete button. It also listens for
     * the icon load result, so it can fall back to a lettered, colored tile.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestListener<Drawable> {
        private HomePageItem item;
        private final ImageView icon;
        private final TextView titleSimplify;
        private final TextView title;
        private final View deleteView;

        ItemViewHolder(View itemView) {
            super(itemView);
            BrowserSettingUtils.applyUiStyle(HomeItemEditActivity.this, itemView);
            icon = itemView.findViewById(R.id.item_icon);
            titleSimplify = itemView.findViewById(R.id.item_title_simplify);
            title = itemView.findViewById(R.id.item_title);
            deleteView = itemView.findViewById(R.id.item_delete);
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(HomePageItem item) {
            this.item = item;
            // The placeholder is drawn at 30% opacity with a fixed gift icon and label and no
            // delete button; the early return skips theming and the image load.
            if (item.isEmpty()) {
                itemView.setAlpha(0.3f);
                deleteView.setVisibility(View.INVISIBLE);
                icon.setImageResource(R.drawable.home_page_gift);
                title.setText("Hot");
                return;
            }
            // Opacity and delete visibility are reset because a recycled holder may have shown the
            // placeholder before.
            itemView.setAlpha(1);
            deleteView.setVisibility(View.VISIBLE);
            ThemeManager.getInstance().applyTheme(itemView);
            // ImageLoader.load picks one address from the asset, image, touch icon and page URLs.
            String url = ImageLoader.load(this.item.getAssertUrl(), this.item.getImageUrl(), this.item.getTouchIconUrl(), this.item.getUrl());
            // This holder is passed as the load listener, so onLoadFailed or onResourceReady
            // adjusts the letter tile when the load ends.
            ImageLoader.display(icon, url, this);
            title.setText(this.item.getTitle());
        }

        @Override
        public void onClick(View v) {
            // Taps on the placeholder, on the cell or on its hidden delete button, do nothing.
            if (item.isEmpty()) {
                return;
            }
            // The delete button asks for confirmation first; any other tap on the cell opens the
            // edit dialog.
            if (v.getId() == R.id.item_delete) {
                DialogBuilder builder = BrowserHelper.buildThemedDialog(HomeItemEditActivity.this);
                builder.title = getString(R.string.delete);
                builder.message = String.format(getString(R.string.delete_home_item), item.getTitle());
                builder.negativeText = getString(R.string.cancel);
                builder.positiveText = getString(R.string.delete);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The stored item is deleted on a background thread while the in-memory
                        // list and grid are updated at once, so the grid does not wait for
                        // storage.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                HomePageManager.getInstance().deleteItem(item);
                            }
                        });
                        adapter.getItems().remove(item);
                        adapter.notifyDataSetChanged();
                        setResult(Activity.RESULT_OK);
                        if (adapter.getItems().isEmpty()) {
                            finish();
                        }
                    }
                };
                DialogHelper.showDialog(HomeItemEditActivity.this, builder);
                return;
            }
            showEditDialog(this, item);
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // The placeholder keeps its fixed gift icon, so no letter tile is built for it.
            if (item.isEmpty()) {
                return false;
            }
            // Shows the first letter of the title on a background color picked by the combined
            // length of title and image URL, modulo the palette size. For example, a 5-character
            // title, a 20-character URL and 8 colors give 25 % 8 = 1. A null URL counts as the
            // four characters of "null".
            titleSimplify.setText(item != null ? item.getTitle().substring(0, 1) : "");
            int simpleTitleBgColorIndex = (item.getTitle() + item.getImageUrl()).length() % ThemeColors.COLORS.length;
            icon.setBackgroundColor(ThemeColors.COLORS[simpleTitleBgColorIndex]);
            // Returning false leaves Glide to update the target as it normally does after a
            // failure.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (item.isEmpty()) {
                return false;
            }
            // Clears the letter and background that an earlier failed load may have left on this
            // recycled cell.
            titleSimplify.setText("");
            icon.setBackgroundColor(Color.TRANSPARENT);
            return false;
        }


        private void showKeyboard(final AppCompatEditText et) {
            KeyboardUtils.showKeyboard(et, HomeItemEditActivity.this);
        }

        /**
         * Edits the title and address of an item. The holder is passed so that, after saving, its
         * cell can be refreshed at its current adapter position.
         */
        public void showEditDialog(final ItemViewHolder holder, final HomePageItem homeItem) {
            DialogBuilder builder = BrowserHelper.buildThemedDialog(HomeItemEditActivity.this);
            builder.title = getString(R.string.edit);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.confirm);

            final View customView = View.inflate(HomeItemEditActivity.this, R.layout.dialog_update_item_title_url, null);
            builder.contentView = customView;
            final AppCompatEditText titleEdit = customView.findViewById(R.id.edit_title);
            final AppCompatEditText urlEdit = customView.findViewById(R.id.edit_address);
            TintUtils.setTint(titleEdit, TintUtils.getTintColorList(getResources()));
            TintUtils.setTint(urlEdit, TintUtils.getTintColorList(getResources()));
            titleEdit.setText(homeItem.getTitle());
            titleEdit.setSelection(homeItem.getTitle().length());
            // Posting the request with a 250 ms delay makes it run after showDialog below has been
            // called.
            AppHandler.getInstance().postDelayed(() -> showKeyboard(titleEdit), 250);
            urlEdit.setText(homeItem.getUrl());
            // Hides the keyboard whenever the dialog closes, whether it was confirmed or
            // cancelled.
            builder.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    KeyboardUtils.hideKeyboard(titleEdit, HomeItemEditActivity.this);
                }
            };
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty title or address shows a toast and returns before dismiss is called
                    // and before anything is changed or saved.
                    String title = InputUtils.getText(titleEdit);
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showToast(HomeItemEditActivity.this, R.string.title_invalid);
                        return;
                    }
                    String url = InputUtils.getText(urlEdit);
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.showToast(HomeItemEditActivity.this, R.string.address_invalid);
                        return;
                    }
                    dialog.dismiss();
                    // The item object itself is updated before saving. Only a positive return from
                    // updateItem refreshes the cell and sets RESULT_OK; otherwise a failure toast
                    // is shown.
                    homeItem.setTitle(title);
                    homeItem.setUrl(url);
                    if (HomePageManager.getInstance().updateItem(homeItem) > 0) {
                        dialog.dismiss();
                        adapter.notifyItemChanged(holder.getAdapterPosition());
                        setResult(Activity.RESULT_OK);
                    } else {
                        ToastUtils.showToast(HomeItemEditActivity.this, R.string.add_home_failed);
                    }
                }
            };
            ThemeManager.getInstance().applyTheme(customView);
            DialogHelper.showDialog(HomeItemEditActivity.this, builder);
        }
    }
}
