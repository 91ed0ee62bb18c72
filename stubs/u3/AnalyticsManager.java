package u3;

import util.DebugConfig;

/**
 * Stand-in for the analytics service and the store-channel lookup: the service is not rebuilt, so
 * events are not sent anywhere; they are only written to the debug log. The build is published on
 * no particular store channel: the channel is the default one.
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    /** The channel name of a build that belongs to no particular store. */
    public static final String DEFAULT_CHANNEL = "default";

    public static String getChannel() {
        return DEFAULT_CHANNEL;
    }

    /**
     * The numeric type of the store channel; 0 is the default channel.
     */
    public static int getChannelType() {
        return 0;
    }

    /**
     * A gift (cross-promotion) event: 1 is a gift dialog opened.
     */
    public static void logEvent(int event) {
        record("gift_event_" + event);
    }

    /**
     * A screen comes to the front or leaves it (page statistics).
     */
    public static void onResume(android.app.Activity activity) {
        record("page_resume_" + activity.getClass().getSimpleName());
    }

    public static void onPause(android.app.Activity activity) {
        record("page_pause_" + activity.getClass().getSimpleName());
    }

    public static void logDialogShow() {
        record("gift_dialog_show");
    }

    public static void logDialogDismiss() {
        record("gift_dialog_dismiss");
    }

    public static void onRateShow() {
        record("rate_show");
    }

    public static void onRateDismiss() {
        record("rate_dismiss");
    }

    public static void onRateHigh() {
        record("rate_high");
    }

    public static void onRateFeedback() {
        record("rate_feedback");
    }

    /**
     * Whether the user is still to be asked for a rating.
     */
    public static void setRateNeeded(boolean needed) {
        record("rate_needed_" + needed);
    }

    private static void record(String event) {
        DebugConfig.log(TAG, event);
    }
}
