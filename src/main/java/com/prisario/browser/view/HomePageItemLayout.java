/*
 * A linear layout whose width is always a fixed share of what its parent offers, with the number
 * of shares read from its XML attributes.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import u6.StackLabelStyleable;

public class HomePageItemLayout extends LinearLayout {

    private int columns = 4;

    public HomePageItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width becomes exactly 1/columns of the offered size, so 1080 px over 4 columns measures
        // at 270; height is left as given.
        super.onMeasure(MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / columns), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public HomePageItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resource = context.getResources();
        TypedArray typedArray = resource.obtainAttributes(attrs, StackLabelStyleable.HOME_PAGE_ITEM_LAYOUT_ATTRS);
        if (typedArray != null) {
            // Attribute index 0; 4 when absent.
            columns = typedArray.getInt(0, 4);
            typedArray.recycle();
        }
    }
}
