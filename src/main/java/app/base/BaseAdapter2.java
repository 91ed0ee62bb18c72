package app.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, with a number of header rows before them and footer rows after them. Adapter
 * positions count the headers: the item at position p is getItems().get(p - getHeaderCount()).
 * Subclasses create, bind and type the rows by adapter position.
 */
public abstract class BaseAdapter2<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The headers and footers show only around items: an empty list shows nothing.
     */
    public static final int DISPLAY_WITH_ITEMS = 0;
    /**
     * The headers and footers show also when the list is empty.
     */
    public static final int DISPLAY_ALWAYS = 1;

    protected final Context context;
    private final List<T> items = new ArrayList<>();
    private int headerCount;
    private int footerCount;
    private int displayMode = DISPLAY_WITH_ITEMS;

    public BaseAdapter2(Context context) {
        this.context = context;
    }

    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(VH holder, int position);

    public abstract int getItemType(int position);

    /**
     * Moves the item at one adapter position to another and tells the list.
     */
    public abstract void moveItem(int fromPosition, int toPosition);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + items.size() + getFooterCount();
    }

    /**
     * Sets how many header and footer rows the list has.
     */
    public void setItemMode(int headerCount, int footerCount) {
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        notifyDataSetChanged();
    }

    /**
     * DISPLAY_WITH_ITEMS or DISPLAY_ALWAYS: whether the headers and footers show with no items.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return isShowingExtras() ? headerCount : 0;
    }

    public int getFooterCount() {
        return isShowingExtras() ? footerCount : 0;
    }

    private boolean isShowingExtras() {
        return displayMode == DISPLAY_ALWAYS || !items.isEmpty();
    }

    /**
     * The adapter's own list; changes to it show after the next notify.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items with a copy of the given ones (none for null).
     */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * The item at an adapter position, or null at a header or footer position.
     */
    public T getItem(int position) {
        int index = position - getHeaderCount();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Takes the item out of the list; the caller notifies.
     */
    public void removeItem(T item) {
        items.remove(item);
    }
}
