/*
 * Row holder for one browsing-history entry. After the adapter sets select mode and the checked
 * list, bind applies the theme and tint, loads the favicon, fills the title and url, restores the
 * checkbox and sets the bookmark toggle's selected state. Taps on the row, the bookmark area and
 * the overflow menu, plus long presses, go to the ItemClickListener with the adapter position, and
 * the view argument tells the listener which part was hit.
 */
package holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ThemeDrawables;
import com.android.webviewlib.entity.UserHistoryItem;

import fast.explorer.web.browser.R;
import image.ImageLoader;
import listener.ItemClickListener;
import theme.ThemeManager;

import java.util.ArrayList;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener {
    private final ItemClickListener listener;

    public UserHistoryItem history;
    private boolean selectMode = false;
    /**
     * List owned by the caller; a row counts as checked when contains finds an equal
     * UserHistoryItem.
     */
    private ArrayList<UserHistoryItem> checkedItems = null;

    private final Activity activity;

    public AppCompatCheckBox checkBox;
    public TextView titleView;
    public TextView descView;
    public AppCompatImageView icon;
    public AppCompatImageView bookmarkIcon;
    public final AppCompatImageView menuButton;

    public HistoryViewHolder(Activity context, View itemView, ItemClickListener listener) {
        super(itemView);

        this.activity = context;
        this.listener = listener;

        this.checkBox = itemView.findViewById(R.id.item_check);
        this.titleView = itemView.findViewById(R.id.item_title);
        this.descView = itemView.findViewById(R.id.item_des);
        this.icon = itemView.findViewById(R.id.item_icon);
        // The bookmark area is only wired to this holder's click handler and is not kept as a
        // field; its taps reach the listener as an item click carrying that view.
        itemView.findViewById(R.id.bookmark_layout).setOnClickListener(this);
        this.bookmarkIcon = itemView.findViewById(R.id.bookmark_icon);
        this.menuButton = itemView.findViewById(R.id.item_menu_more);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        menuButton.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void bind(UserHistoryItem history) {
        this.history = history;
        menuButton.setColorFilter(ThemeManager.getInstance().isDarkMode()?0xFF4C525C:0xFF000000, PorterDuff.Mode.SRC_IN);
        ThemeManager.getInstance().applyTheme(itemView);
        ThemeDrawables.applyCircleCheckBox(activity, checkBox, false);
        // The icon is hidden in select mode, but the favicon is still loaded into it.
        icon.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        ImageLoader.loadHistoryIcon(icon, history);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // In select mode with no checked list, the checkbox keeps whatever state the reused view
        // had.
        if (selectMode && checkedItems != null) {
            checkBox.setChecked(checkedItems.contains(history));
        }
        titleView.setText(history.getTitle());
        descView.setText(history.getUrl());
        // The toggle's selected state comes from getVisitCount, not from a bookmark lookup: any
        // non-zero count selects it, and 0 clears it.
        bookmarkIcon.setSelected(history.getVisitCount() != 0L);
        menuButton.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    public void setSelectMode(boolean mode) {
        // Takes effect only at the next bind; the adapter must rebind rows after switching modes.
        selectMode = mode;
    }

    public void setCheckedItems(ArrayList<UserHistoryItem> items) {
        checkedItems = items;
    }
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and it is passed on unchanged.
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
}
