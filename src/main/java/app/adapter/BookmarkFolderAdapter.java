/*
 * Lists bookmark folders in a RecyclerView, binding each item of the list given to setItems to a
 * themed BookmarkFolderHolder; a null list shows no rows.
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

import theme.ThemeManager;
import holder.BookmarkFolderHolder;
import listener.ItemClickListener;

import java.util.List;

public class BookmarkFolderAdapter extends RecyclerView.Adapter<BookmarkFolderHolder> {

    private final Activity activity;
    private final LayoutInflater inflater;
    private ItemClickListener listener;
    private List<BookmarkItem> items;

    public BookmarkFolderAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public void onBindViewHolder(BookmarkFolderHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public BookmarkFolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_bookmark_folder, parent, false);
        // The theme is applied once, when the view is created, and not again on each bind.
        ThemeManager.getInstance().applyTheme(itemView);
        // Each holder receives the listener at creation, so only holders created after setListener
        // use the new listener.
        return new BookmarkFolderHolder(activity, itemView, listener);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public void setItems(List<BookmarkItem> items) {
        this.items = items;
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
