/*
 * Layout resource ids for the privacy policy package, kept as fixed ints.
 */
package privacy.policy;

public final class LayoutIds {
    public static final int layoutDialog = 2131492906;
    public static final int layoutBottomView = 2131493045;
}
