package base;

import fast.explorer.web.browser.R;

/**
 * The resources of the rate dialog and of the gift dialog: the views of the two rate layouts
 * (portrait and landscape), the star-level faces, the colours of the light and dark looks, the
 * dialog theme and the thank-you text.
 */
public class RateIds {
    public static final int rateRoot = R.id.rate_root;
    public static final int rateHeader = R.id.rate_header;
    public static final int rateImage = R.id.rate_image;
    public static final int rateCircle = R.id.rate_circle;
    public static final int rateSubtitle = R.id.rate_subtitle;
    public static final int rateMessage = R.id.rate_message;
    public static final int rateStars = R.id.rate_stars;
    public static final int rateBigStar = R.id.rate_big_star;
    public static final int rateSubmit = R.id.rate_submit;
    public static final int rateCancel = R.id.rate_cancel;
    public static final int giftStub = R.id.gift_stub;
    public static final int giftIcon = R.id.gift_icon;
    public static final int giftName = R.id.gift_name;
    public static final int giftDescription = R.id.gift_description;

    public static final int ratePortrait = R.layout.rate_dialog_portrait;
    public static final int rateLandscape = R.layout.rate_dialog_landscape;

    /** The faces shown for one to five stars. */
    public static final int rateLevel1 = R.drawable.rate_level_1;
    public static final int rateLevel2 = R.drawable.rate_level_2;
    public static final int rateLevel3 = R.drawable.rate_level_3;
    public static final int rateLevel4 = R.drawable.rate_level_4;
    public static final int rateLevel5 = R.drawable.rate_level_5;

    public static final int rateBackgroundLight = R.drawable.rate_background_light;
    public static final int rateBackgroundDark = R.drawable.rate_background_dark;
    /** The window background of the gift dialog. */
    public static final int DIALOG_BACKGROUND = R.drawable.gift_dialog_background;

    public static final int textPrimaryLight = R.color.rate_text_primary_light;
    public static final int textPrimaryDark = R.color.rate_text_primary_dark;
    public static final int textSecondaryLight = R.color.rate_text_secondary_light;
    public static final int textSecondaryDark = R.color.rate_text_secondary_dark;
    public static final int circleLight = R.color.rate_circle_light;
    public static final int circleDark = R.color.rate_circle_dark;

    public static final int dialog = R.style.RateDialogTheme;

    /** The thanks shown after a rating or a feedback. */
    public static final int feedback = R.string.rate_feedback;
}
