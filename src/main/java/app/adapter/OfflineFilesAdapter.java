/*
 * Lists offline files, one OfflineFileViewHolder per File, and before each bind pushes the
 * adapter's current edit mode and selection list into the holder. None of the setters notify the
 * RecyclerView, so after changing files, edit mode or selection the caller must call a notify
 * method for rows to redraw.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;
import fast.explorer.web.browser.R;
import holder.OfflineFileViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineFilesAdapter extends RecyclerView.Adapter<OfflineFileViewHolder> {
    private final Activity activity;
    private final LayoutInflater inflater;
    private List<File> files;
    private ItemClickListener listener;
    private boolean editMode = false;
    private ArrayList<File> selectedFiles = null;

    public OfflineFilesAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public void onBindViewHolder(OfflineFileViewHolder holder, int position) {
        holder.setEditMode(editMode);
        holder.setSelectedFiles(selectedFiles);
        holder.bind(this.files.get(position));
    }

    @Override
    public OfflineFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_offline, parent, false);
        // The listener is captured when the holder is created, so setListener must come before the
        // first layout.
        return new OfflineFileViewHolder(activity, view, listener);
    }

    public void setFiles(List<File> files) {
        // The list is stored as given, so changes the caller makes to it appear on the next bind
        // once the adapter is notified.
        this.files = files;
    }

    @Override
    public int getItemCount() {
        // A null list, the state before setFiles is called, counts as empty.
        return files == null ? 0 : files.size();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The same list object is handed to every holder, so selection changes made through it are
     * shared by all rows.
     */
    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }
}
