/*
 * Shows bookmarks in a RecyclerView as folders followed by URL entries, keeps the two groups apart
 * when rows are dragged, and saves the resulting order to the database. loadItems fills the shared
 * items list with folders first and records folderCount, which canMove uses as the boundary
 * between the groups. sortBy reorders each group with the chosen comparator and rebuilds the list
 * the same way. canMove and updateOrder both number every item from its position and hand the
 * whole list to a background task that saves those sort values. Binding passes the edit-mode flag
 * and the selection list to each holder.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;

import app.prefs.AppPrefs;
import app.prefs.MoveChecker;
import app.database.BrowserDbManager;
import executor.BackgroundExecutor;
import holder.BookmarkViewHolder;
import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> implements MoveChecker {

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<BookmarkItem> items;
    private ItemClickListener listener;
    private boolean editMode = false;
    private ArrayList<BookmarkItem> selectedItems = null;
    /**
     * Number of leading rows that are folders. loadItems sets it and canMove uses it as the
     * boundary; 0 means every row counts as a URL row.
     */
    private int folderCount;
    /**
     * The caller's folder and URL lists, kept as given: sortBy sorts these lists in place and
     * rebuilds items from them.
     */
    private List<BookmarkItem> firstItems;
    private List<BookmarkItem> secondItems;

    public BookmarkAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = new ArrayList<>();
    }

    @Override
    public boolean canMove(int fromIndex, int toIndex) {
        // Indices outside the list skip everything and reach the final return true, with nothing
        // swapped or saved.
        if (this.items != null && fromIndex < this.getItemCount() && toIndex < this.getItemCount() && fromIndex > -1 && toIndex > -1) {
            // A move that would cross folderCount is refused. With 2 folders, moving row 1 to row
            // 3 returns false, while moving row 3 to row 4 is allowed.
            if (fromIndex < folderCount) {
                if (toIndex >= folderCount) {
                    return false;
                }
            } else if (fromIndex >= folderCount) {
                if (toIndex < folderCount) {
                    return false;
                }
            }
            // Swaps only the two positions; the rows between them are not shifted.
            Collections.swap(this.items, fromIndex, toIndex);
            AppPrefs.getInstance().putInt("prisario_markdown_sort_by", 3);
            // Renumbers so the top row gets the highest value. With 4 items the sorts become 4, 3,
            // 2, 1, which the descending "sort" comparator in sortBy reproduces.
            for (int i = 0; i < this.items.size(); i++) {
                this.items.get(i).setSort(this.items.size() - i);
            }

            // The task reads the items field when it runs, not when it is queued, so it saves
            // whichever list the adapter holds at that moment; the database write stays off the
            // calling thread.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BrowserDbManager.getInstance().updateBookmarkSorts(items);
                }
            });
            return true;
        }

        return true;
    }


    /**
     * Returns the adapter's live list, not a copy, so changes to it show up in the rows.
     */
    public List<BookmarkItem> getItems() {
        return items;
    }


    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        holder.setSelectMode(this.editMode);
        holder.setCheckedItems(this.selectedItems);
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_bookmark, parent, false);
        return new BookmarkViewHolder(activity, itemView, listener);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Uses the same numbering as canMove, without a swap; sortBy calls it last so that a new sort
     * is saved.
     */
    public void updateOrder() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).setSort(this.items.size() - i);
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BrowserDbManager.getInstance().updateBookmarkSorts(items);
            }
        });
    }

    /**
     * loadItems calls clear() and addAll on this list, so it must be non-null and modifiable
     * before loadItems runs.
     */
    public void setItems(List<BookmarkItem> items) {
        this.items = items;
    }


    /**
     * Rebuilds items with the folders first and then the URLs. Neither this method nor sortBy
     * calls a notify method, so the rows refresh only when the caller notifies the adapter.
     */
    public void loadItems(List<BookmarkItem> folderItems, List<BookmarkItem> urlItems) {
        items.clear();
        folderCount = 0;
        firstItems = folderItems;
        secondItems = urlItems;
        
        if (folderItems != null && !folderItems.isEmpty()) {
            folderCount = folderItems.size();
            items.addAll(folderItems);
        }
        
        if (urlItems != null && !urlItems.isEmpty()) {
            int urlCount = urlItems.size();
            items.addAll(urlItems);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedItems(ArrayList<BookmarkItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void sortBy(String type) {
        Comparator<BookmarkItem> comparator;
        // Titles are compared lowercased, so "apple" sorts before "Banana"; type must not be null,
        // since equals is called on it.
        if (type.equals("title")) {
            comparator = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem a, BookmarkItem b) {
                    return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
                }
            };
        } else if (type.equals("lastOpenTime")) {
            comparator = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem a, BookmarkItem b) {
                    // A time of zero counts as never opened, and such items go after every opened
                    // one; the rest are newest first, so times 0, 5, 9 order as 9, 5, 0.
                    if(a.getLastOpenTime() == b.getLastOpenTime()){
                        return 0;
                    }
                    if(b.getLastOpenTime() == 0){
                        return -1;
                    }else  if(a.getLastOpenTime() == 0){
                        return 1;
                    }
                    return Long.compare(b.getLastOpenTime(), a.getLastOpenTime());
                }
            };
        } else if (type.equals("sort")) {
            comparator = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem a, BookmarkItem b) {
                    // The highest sort value comes first, which matches the numbers that canMove
                    // and updateOrder write.
                    return b.getSort() - a.getSort();
                }
            };
        } else {
            // Any other type string, including an unknown one, sorts by creation time with the
            // same zero-last, newest-first rule.
            comparator = new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem a, BookmarkItem b) {
                    if(a.getCreateTime() == b.getCreateTime()){
                        return 0;
                    }
                    if(b.getCreateTime() == 0){
                        return -1;
                    }else  if(a.getCreateTime() == 0){
                        return 1;
                    }
                    return Long.compare(b.getCreateTime(), a.getCreateTime());
                }
            };
        }
        // 分别对文件夹和URL进行排序
        items.clear();
        
        // Each group is sorted separately so that folders stay ahead of URLs; folderCount is not
        // recomputed here and still holds the folder count from loadItems.
        if (firstItems != null && !firstItems.isEmpty()) {
            Collections.sort(firstItems, comparator);
            items.addAll(firstItems);
        }
        
        if (secondItems != null && !secondItems.isEmpty()) {
            Collections.sort(secondItems, comparator);
            items.addAll(secondItems);
        }
        // Saves the new order as sort values, so a later "sort" ordering returns to it.
        updateOrder();
    }
}
