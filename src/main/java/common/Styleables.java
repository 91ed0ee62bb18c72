/*
 * Re-exports the app's generated styleable arrays and attribute indexes for the two
 * translucent-bar layouts as constants, so each layout reads its status-bar and navigation-bar
 * padding flags from its own array.
 */
package common;

import fast.explorer.web.browser.R;

/**
 * The styleables of the translucent-bar layouts. Both share the same attributes, so the
 * navigation-bar side indices are the same in each.
 */
public final class Styleables {
    /**
     * Pass an array to obtainStyledAttributes, then read the result with the matching index below.
     */
    public static final int[] translucentBarLinearLayout = R.styleable.TranslucentBarLinearLayout;
    public static final int linearAllowStatusBarPadding = R.styleable.TranslucentBarLinearLayout_allowStatusBarPadding;
    public static final int linearAllowNavigationBarPadding = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPadding;
    public static final int[] translucentBarConstraintLayout = R.styleable.TranslucentBarConstraintLayout;
    public static final int constraintAllowStatusBarPadding = R.styleable.TranslucentBarConstraintLayout_allowStatusBarPadding;
    public static final int constraintAllowNavigationBarPadding = R.styleable.TranslucentBarConstraintLayout_allowNavigationBarPadding;
    /**
     * Only the linear layout's styleable supplies these three side indexes; no constraint-layout
     * counterparts are defined.
     */
    public static final int allowNavigationBarPaddingLeft = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingLeft;
    public static final int allowNavigationBarPaddingRight = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingRight;
    public static final int allowNavigationBarPaddingBottom = R.styleable.TranslucentBarLinearLayout_allowNavigationBarPaddingBottom;
}
