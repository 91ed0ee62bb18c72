/*
 * Through refresh, loadData reads the open folder off the main thread and showData shows it on the
 * main thread. Opening a folder pushes onto pageHistory and refreshes; goBack pops and refreshes.
 * Deleting runs on a background thread and refreshes when done. Edit mode is the editing flag plus
 * selectedItems, the list handed to the adapter at setup, so every change to either must be
 * followed by an adapter notify. enterEditing leaves that notify to its caller; exitEditing does
 * it itself.
 */
package app.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BookmarkAdapter;
import app.database.BrowserDbManager;
import app.dialog2.BrowserDialogs;
import app.dialog2.FragmentSwitcher;
import app.find.BookmarkFindPanel;
import app.find.WebViewController;
import app.prefs.AppPrefs;
import app.prefs.SwipeCallback;
import app.tabs.TabHistoryFragment;
import executor.BackgroundExecutor;
import fast.explorer.web.browser.R;
import holder.BookmarkViewHolder;
import listener.ItemClickListener;

/**
 * The bookmark page: the folders and bookmarks of one folder (folders first), entered folder by
 * folder ({@link TabHistoryFragment#pageHistory} holds the folder ids walked through, -1 the
 * top). A bookmark opens in the browser, a row's menu edits or renames it; in edit mode rows are
 * ticked to be deleted or moved, or dragged to a new place; the find panel filters all bookmarks
 * by title and address.
 */
public class BookmarkHost extends TabHistoryFragment implements ItemClickListener<RecyclerView.ViewHolder>, View.OnClickListener {

    private static final int TYPE_URL = 0;
    private static final int TYPE_FOLDER = 1;

    public BookmarkAdapter adapter;
    private BookmarkFindPanel findPanel;
    /**
     * Rows ticked in edit mode. The same list is handed to the adapter at setup, so it is cleared
     * in place and never replaced.
     */
    private final ArrayList<BookmarkItem> selectedItems = new ArrayList<>();
    private boolean editing;
    private SwipeCallback swipeCallback;
    private ItemTouchHelper itemTouchHelper;
    private View editBar;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(rootView, inflater, savedInstanceState);
        rootView.findViewById(R.id.bm_back).setOnClickListener(this);
        rootView.findViewById(R.id.bm_search).setOnClickListener(this);
        rootView.findViewById(R.id.bm_new_folder).setOnClickListener(this);
        rootView.findViewById(R.id.bm_edit).setOnClickListener(this);
        rootView.findViewById(R.id.bm_edit_done).setOnClickListener(this);
        rootView.findViewById(R.id.bm_move).setOnClickListener(this);
        rootView.findViewById(R.id.bm_delete).setOnClickListener(this);
        editBar = rootView.findViewById(R.id.bm_edit_bar);
        emptyView = rootView.findViewById(R.id.bm_empty);

        adapter = new BookmarkAdapter(activity);
        adapter.setListener(this);
        adapter.setSelectedItems(selectedItems);
        RecyclerView recyclerView = rootView.findViewById(R.id.bm_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Rows are only dragged, from their handle, in edit mode; swiping is off.
        swipeCallback = new SwipeCallback(null, false);
        swipeCallback.setSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        findPanel = new BookmarkFindPanel(this, rootView, rootView);
        refresh();
    }

