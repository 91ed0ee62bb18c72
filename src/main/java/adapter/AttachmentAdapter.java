/*
 * Feeds a RecyclerView the Uris of picked pictures, followed by one fixed ADD_ITEM tile. setData
 * rebuilds the adapter's own list and appends the tile, so the row count is the picture count plus
 * one. Before the first setData call the list is empty and nothing shows. Each row shows either
 * the add drawable or an ImageLoader load of its Uri. A tap hands the tapped Uri, the view and the
 * position to the listener set by setOnItemClickListener.
 */
package adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import fast.explorer.web.browser.R;
import image.ImageLoader;
import listener.ItemClickListener;

/**
 * The row of pictures attached to a feedback, ending with the "add a picture" item.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {

    /** The last item: tapping it adds a picture. */
    public static final Uri ADD_ITEM = Uri.parse("attachment://add");

    private final LayoutInflater inflater;
    private final List<Uri> items = new ArrayList<>();
    private ItemClickListener<Uri> listener;

    public AttachmentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Shows the pictures (none for null), then the add item.
     */
    public void setData(List<Uri> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Appended after the pictures, so the add tile is always the last row; with null data it
        // is the only row.
        items.add(ADD_ITEM);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Uri> listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_feedback_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Uri uri = items.get(position);
        if (ADD_ITEM.equals(uri)) {
            holder.image.setImageResource(R.drawable.feedback_add_image);
        } else {
            ImageLoader.load(holder.image, uri.toString());
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, because rows
            // can move after binding. NO_POSITION during a pending change drops the tap.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(items.get(at), v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.feedback_attachment_image);
        }
    }
}
