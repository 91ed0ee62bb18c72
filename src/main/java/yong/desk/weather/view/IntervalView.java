/*
 * Shows one checkbox row per refresh interval in intervals, each labelled with the number and a
 * unit string, and checks the row of the interval currently stored in WeatherSettings. Each
 * checkbox gets an IntervalClickListener carrying its row index. updateCheckStates re-checks the
 * boxes from selectedIndex, and setListener stores an IntervalListener in a package-visible field.
 */
package yong.desk.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.weather.res.values.Ids;
import app.weather.res.values.Layouts;
import app.weather.res.values.Strings;

import com.weather.common.WeatherSettings;

/**
 * 进行天气预报刷新间隔设置
 *
 *
 */
public class IntervalView extends LinearLayout {

    final int[] intervals = new int[] {1, 2, 3, 6, 12};

    private Context context;
    IntervalListener listener;
    CheckBox[] checkBoxes;
    int selectedIndex;
    private WeatherSettings settings;
    private ViewGroup container;

    public IntervalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBoxes = new CheckBox[intervals.length];
        this.context = context;
        settings = new WeatherSettings(context);
        // The stored value is mapped to its position in intervals, so a stored 6 becomes index 3.
        // Overwriting selectedIndex inside the loop holds up because every later entry is larger
        // than any earlier position.
        selectedIndex = WeatherSettings.getUpdateInterval();
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == selectedIndex) {
                selectedIndex = i;
            }
        }
        // Inflation has to come first so that intervalList and its rows exist before
        // bindCheckBoxes looks them up.
        inflate(context, Layouts.intervalView, this);
        container = (ViewGroup) findViewById(Ids.intervalList);
        bindCheckBoxes();
    }

    public IntervalView(Context context) {
        super(context);
        checkBoxes = new CheckBox[intervals.length];
        this.context = context;
        settings = new WeatherSettings(context);
        selectedIndex = WeatherSettings.getUpdateInterval();
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == selectedIndex) {
                selectedIndex = i;
            }
        }
        inflate(context, Layouts.intervalView, this);
        container = (ViewGroup) findViewById(Ids.intervalList);
        bindCheckBoxes();
    }

    private void bindCheckBoxes() {
        for (int i = 0; i < checkBoxes.length; i++) {
            // Row i of the inflated list is paired with intervals[i], so the layout needs at least
            // five rows, each with an intervalCheck and an intervalLabel.
            View v = container.getChildAt(i);
            checkBoxes[i] = ((CheckBox)v.findViewById(Ids.intervalCheck));
            checkBoxes[i].setChecked(i == selectedIndex);
            checkBoxes[i].setOnClickListener(new IntervalClickListener(this, i));
            if (i < intervals.length) {
                TextView txt = (TextView) v.findViewById(Ids.intervalLabel);
                // For example, the fourth row reads 6 followed by the unit string.
                txt.setText(intervals[i] + " " + context.getResources().getString(Strings.intervalUnit));
            }
        }
    }

    // 只勾选当前选中的间隔
    static void updateCheckStates(IntervalView view) {
        for (int i = 0; i < view.checkBoxes.length; i++) {
            view.checkBoxes[i].setChecked(i == view.selectedIndex);
        }
    }

    public final void setListener(IntervalListener l) {
        listener = l;
    }
}
