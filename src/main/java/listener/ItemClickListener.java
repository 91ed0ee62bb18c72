package listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks, long clicks and touches on a list item. T is what the list hands over: the item's
 * ViewHolder, or the item itself.
 */
public interface ItemClickListener<T> {

    void onItemClick(T item, View view, int position);

    /**
     * Returns whether the long click was consumed; by default it is not.
     */
    default boolean onItemLongClick(T item, View view, int position) {
        return false;
    }

    /**
     * Returns whether the touch was consumed; by default it is not.
     */
    default boolean onItemTouch(T item, View view, int position, MotionEvent event) {
        return false;
    }
}
