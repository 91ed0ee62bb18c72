package com.prisario.stackview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One card of a {@link DeckView}: a title bar over a thumbnail, on a light or dark card. Its first
 * child is the card itself, so a caller can clip or outline it. The card belongs to one item of
 * the deck's data, its key.
 *
 * @param <T> the deck's item type
 */
public class DeckChildView<T> extends FrameLayout {

    private static final int DAY_CARD_COLOR = 0xFFFFFFFF;
    private static final int NIGHT_CARD_COLOR = 0xFF2B2B2B;

    private final TextView titleView;
    private final ImageView thumbnailView;
    private T key;

    DeckChildView(Context context, boolean nightMode) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(nightMode ? NIGHT_CARD_COLOR : DAY_CARD_COLOR);
        card.setElevation(4 * density);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) (16 * density);
        titleView.setPadding(padding, padding, padding, padding);
        card.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(thumbnailView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows an item on this card: its title in the given colour and its thumbnail, which may be
     * null until one is ready.
     */
    public void bindData(T key, Bitmap thumbnail, String title, int titleColor) {
        this.key = key;
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        thumbnailView.setImageBitmap(thumbnail);
    }

    /**
     * Ignored unless the card still shows that item, since a thumbnail may arrive after the card
     * went to another one.
     */
    public void setThumbnail(T key, Bitmap thumbnail) {
        if (key != null && key.equals(this.key)) {
            thumbnailView.setImageBitmap(thumbnail);
        }
    }

    T getKey() {
        return key;
    }

    void setKey(T key) {
        this.key = key;
    }
}
