/*
 * Shows a scrollable single-choice list popup whose selected row carries a check image, and
 * reports the row the user taps. The constructor configures one PopupWindow. Each show call builds
 * a new scroll view with one row per string id and positions it at the anchor's right edge. Every
 * row holds a weighted label and an image that is visible only at selectedIndex. setSelectedIndex
 * therefore takes effect at the next show, and a tap closes the popup before passing the row's
 * index to the listener.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import util.DensityUtils;

public class ImageListPopup {

    private ListDismissListener dismissListener;
    private ListItemListener listener;

    /**
     * Row index that gets the check image and the alternate label tag. It is 0 until
     * setSelectedIndex is called, and no range check is made, so an out-of-range value marks no
     * row.
     */
    private int selectedIndex = 0;

    private final Context context;
    private final PopupWindow popup;
    private final int[] items;

    public ImageListPopup(Context context, int[] items, boolean multiline) {
        this.context = context;
        this.items = items;

        popup = new PopupWindow(context);
        popup.setFocusable(true);
        // The background pair is chosen by multiline and by night mode as it stands at
        // construction time.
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
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.WindowScaleAnimation);
    }

    // Check mark shown only on the selected row
    private AppCompatImageView createImageView(int index) {
        final AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setTag(context.getResources().getString(R.string.TAG_TEXT_IMAGE_THEME));
        imageView.setImageResource(R.drawable.vector_save_white);
        // The image is 24 by 24 dp with a 30 dp gap from the label. It is GONE on unselected rows,
        // so it takes no space there.
        int size = DensityUtils.dp2px(context, 24);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = DensityUtils.dp2px(context, 30);
        imageView.setLayoutParams(params);
        imageView.setVisibility(index == selectedIndex ? View.VISIBLE : View.GONE);
        return imageView;
    }

    private LinearLayout createRow() {
        final LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.btn_click_bg_rectangle);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is horizontal only; row height comes from the label's 54 dp minimum.
        int padding = DensityUtils.dp2px(context, 20);
        layout.setPadding(padding, 0, padding, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return layout;
    }

    @SuppressLint("InflateParams")
    private View createContentView() {
        // The ScrollView lets a long list scroll inside the wrap-content popup. It holds a single
        // vertical LinearLayout, since a ScrollView accepts only one direct child.
        final ScrollView scrollView = new ScrollView(context);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        scrollView.addView(layout);
        for (int i = 0; i < items.length; ++i) {
            final LinearLayout row = createRow();
            // The row's index travels in its tag as a boxed Integer and is cast back in the click
            // handler.
            row.setTag(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before notifying means the popup closes even if the listener
                    // throws.
                    popup.dismiss();
                    if (listener != null) {
                        listener.onItemSelected((int) v.getTag());
                    }
                }
            });
            row.addView(createLabel(i, items[i]));
            row.addView(createImageView(i));
            layout.addView(row);
        }
        ThemeManager.getInstance().applyTheme(scrollView);
        return scrollView;
    }

    private TextView createLabel(int index, int stringId) {
        final TextView label = new TextView(context);
        label.setMinHeight(DensityUtils.dp2px(context, 54));
        // The selected row's label gets a different tag string from the others. The tags are in
        // place before applyTheme runs on the finished tree in createContentView.
        label.setTag(context.getResources().getString(index == selectedIndex ? R.string.TAG_TEXT_IMAGE_THEME : R.string.TAG_TEXT_MAJOR));
        label.setTextSize(Dimension.SP, 16);
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        label.setText(stringId);
        // A zero width with weight 1 makes the label take all the row width left over after the
        // image.
        LinearLayout.LayoutParams labelParams
                = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelParams.weight = 1;
        label.setLayoutParams(labelParams);
        return label;
    }

    public int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    /**
     * Gives the screen position of the anchor's top-right corner: x gains the anchor width while y
     * stays at its top, so the list opens beside the anchor rather than below it. Example: an
     * anchor at (100, 200) with width 40 gives (140, 200).
     */
    protected int[] getAnchorLocation(View anchor) {
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = location[0] + anchor.getWidth();
        return location;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setSelectListener(ListItemListener listener) {
        this.listener = listener;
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

    public interface ListDismissListener {
        void onDismiss();
    }

    public interface ListItemListener {
        void onItemSelected(int index);
    }
}
