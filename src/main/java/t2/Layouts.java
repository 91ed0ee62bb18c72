package t2;

import fast.explorer.web.browser.R;

/**
 * SwitchContainer's layout: a switch button and an indicator image, one of which it shows.
 */
public final class Layouts {
    public static final int switchContainer = R.layout.switch_container;
}
