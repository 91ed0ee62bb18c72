package yong.desk.weather.view;

import android.view.View;

/**
 * A tap on an IntervalView row: that row becomes the only one checked, and the listener is told.
 */
class IntervalClickListener implements View.OnClickListener {
    private final IntervalView view;
    private final int index;

    IntervalClickListener(IntervalView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        view.selectedIndex = index;
        IntervalView.updateCheckStates(view);
        if (view.listener != null) {
            view.listener.onIntervalSelected(view.intervals[index]);
        }
    }
}
