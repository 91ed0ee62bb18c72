/*
 * Turns one GiftEntity into a view tree built entirely in code, with no layout file. create()
 * pairs a context with the gift, and each createView() call builds fresh views on a rounded white
 * card. formatDescription() is static, so it can be used without a builder. The install button
 * hands the gift to the GiftManager singleton when clicked.
 */
package giftview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

import fast.explorer.web.browser.R;
import gift.GiftManager;
import image.ImageLoader;
import util.DensityUtils;
import utils.DrawableUtils;

/**
 * Builds the content of the gift dialog for one gift: its icon, title and description, and an
 * install button that opens the gift's store page. Portrait stacks them; landscape sets the icon
 * beside the texts.
 */
public class GiftViewBuilder {
    private final Context context;
    private final GiftEntity gift;

    private GiftViewBuilder(Context context, GiftEntity gift) {
        this.context = context;
        this.gift = gift;
    }

    public static GiftViewBuilder create(Context context, GiftEntity gift) {
        return new GiftViewBuilder(context, gift);
    }

    /**
     * The gift's description as shown: the simple HTML markup it may carry is applied.
     */
    public static CharSequence formatDescription(Context context, String description) {
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        // Newlines become <br> first, because HTML rendering folds raw newlines into spaces;
        // "a\nb" therefore shows on two lines instead of as "a b".
        return Html.fromHtml(description.replace("\n", "<br>"));
    }

    public View createView(boolean landscape) {
        // Sizes are given in dp and turned into pixels, so 16 dp is 16 px at density 1 and 48 px
        // at density 3. This one value sets the card's inset, the gap between the texts and the
        // icon, and the button's margin.
        int padding = DensityUtils.dp2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.setGravity(landscape ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackground(DrawableUtils.createRoundRect(DensityUtils.dp2px(context, 8), 0xFFFFFFFF));

        int iconSize = DensityUtils.dp2px(context, 64);
        ImageView icon = new ImageView(context);
        ImageLoader.load(icon, gift.getIconUrl());
        root.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(landscape ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        // The gap goes on the side that faces the icon: left padding in landscape, where the texts
        // sit to its right, and top padding in portrait, where they sit below it.
        texts.setPadding(landscape ? padding : 0, landscape ? 0 : padding, 0, 0);

        TextView title = new TextView(context);
        title.setText(gift.getTitle());
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(0xDE000000);
        texts.addView(title);

        TextView description = new TextView(context);
        description.setText(formatDescription(context, gift.getDescription()));
        description.setTextSize(14);
        description.setTextColor(0x8A000000);
        texts.addView(description);

        TextView install = new TextView(context);
        install.setText(R.string.gift_install);
        install.setTextColor(0xFFFFFFFF);
        install.setGravity(Gravity.CENTER);
        // Vertical padding is half the horizontal, so at density 2 the button gets 32 px at its
        // sides and 16 px above and below.
        install.setPadding(padding, padding / 2, padding, padding / 2);
        install.setBackground(DrawableUtils.createRoundedDrawable(0xFF2F80ED, 0x33FFFFFF, DensityUtils.dp2px(context, 100)));
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the gift captured by create(), so every view built by one
                // builder opens the same gift.
                GiftManager.getInstance().openGift(gift);
            }
        });
        LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        installParams.topMargin = padding;
        texts.addView(install, installParams);

        // In landscape the texts get zero width and weight 1, so they fill the rest of the row
        // beside the 64 dp icon; in portrait, weight 0 and full width let them span the card below
        // the icon.
        root.addView(texts, new LinearLayout.LayoutParams(
                landscape ? 0 : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, landscape ? 1 : 0));
        return root;
    }
}
