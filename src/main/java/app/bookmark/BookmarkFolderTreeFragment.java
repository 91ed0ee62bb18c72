/*
 * Shows a list of bookmark folders under an added root row and acts on the tapped folder in one of
 * two modes. In move mode, a tap first checks the target for entries with the same title. It then
 * re-parents each selected item, saves it and its folder levels, refreshes the host and closes
 * itself. In picker mode, built with a BookmarkNewFolderFragment, it hides the new-folder controls
 * and hands the tapped folder back to that fragment as the new folder's parent. refreshTabs uses
 * views that initView assigns, so initView must run first.
 */
package app.bookmark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BookmarkFolderAdapter;
import app.database.BrowserDbManager;
import app.dialog2.FragmentSwitcher;
import listener.ItemClickListener;
import app.tabs.BaseTabFragment;
import app.tabs.TabHistoryFragment;
import theme.ThemeManager;
import util.ToastUtils;
import holder.BookmarkFolderHolder;

public class BookmarkFolderTreeFragment extends BaseTabFragment implements ItemClickListener<RecyclerView.ViewHolder>, View.OnClickListener {

    public Toolbar toolbar;
    private BookmarkFolderAdapter adapter;
    private final TabHistoryFragment host;
    private TextView titleView;
    /**
     * Picks the mode: empty for moving items, "BookmarkNewFolderFragment" when choosing a parent
     * for a new folder; onItemClick and initView compare against this string.
     */
    private String fragmentTag = "";
    /**
     * Items to move; also passed to collectFolderBookmarks when the list loads and on to a
     * new-folder screen.
     */
    private final List<BookmarkItem> selectedItems;
    private BookmarkNewFolderFragment newFolderFragment;

    /**
     * Copies the given items into its own list, so later changes to the caller's list do not reach
     * this fragment; a null list leaves it empty.
     */
    public BookmarkFolderTreeFragment(TabHistoryFragment host, List<BookmarkItem> items) {
        this.host = host;
        selectedItems = new ArrayList<>();
        if (null != items)
            selectedItems.addAll(items);
    }

    /**
     * Picker mode keeps the caller's list reference instead of copying it, and sets the tag that
     * switches onItemClick and initView to parent selection.
     */
    public BookmarkFolderTreeFragment(TabHistoryFragment host, BookmarkNewFolderFragment fragment, List<BookmarkItem> items) {
        this.host = host;
        this.newFolderFragment = fragment;
        this.selectedItems = items;
        fragmentTag = "BookmarkNewFolderFragment";
    }


    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (!(viewHolder instanceof BookmarkFolderHolder)) return;
        BookmarkFolderHolder holder = (BookmarkFolderHolder) viewHolder;
        // The tapped folder's id becomes the new parent id, and its level is the base for the
        // moved items' levels.
        int parentId = holder.bookmark.getId();
        int loc = holder.bookmark.getFolderLevel();
        // Move mode needs a non-empty selection; otherwise, including picker mode, the tap only
        // reports the folder to newFolderFragment when one is set.
        if (!"BookmarkNewFolderFragment".equals(fragmentTag) && null != selectedItems && !selectedItems.isEmpty()) {
            // Type 1 is the type BookmarkNewFolderFragment saves new folders with, so this fetches
            // the entries of that type under the target.
            List<BookmarkItem> sameParentList = BrowserDbManager.getInstance().getBookmarksByParentAndType(parentId, 1);
            for (BookmarkItem next : selectedItems) {
                for (BookmarkItem item : sameParentList) {
                    // Only selected items of type 1 are compared; the first title match shows a
                    // toast and returns before anything is changed or the fragment is closed.
                    if (next.getType() == 1 && next.getTitle().equals(item.getTitle())) {
                        //相同标题
                        ToastUtils.showToast(activity, R.string.file_same_name_exist);
                        return;
                    }
                }
            }
            // Choosing the root row (level -1) gives each moved item level 0.
            for (BookmarkItem item : selectedItems) {
                item.setParentId(parentId);
                // Example: a target folder at level 2 puts each moved item at level 3;
                // updateFolderLevels is called with the item after its own row is saved.
                item.setFolderLevel(loc + 1);
                BrowserDbManager.getInstance().updateBookmark(item);
                BrowserDbManager.getInstance().updateFolderLevels(item);
            }
            if (null != host)
                host.refresh();
        } else {
            if (null != newFolderFragment)
                newFolderFragment.setParentFolder(holder.bookmark);
        }
        // Reached after a move or a parent pick; a name clash returns earlier and keeps this
        // screen open.
        FragmentSwitcher.removeFragment((AppCompatActivity) activity, this, R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_folder_tree;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(rootView, inflater, savedInstanceState);
        toolbar = rootView.findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        titleView = rootView.findViewById(R.id.tool_bar_title);

        LinearLayout layout = rootView.findViewById(R.id.create_new_folder);
        layout.setOnClickListener(this);

        // In picker mode the new-folder row and bottom bar are hidden, so onClick cannot open
        // another new-folder screen from here.
        if ("BookmarkNewFolderFragment".equals(fragmentTag)) {
            rootView.findViewById(R.id.bottom_bar_layout).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            titleView.setText(R.string.choose_folder);
        }

        RecyclerView mRecyclerView = rootView.findViewById(R.id.bookmark_recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new BookmarkFolderAdapter(activity);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
        // Loads the list once the adapter exists, because showData skips the adapter while it is
        // null.
        refresh();
    }

    @Override
    protected Object loadData() {
        List<BookmarkItem> mArrayList = new ArrayList<>();
        // Starts collection from -1, the id the root row uses, and passes the selection along with
        // it.
        BrowserDbManager.getInstance().collectFolderBookmarks(mArrayList, -1, selectedItems);
        return mArrayList;
    }

    @Override
    protected void showData(Object obj) {
        List<BookmarkItem> items = (List<BookmarkItem>) obj;
        if (null != items) {
            // Puts a row with id -1 and level -1 at the top so the root can be chosen; picking it
            // gives parent id -1.
            BookmarkItem first = new BookmarkItem();
            first.setId(-1);
            first.setFolderLevel(-1);
            first.setTitle(activity.getString(R.string.root_directory));
            items.add(0, first);
        }
        if (null != adapter) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.create_new_folder) {
            // Opens the new-folder screen with the same host and selected items, so saving there
            // moves them into the new folder.
            FragmentSwitcher.replaceFragment((AppCompatActivity) activity,
                    new BookmarkNewFolderFragment(host, selectedItems), "BookmarkNewFolderFragment", R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void refreshTabs() {
        // Toolbar and title view come from initView, so this expects the view to exist.
        super.refreshTabs();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getThemeColor());
    }
}
