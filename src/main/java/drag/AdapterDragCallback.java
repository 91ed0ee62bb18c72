package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseAdapter2;

/**
 * Long-press dragging of the items of a BaseAdapter2 list; the adapter moves the item and tells
 * the list. Headers and footers neither move nor take an item's place, and rows are not swiped.
 */
public class AdapterDragCallback extends ItemTouchHelper.Callback {

    private final BaseAdapter2<?, ?> adapter;

    public AdapterDragCallback(BaseAdapter2<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (adapter.getItem(viewHolder.getAdapterPosition()) == null) {
            return 0;
        }
        // grids drag in all four directions, lists only up and down
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (adapter.getItem(target.getAdapterPosition()) == null) {
            return false;
        }
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Never called: the movement flags allow no swipe.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        throw new UnsupportedOperationException("rows are not swiped");
    }
}
