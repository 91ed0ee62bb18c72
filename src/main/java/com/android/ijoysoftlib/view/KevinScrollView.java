package com.android.ijoysoftlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the settings pages; the pages save its scroll position and restore it when
 * they are rebuilt.
 */
public class KevinScrollView extends ScrollView {

    public KevinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
