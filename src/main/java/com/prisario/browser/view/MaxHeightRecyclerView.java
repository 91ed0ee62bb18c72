/*
 * A recycler view whose height is capped at a maximum read from its XML attributes.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import u6.StackLabelStyleable;

public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StackLabelStyleable.MAX_HEIGHT_RECYCLER_VIEW_ATTRS);
        // Attribute index 0. It stays 0 when absent, and the layout constants match_parent and
        // wrap_content come back negative, so they also leave no cap.
        maxHeight = styledAttributes.getLayoutDimension(0, maxHeight);
        styledAttributes.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced by an AT_MOST bound, so content taller than the
            // cap scrolls.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
