package yong.desk.weather.view;

/**
 * Told the interval, in hours, that the user checked in an IntervalView.
 */
public interface IntervalListener {
    void onIntervalSelected(int interval);
}
