/*
 * A floating constraint layout the user can drag within its parent by changing its start and top
 * margins. On release it snaps to the nearer side, and a short, still touch counts as a click. All
 * single-pointer touches are handled in dispatchTouchEvent and not passed to children. Dragging
 * only runs once the parent size and minimum top are nonzero.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import util.DensityUtils;

public class MainFloatingLayout extends ConstraintLayout {

    private float downX;
    private float downY;
    private long downTime;
    private int touchSlop;
    private int tapTimeout = ViewConfiguration.getTapTimeout();
    private int minStart;
    private int posPadding;
    private int parentWidth;
    private int parentHeight;
    private int minTop;
    /**
     * Size used for clamping and snapping; it starts at 58 dp and becomes the larger of width and
     * height on each size change.
     */
    private int maxSize;
    private boolean moved;

    public MainFloatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxSize = DensityUtils.dp2px(context, 58);
        minStart = DensityUtils.dp2px(context, 5);
        posPadding = DensityUtils.dp2px(context, 5);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Until these bounds are known, touches dispatch normally and no dragging happens.
        if (parentWidth == 0 || parentHeight == 0 || minTop == 0) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getPointerCount() == 1) {
            float currentX = event.getX();
            float currentY = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                downX = currentX;
                downY = currentY;
                moved = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float deltaX = currentX - downX;
                float deltaY = currentY - downY;
                // Set once either axis passes the system touch slop from the down point.
                moved = Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop;
                MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                // In RTL the start margin is measured from the right, so a rightward drag has to
                // shrink it.
                float studyX = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? params.getMarginStart() - deltaX : params.getMarginStart() + deltaX;
                float studyY = params.topMargin + deltaY;
                // Clamps the new margins: with a parent 1080 wide, size 150 and padding 13, a
                // start of 950 becomes 917.
                if (studyX < minStart) {
                    studyX = minStart;
                } else if (studyX > parentWidth - maxSize - posPadding) {
                    studyX = parentWidth - maxSize - posPadding;
                }
                if (studyY < minTop) {
                    studyY = minTop;
                } else if (studyY > parentHeight - maxSize) {
                    studyY = parentHeight - maxSize;
                }
                params.setMarginStart((int) studyX);
                params.topMargin = (int) studyY;
                setLayoutParams(params);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                downX = downY = 0;
                // A touch that stayed within the slop and ended before the tap timeout counts as a
                // click.
                if (!moved && System.currentTimeMillis() - downTime < tapTimeout) {
                    performClick();
                } else {
                    // Otherwise snap: a release left of the parent's mid-line moves the start
                    // margin to minStart, else to the far position.
                    if (event.getRawX() < parentWidth / 2f) {
                        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                        params.setMarginStart(minStart);
                        setLayoutParams(params);
                    } else {
                        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                        params.setMarginStart(parentWidth - maxSize - posPadding);
                        setLayoutParams(params);
                    }
                }
            }
            // Returning true without calling super keeps single-pointer events from reaching the
            // children.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getPosPadding() {
        return posPadding;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxSize = Math.max(w, h);
    }
}
