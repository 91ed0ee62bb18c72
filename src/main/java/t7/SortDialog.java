package t7;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import java.util.List;

import m7.PopupListDialog;

/**
 * The sort orders of a list (string resources) popped up by the button that asked, the current
 * one ticked; the order picked is reported by position.
 */
public class SortDialog {

    public interface SortListener {
        void onSortSelected(int position);
    }

    private final Activity activity;
    private final PopupListDialog popup;

    public SortDialog(Activity activity, final SortListener listener, int width, int selected, List<Integer> labels) {
        this.activity = activity;
        int[] items = new int[labels.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = labels.get(i);
        }
        popup = new PopupListDialog(activity, items, true);
        popup.setWidth(width);
        popup.setSelection(selected);
        popup.setOnItemClickListener(new PopupListDialog.OnItemClickListener() {
            @Override
            public void onPopupItemClick(int itemId, int position) {
                listener.onSortSelected(position);
            }
        });
    }

    /**
     * Over the anchor, on the side of the window that the gravity names (Gravity.TOP | RIGHT puts
     * it at the anchor's top right).
     */
    public void show(View anchor, int gravity) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int windowWidth = activity.getWindow().getDecorView().getWidth();
        int x = (Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
                ? windowWidth - location[0] - anchor.getWidth() : location[0];
        popup.show(anchor, gravity, x, location[1]);
    }
}
