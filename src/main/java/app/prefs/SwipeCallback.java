/*
 * Drives dragging and swiping of RecyclerView items through ItemTouchHelper. getMovementFlags
 * decides for each item which moves are allowed, optionally narrowed by a PositionFilter. onMove
 * lets an adapter that implements MoveChecker veto a drop, and onMoved then notifies the adapter
 * of the move. Long-press drag follows dragEnabled, and swiping can be switched off at runtime
 * through setSwipeEnabled.
 */
package app.prefs;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SwipeCallback extends ItemTouchHelper.Callback {

    public SwipeCallback(PositionFilter positionFilter, boolean dragEnabled) {
        this.swipeEnabled = true;
        this.positionFilter = positionFilter;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        PositionFilter filter = this.positionFilter;
        // A null filter allows every position. A disabled position returns 0, so that item can be
        // neither dragged nor swiped.
        if (filter != null && !filter.isPositionEnabled(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // The swipe direction is set only when dragEnabled is true, so with dragEnabled false
        // nothing swipes even while swipeEnabled is on.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // grids drag in all four directions, lists only up and down
        return ItemTouchHelper.Callback.makeMovementFlags(
                (layoutManager instanceof GridLayoutManager) || (layoutManager instanceof StaggeredGridLayoutManager) ? 15 : 3,
                this.dragEnabled ? 4 : 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items of different view types never swap, whatever the adapter says.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof MoveChecker) {
            // Adapter positions are read at move time, so they reflect earlier moves made in the
            // same drag.
            return ((MoveChecker) recyclerView.getAdapter()).canMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Only the adapter is notified, using the holders' current positions rather than fromPos
        // and toPos; no data list is reordered here.
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    private PositionFilter positionFilter;
    private boolean dragEnabled;
    private boolean swipeEnabled;

    /**
     * Asked with an item's adapter position; returning false disables all movement for that item.
     */
    public interface PositionFilter {
        boolean isPositionEnabled(int position);
    }
}
