/*
 * Shows a popup menu of up to eight text entries next to an anchor view and reports which entry
 * was tapped. Each show call inflates a fresh layout and wires its eight text views into items. It
 * fills the first textIds.length of them, hides the rest, and then places the popup using the
 * single PopupWindow built in the constructor. A tap reports the entry's index through the select
 * listener and closes the popup. Closing by any route is forwarded to the dismiss listener.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

public class HomeItemMenu implements
        View.OnClickListener {
    /**
     * Public so callers can restyle entries. All eight slots stay null until the first show call
     * and are replaced with new views on every show, so references kept from an earlier show point
     * at views no longer displayed.
     */
    public final TextView[] items;

    private MenuDismissListener dismissListener;
    private MenuSelectListener selectListener;
    private final Context context;
    private final PopupWindow popup;
    /**
     * String resource ids in display order. Only the first eight are ever shown, because the fill
     * loop runs over the eight slots of items.
     */
    private final int[] textIds;

    public HomeItemMenu(Context context, int[] textIds) {
        this(context, textIds, false);
    }

    /**
     * multiline chooses the second pair of background drawables. Within each pair, the night or
     * day variant follows the theme state at construction time, so a later theme switch does not
     * change an existing menu's background.
     */
    public HomeItemMenu(Context context, int[] textIds, boolean multiline) {
        this.context = context;
        this.textIds = textIds;
        this.items = new TextView[8];

        popup = new PopupWindow(context);
        // Being focusable and outside-touchable lets a tap outside or the back key close the
        // popup, which then runs the dismiss callback below.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context,
                multiline ?
                        ThemeManager.getInstance().isNightMode() ?
                                R.drawable.popup_window_bg_2_night :
                                R.drawable.popup_window_bg_2_day :
                        ThemeManager.getInstance().isNightMode() ?
                                R.drawable.popup_window_bg_night :
                                R.drawable.popup_window_bg_day
        ));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        // Both dimensions wrap their content until setWidth overrides the width; the height always
        // follows the entries left visible.
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.WindowFadeAnimation);
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        final View view = LayoutInflater.from(context).inflate(R.layout.home_item_menu_window, null);
        this.items[0] = view.findViewById(R.id.text_0);
        items[0].setOnClickListener(this);
        this.items[1] = view.findViewById(R.id.text_1);
        items[1].setOnClickListener(this);
        this.items[2] = view.findViewById(R.id.text_2);
        items[2].setOnClickListener(this);
        this.items[3] = view.findViewById(R.id.text_3);
        items[3].setOnClickListener(this);
        this.items[4] = view.findViewById(R.id.text_4);
        items[4].setOnClickListener(this);
        this.items[5] = view.findViewById(R.id.text_5);
        items[5].setOnClickListener(this);
        this.items[6] = view.findViewById(R.id.text_6);
        items[6].setOnClickListener(this);
        this.items[7] = view.findViewById(R.id.text_7);
        items[7].setOnClickListener(this);
        // Show only as many entries as there are texts
        for (int i = 0; i < items.length; ++i) {
            final TextView item = items[i];
            // Example: three ids fill items 0 to 2 and set items 3 to 7 to GONE, so the hidden
            // entries take no space in the wrap-content popup.
            if (i < textIds.length) {
                item.setVisibility(View.VISIBLE);
                item.setText(textIds[i]);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    public int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    /**
     * Returns the anchor's bottom-right corner in screen pixels, and with START|TOP gravity the
     * popup's top-left corner lands there. Example: an anchor at (100, 200) of size 40 by 30 gives
     * (140, 230). Protected so subclasses can change where the popup opens.
     */
    protected int[] getAnchorLocation(View anchor) {
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = location[0] + anchor.getWidth();
        location[1] = location[1] + anchor.getHeight();
        return location;
    }

    public void setDismissListener(MenuDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setSelectListener(MenuSelectListener listener) {
        this.selectListener = listener;
    }

    public void setWidth(int width) {
        popup.setWidth(width);
    }

    public void show(View anchor) {
        final View contentView = createContentView();
        popup.setContentView(contentView);
        int[] location = getAnchorLocation(anchor);
        popup.showAtLocation(anchor,
                getGravity(),
                location[0],
                location[1]
        );
    }

    public void showAtLocation(View anchor, int gravity, int x, int y) {
        final View contentView = createContentView();
        popup.setContentView(contentView);
        popup.showAtLocation(anchor, gravity, x, y);
    }

    /**
     * Works like show but takes a caller-supplied screen position instead of the anchor's corner;
     * location needs at least two entries, x then y.
     */
    public void showAt(View anchor, int[] location) {
        final View contentView = createContentView();
        popup.setContentView(contentView);
        popup.showAtLocation(anchor,
                getGravity(),
                location[0],
                location[1]
        );
    }

    public interface MenuDismissListener {
        void onDismiss();
    }

    public interface MenuSelectListener {
        void onSelect(int index);
    }

    /**
     * Indices follow the view ids text_0 to text_7, which match positions in textIds. Without a
     * select listener, a tap neither reports nor closes the popup. With one, the popup closes
     * after the callback returns, and that in turn fires the dismiss listener.
     */
    @Override
    public void onClick(View v) {
        if (selectListener != null) {
            switch (v.getId()) {
                case R.id.text_0:
                    selectListener.onSelect(0);
                    break;
                case R.id.text_1:
                    selectListener.onSelect(1);
                    break;
                case R.id.text_2:
                    selectListener.onSelect(2);
                    break;
                case R.id.text_3:
                    selectListener.onSelect(3);
                    break;
                case R.id.text_4:
                    selectListener.onSelect(4);
                    break;
                case R.id.text_5:
                    selectListener.onSelect(5);
                    break;
                case R.id.text_6:
                    selectListener.onSelect(6);
                    break;
                case R.id.text_7:
                    selectListener.onSelect(7);
                    break;
                default: break;
            }
            popup.dismiss();
        }
    }
}
