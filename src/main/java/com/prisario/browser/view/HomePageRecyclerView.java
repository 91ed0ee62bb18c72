/*
 * A recycler view that reports a downward drag which starts while the list is already at its top,
 * once the finger has travelled at least a slop distance. The down position is recorded in both
 * dispatchTouchEvent and onTouchEvent. onTouchEvent checks each move against it and notifies the
 * listener.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;
import util.ResourceColorUtils;

public class HomePageRecyclerView extends RecyclerView {

    /**
     * Minimum downward travel in pixels that counts as a pull from the top.
     */
    private int touchSlop;
    private float touchDownY;
    private OnScrollTopListener scrollTopListener;

    public HomePageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = DensityUtils.dp2px(context, ResourceColorUtils.isRtl(context) ? 36f : 75f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Recording here catches ACTION_DOWN even when a child consumes it and onTouchEvent never
        // sees it.
        boolean result = super.dispatchTouchEvent(e);
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!canScrollVertically(-1)) {
                touchDownY = e.getY();
            }
        }
        return result;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 75 dp in portrait, 36 dp otherwise.
        touchSlop = DensityUtils.dp2px(getContext(), newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 75f : 36f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!canScrollVertically(-1)) {
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A stored Y of 0 means no pull is being tracked.
                    if (touchDownY != 0f && scrollTopListener != null) {
                        // Only downward travel counts: with a slop of 150 px and a down at 100, a
                        // move to 250 fires and a move to 50 does not.
                        if (e.getY() > touchDownY && Math.abs(touchDownY - e.getY()) >= touchSlop) {
                            // Clearing it makes the callback fire once per gesture.
                            touchDownY = 0f;
                            scrollTopListener.onScrollTop();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchDownY = 0f;
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    public void setOnScrollTopListener(OnScrollTopListener listener) {
        scrollTopListener = listener;
    }

    public interface OnScrollTopListener {
        void onScrollTop();
    }
}
