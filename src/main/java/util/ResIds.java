package util;

import fast.explorer.web.browser.R;

/**
 * The layout of an AlertDialogContent list row and the ids of its views.
 */
public final class ResIds {
    public static final int itemLayout = R.layout.alert_dialog_item;
    public static final int iconStart = R.id.alert_item_icon_start;
    public static final int iconEnd = R.id.alert_item_icon_end;
    public static final int textView = R.id.alert_item_text;
}
