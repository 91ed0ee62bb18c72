/*
 * Shows a small two-button popup below an anchor view, offering paste and paste-and-go, and hands
 * taps to a listener. The constructor fixes the popup's size, themed background and animation.
 * show builds a fresh vertical layout of two buttons separated by a divider and places it from the
 * anchor's screen position. The popup never acts on a tap itself. The listener receives the popup
 * and the tapped view, tells the buttons apart by their tags, and is responsible for calling
 * dismiss.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.core.content.ContextCompat;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import util.DensityUtils;

public class PastePopup {

    private final Context context;
    private final PopupWindow popup;

    private PasteClickListener listener;

    public PastePopup(Context context) {
        this.context = context;

        popup = new PopupWindow(context);
        // Being non-focusable, the popup does not take focus from the window beneath it. Outside
        // touches can still close it because it is outside-touchable and has a background.
        popup.setFocusable(false);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context,
                ThemeManager.getInstance().isNightMode() ?
                        R.drawable.popup_window_bg_night :
                        R.drawable.popup_window_bg_day
        ));
        popup.setOutsideTouchable(true);
        // The popup is fixed at 160 by 95 dp. The two weight-1 buttons share the height left after
        // the 1 dp divider.
        popup.setWidth(DensityUtils.dp2px(context, 160));
        popup.setHeight(DensityUtils.dp2px(context, 95));
        popup.setAnimationStyle(R.style.WindowFadeAnimation);
    }

    private View createDivider() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 1)
        );
        final View view = new View(context);
        view.setLayoutParams(params);
        view.setBackgroundColor(ThemeManager.getInstance().getDividerColor());
        return view;
    }

    private View createContentView() {
        final ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        final LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(parentParams);
        // The listener receives only the view, so the tags "Paste" and "PasteAndGo" are how it
        // tells which button was tapped.
        parent.addView(createButton(android.R.string.paste, "Paste"));
        parent.addView(createDivider());
        parent.addView(createButton(R.string.paste_and_go, "PasteAndGo"));
        return parent;
    }

    private TextView createButton(int stringId, String tag) {
        final TextView button = new TextView(context);

        final LinearLayout.LayoutParams itemParams
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        itemParams.weight = 1;
        button.setLayoutParams(itemParams);
        button.setBackgroundResource(R.drawable.btn_click_bg_rectangle);

        final int padding = DensityUtils.dp2px(context, 12);
        button.setPadding(
                padding,
                0,
                padding,
                0
        );
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        button.setText(stringId);
        button.setTag(tag);
        button.setTextSize(Dimension.SP, 14);
        button.setTextColor(ThemeManager.getInstance().getTextColor());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(PastePopup.this, v);
                }
            }
        });

        return button;
    }

    private int getGravity() {
        return Gravity.START | Gravity.TOP;
    }

    // Places the popup just below the anchor, shifted slightly to the left
    private int[] getAnchorLocation(View anchor) {
        // Example: if dp2px gives 48 for 24 dp and 12 for 6 dp, an anchor at (300, 100) with
        // height 40 yields (252, 152).
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] -= DensityUtils.dp2px(context, 24);
        location[1] += anchor.getHeight() + DensityUtils.dp2px(context, 6);
        return location;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void setListener(PasteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call rebuilds the content view, so the text and divider colors reflect the theme at
     * show time. The listener itself is looked up at click time, so setListener also works after
     * show.
     */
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

    public interface PasteClickListener {
        void onClick(PastePopup popup, View view);
    }
}
