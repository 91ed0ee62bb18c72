/*
 * Static helpers for list views: spacing between RecyclerView items, and zeroing a ThemeAdapter's
 * header or footer count.
 */
package app.prefs;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeAdapter;
import decoration.SpacingItemDecoration;
import util.DensityUtils;

public class ViewHelper {
    public static void addDividerDecoration(Activity activity, RecyclerView recyclerView) {
        // The spacing is 4 dp turned into pixels for this activity, so the gap keeps its size
        // across screen densities.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 4.0f)));
    }

    public static int getFixedValue(int first, int second, int third) {
        return 100;
    }

    public static void resetTopInset(ThemeAdapter themeAdapter) {
        themeAdapter.setFooterCount(0);
    }

    public static void resetBottomInset(ThemeAdapter themeAdapter) {
        themeAdapter.setHeaderCount(0);
    }

    public static void linkViews(View view, View otherView) {
    }
}
