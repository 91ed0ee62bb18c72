package com.prisario.browser.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DebugConfig;

/**
 * A grid whose layout pass survives the adapter changing under it: RecyclerView throws
 * IndexOutOfBoundsException ("Inconsistency detected") when the data and its notifications get out
 * of step, for instance while a drag moves home items. The pass is then dropped and logged; the
 * next notification lays the grid out again.
 */
public class CatchExceptionLayoutManager extends GridLayoutManager {

    public CatchExceptionLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DebugConfig.log("CatchExceptionLayoutManager", "layout dropped: " + e.getMessage());
        }
    }
}
