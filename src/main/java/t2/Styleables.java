package t2;

import fast.explorer.web.browser.R;

/**
 * SwitchContainer's attributes: the image it shows in place of the switch button.
 */
public final class Styleables {
    public static final int[] SwitchContainer = R.styleable.SwitchContainer;
    public static final int SwitchContainer_imageRes = R.styleable.SwitchContainer_switchImageRes;
}
