package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

/**
 * A row of a BaseAdapter2 list. Clicks and long clicks on the row are handed to the listener
 * with this holder and its adapter position; a null listener ignores them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final ItemClickListener<BaseViewHolder> listener;

    @SuppressWarnings("unchecked")
    public BaseViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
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
