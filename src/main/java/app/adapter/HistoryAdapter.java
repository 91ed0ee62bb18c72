/*
 * Shows browsing history as one list in which each item's isChecked flag picks its row kind:
 * checked items are drawn as date headers and the rest as history rows. The same flag drives
 * getUnselectedCount and getUnselectedItems. Holders get the selection mode and the selection list
 * separately from that flag. filteredItems is only stored and returned here.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import fast.explorer.web.browser.R;

import holder.DateHeaderHolder;
import holder.HistoryViewHolder;
import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<UserHistoryItem> items;
    /**
     * Stored and returned for callers; nothing in this adapter reads it.
     */
    private List<UserHistoryItem> filteredItems;
    private ItemClickListener listener;
    private boolean selectionMode = false;
    private ArrayList<UserHistoryItem> selectedItems = null;

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public int getUnselectedCount() {
        if (items == null) {
            return 0;
        }
        int count = 0;
        // Counts the items whose isChecked is false, which are the same items drawn as history
        // rows.
        for (UserHistoryItem itemz : items) {
            if (!itemz.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlike getUnselectedCount, this has no null check, so items must be set first.
     */
    public List<UserHistoryItem> getUnselectedItems() {
        List<UserHistoryItem> itemsz = new ArrayList<>();
        for (UserHistoryItem itemzq : items) {
            if (!itemzq.isChecked()) {
                itemsz.add(itemzq);
            }
        }
        return itemsz;
    }

    public List<UserHistoryItem> getFilteredItems() {
        return filteredItems;
    }

    public List<UserHistoryItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isChecked true gives type 0, the date header; false gives type 1, a history row.
        return items.get(position).isChecked() ? 0 : 1;
    }

    public void setItems(List<UserHistoryItem> items) {
        this.items = items;
    }

    public void setSelectionMode(boolean isPrivate) {
        this.selectionMode = isPrivate;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }


    public void setFilteredItems(List<UserHistoryItem> filteredItems) {
        this.filteredItems = filteredItems;
    }

    public void setSelectedItems(ArrayList<UserHistoryItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            holder.setSelectMode(this.selectionMode);
            holder.setCheckedItems(this.selectedItems);
            holder.bind(items.get(position));
        } else {
            DateHeaderHolder dateHeaderHolder = (DateHeaderHolder) viewHolder;
            // The header is bound with the item itself, so the item carries what the header shows.
            dateHeaderHolder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the date header layout; any other type inflates the history row.
        if (viewType == 0) {
            View itemViewq = inflater.inflate(R.layout.history_date_layout, parent, false);
            return new DateHeaderHolder(itemViewq);
        } else {
            View itemView = inflater.inflate(R.layout.item_history, parent, false);
            return new HistoryViewHolder(activity, itemView, listener);
        }

    }
}