    /**
     * The open folder's folders and bookmarks, read off the main thread.
     */
    @Override
    protected Object loadData() {
        // The top of pageHistory is the open folder's id, -1 at the root. Folders are added before
        // bookmarks so showData finds them at index 0 and 1.
        int parentId = pageHistory.peek();
        List<List<BookmarkItem>> lists = new ArrayList<>(2);
        lists.add(BrowserDbManager.getInstance().getBookmarksByParentAndType(parentId, TYPE_FOLDER));
        lists.add(BrowserDbManager.getInstance().getBookmarksByParentAndType(parentId, TYPE_URL));
        return lists;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void showData(Object data) {
        List<List<BookmarkItem>> lists = (List<List<BookmarkItem>>) data;
        // Folders are passed before bookmarks, then the chosen sort is applied and one full notify
        // redraws the list. The empty view then follows the resulting item count.
        adapter.loadItems(lists.get(0), lists.get(1));
        adapter.sortBy(sortKey());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        findPanel.reloadData();
    }

    /**
     * The order the user chose (3 once rows have been dragged into a place of their own).
     */
    private static String sortKey() {
        // Stored choices 0, 1 and 2 map to title, last open time and creation time. Any other
        // value, including the default 3, keeps the dragged order.
        switch (AppPrefs.getInstance().getInt("prisario_markdown_sort_by", 3)) {
            case 0:
                return "title";
            case 1:
                return "lastOpenTime";
            case 2:
                return "createTime";
            default:
                return "sort";
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        // Only bookmark rows react, and a position of -1 from a row being changed is ignored. The
        // position indexes getItems() directly.
        if (!(viewHolder instanceof BookmarkViewHolder) || position < 0) {
            return;
        }
        BookmarkItem item = adapter.getItems().get(position);
        // The menu button is checked before edit mode, so a row's menu still opens while rows are
        // being ticked.
        if (view.getId() == R.id.item_menu_more) {
            // The row's menu: a folder is renamed, a bookmark's title and address are edited.
            if (item.getType() == TYPE_FOLDER) {
                BrowserDialogs.showRenameBookmarkDialog(activity, this, item, null);
            } else {
                BrowserDialogs.showEditBookmarkDialog(activity, this, item, null);
            }
        } else if (editing) {
            // remove returns false when the row was not ticked, so one tap toggles it, and only
            // that row is redrawn.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            adapter.notifyItemChanged(position);
        } else if (item.getType() == TYPE_FOLDER) {
            // Entering a folder pushes its id, so loadData then reads its children and goBack can
            // return to the parent.
            pageHistory.push(item.getId());
            refresh();
        } else {
            // The address goes to WebViewController and the activity finishes, leaving the
            // bookmark page.
            WebViewController.getInstance().loadUrlWithFlag(item.getUrl(), false);
            activity.finish();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (editing || position < 0) {
            return false;
        }
        // enterEditing clears the selection first, so the long-pressed row becomes the only ticked
        // one; returning true reports the press as handled.
        enterEditing();
        selectedItems.add(adapter.getItems().get(position));
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * A touch on a row's drag handle in edit mode starts dragging the row.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int position, MotionEvent event) {
        if (editing && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            itemTouchHelper.startDrag(viewHolder);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bm_back) {
            activity.onBackPressed();
        } else if (id == R.id.bm_search) {
            findPanel.openSearch();
        } else if (id == R.id.bm_new_folder) {
            BrowserDialogs.showNewFolderDialog(activity, this, null);
        } else if (id == R.id.bm_edit) {
            enterEditing();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.bm_edit_done) {
            exitEditing();
        } else if (id == R.id.bm_move && !selectedItems.isEmpty()) {
            // The fragment gets its own copy of the selection, because exitEditing right after
            // clears selectedItems.
            FragmentSwitcher.replaceFragment(activity, new BookmarkFolderTreeFragment(this, new ArrayList<>(selectedItems)),
                    "BookmarkFolderTreeFragment", R.anim.right_in, R.anim.right_out);
            exitEditing();
        } else if (id == R.id.bm_delete && !selectedItems.isEmpty()) {
            // Copied before exitEditing clears the selection, since the deletion runs later on
            // another thread.
            final List<BookmarkItem> deleted = new ArrayList<>(selectedItems);
            exitEditing();
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (BookmarkItem item : deleted) {
                        BrowserDbManager.getInstance().deleteBookmarkTree(item);
                    }
                    // refresh reloads the open folder once all deletions are done and shows the
                    // result on the main thread.
                    refresh();
                }
            });
        }
    }

    /**
     * Does not notify the adapter; each caller notifies after also changing the selection.
     */
    private void enterEditing() {
        editing = true;
        selectedItems.clear();
        adapter.setEditMode(true);
        editBar.setVisibility(View.VISIBLE);
    }

    public boolean isEditing() {
        return editing;
    }

    public void exitEditing() {
        editing = false;
        selectedItems.clear();
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
        editBar.setVisibility(View.GONE);
    }

    public boolean isSearching() {
        return findPanel.isSearching();
    }

    public void exitSearch() {
        findPanel.closeSearch();
        findPanel.hideSearchUi();
    }

    /**
     * Back to the folder that holds the open one.
     */
    public void goBack() {
        // Pops the open folder's id, so the next loadData reads the folder below it in the stack.
        pageHistory.pop();
        refresh();
    }
}
