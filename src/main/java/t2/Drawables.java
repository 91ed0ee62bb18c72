package t2;

import fast.explorer.web.browser.R;

/**
 * SwitchContainer's indicator image when the layout names none; it follows the selected state.
 */
public final class Drawables {
    public static final int switchIndicator = R.drawable.switch_indicator;
}
