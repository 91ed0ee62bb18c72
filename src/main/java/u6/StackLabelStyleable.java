package u6;

import fast.explorer.web.browser.R;

/**
 * Attribute arrays of the browser's custom views; each view reads its attributes by index, in the
 * order attrs_views.xml declares them.
 */
public final class StackLabelStyleable {
    public static final int[] HOME_PAGE_ITEM_LAYOUT_ATTRS = R.styleable.HomePageItemLayout;
    public static final int[] MAX_HEIGHT_RECYCLER_VIEW_ATTRS = R.styleable.MaxHeightRecyclerView;
    public static final int[] MODERN_PREF_ITEM_VIEW_ATTRS = R.styleable.ModernPrefItemView;
}
