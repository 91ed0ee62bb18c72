/*
 * Row holder for a bookmark or bookmark folder. Before bind, the adapter sets select mode and the
 * shared checked list. bind then switches between normal mode (favicon or folder icon, plus
 * overflow menu) and select mode (checkbox and drag handle), restores the checkbox from the
 * checked list, and fills the second line with a child count from BrowserDbManager for folders or
 * the url for links. Row taps, menu taps, long presses and touches on the drag handle go to the
 * ItemClickListener with the adapter position; the view argument tells them apart.
 */
package holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.database.BrowserDbManager;
import app.prefs.ThemeDrawables;
import com.android.webviewlib.entity.BookmarkItem;

import fast.explorer.web.browser.R;
import image.ImageLoader;
import listener.ItemClickListener;
import theme.ThemeManager;

import java.util.ArrayList;

public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    public BookmarkItem bookmark;
    private boolean selectMode = false;
    /**
     * List owned by the caller and shared across rows; a row counts as checked when contains finds
     * an equal BookmarkItem.
     */
    private ArrayList<BookmarkItem> checkedItems = null;

    private final Activity activity;
    private final ItemClickListener listener;

    public final AppCompatCheckBox checkBox;
    public final AppCompatImageView icon;
    public final AppCompatImageView folderIcon;
    public final AppCompatImageView dragHandle;
    public final TextView titleView;
    public final TextView descView;
    public final AppCompatImageView menuButton;

    @SuppressLint("ClickableViewAccessibility")
    public BookmarkViewHolder(Activity act, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = act;
        this.listener = listener;

        checkBox = itemView.findViewById(R.id.item_check);
        icon = itemView.findViewById(R.id.item_icon);
        folderIcon = itemView.findViewById(R.id.item_folder_icon);
        dragHandle = itemView.findViewById(R.id.item_drag);
        titleView = itemView.findViewById(R.id.item_title);
        descView = itemView.findViewById(R.id.item_des);
        menuButton = itemView.findViewById(R.id.item_menu_more);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The drag handle takes raw touches rather than clicks, so the listener receives the
        // MotionEvent itself.
        dragHandle.setOnTouchListener(this);
        menuButton.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void bind(BookmarkItem pack) {
        ThemeManager.getInstance().applyTheme(itemView);
        ThemeDrawables.applyCircleCheckBox(activity, checkBox, false);
        // The menu icon is tinted grey in dark mode and black otherwise. The tint is re-applied on
        // every bind, so a theme change reaches reused rows.
        menuButton.setColorFilter(ThemeManager.getInstance().isDarkMode()?0xFF4C525C:0xFF000000, PorterDuff.Mode.SRC_IN);

        bookmark = pack;

        icon.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        dragHandle.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        menuButton.setVisibility(selectMode ? View.GONE : View.VISIBLE);

        // In select mode with no checked list, the checkbox keeps whatever state the reused view
        // had.
        if (selectMode && checkedItems != null) {
            checkBox.setChecked(checkedItems.contains(pack));
        }

        if (pack.getType() == 1) /* 1為資料夾類型 */ {
            // Folder rows override the visibility set above: the favicon is always hidden, and the
            // folder icon shows only outside select mode.
            icon.setVisibility(View.GONE);
            folderIcon.setVisibility( selectMode ? View.GONE : View.VISIBLE);
            ArrayList<BookmarkItem> bookmarkArrayList = new ArrayList<>();
            // Only the returned count is used; the filled list is discarded. The text becomes the
            // count, a space and the bookmark string, for example 3 followed by that string. The
            // database is queried on every bind of a folder row.
            int childCount = BrowserDbManager.getInstance().collectBookmarks(bookmarkArrayList , pack.getId());
            descView.setText(childCount + " " + activity.getText(R.string.bookmark));
        } else {
            ImageLoader.loadBookmarkIcon(icon, pack);
            folderIcon.setVisibility(View.GONE);
            descView.setText(pack.getUrl());
        }
        titleView.setText(pack.getTitle());
    }

    public void setSelectMode(boolean mode) {
        // Takes effect only at the next bind; the adapter must rebind rows after switching modes.
        selectMode = mode;
    }

    public void setCheckedItems(ArrayList<BookmarkItem> items) {
        checkedItems = items;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            return listener.onItemLongClick(this, v, getAdapterPosition());
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            return listener.onItemTouch(this, v, getAdapterPosition(), event);
        }
        // With no listener, the touch is turned into performClick, and its result is returned as
        // the consumed flag.
        return v.performClick();
    }
}
