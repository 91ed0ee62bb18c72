package privacy.policy;

import fast.explorer.web.browser.R;

/**
 * The ids of the consent banner's views, beside LayoutIds and StringIds.
 */
public final class ViewIds {
    public static final int agreeButton = R.id.privacy_agree;
    public static final int disagreeButton = R.id.privacy_disagree;
    public static final int policyText = R.id.privacy_text;
    public static final int bottomViewTag = R.id.privacy_bottom_view;
}
