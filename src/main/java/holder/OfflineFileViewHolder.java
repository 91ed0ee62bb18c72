package holder;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import fast.explorer.web.browser.R;
import listener.ItemClickListener;
import theme.ThemeManager;
import util.TimeFormatter;

/**
 * Row for one saved offline page file. Edit mode swaps the icon and menu for a check box.
 * Clicks on the row and on the menu go to the listener, which tells them apart by the view.
 */
public class OfflineFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final Activity activity;
    private final ItemClickListener listener;
    private boolean editMode;
    private ArrayList<File> selectedFiles;

    public File file;
    public final AppCompatCheckBox checkBox;
    private final AppCompatImageView icon;
    private final TextView titleView;
    private final TextView descView;
    private final AppCompatImageView menuButton;

    public OfflineFileViewHolder(Activity activity, View itemView, ItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        checkBox = itemView.findViewById(R.id.item_check);
        icon = itemView.findViewById(R.id.item_icon);
        titleView = itemView.findViewById(R.id.item_title);
        descView = itemView.findViewById(R.id.item_des);
        menuButton = itemView.findViewById(R.id.item_menu_more);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Edit mode and the selected files are read here, so set them before.
     */
    public void bind(File file) {
        this.file = file;
        ThemeManager.getInstance().applyTheme(itemView);
        icon.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
        icon.setVisibility(editMode ? View.GONE : View.VISIBLE);
        menuButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(editMode && selectedFiles != null && selectedFiles.contains(file));
        titleView.setText(file.getName());
        // e.g. "1.2 MB  2024-05-01 14:30"
        descView.setText(Formatter.formatFileSize(activity, file.length()) + "  "
                + TimeFormatter.format(file.lastModified(), "yyyy-MM-dd HH:mm"));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Kept by reference, as the adapter shares one list with all rows.
     */
    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }
}
