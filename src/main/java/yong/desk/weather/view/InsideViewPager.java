/*
 * Decides once per gesture whether the parent may take touches away from this pager, based on the
 * first move after the finger goes down.
 */
package yong.desk.weather.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 窗口滚动处理
 *
 *
 */
public class InsideViewPager extends ViewPager {

    float downX, downY;
    boolean directionLocked;

    public InsideViewPager(Context context) {
        super(context);
    }

    public InsideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(false);
            if (!directionLocked) {
                downX = event.getX();
                downY = event.getY();
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!directionLocked) {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only an upward move that is more horizontal than vertical keeps the parent out.
                // For example, dx 30 and dy -10 give |dy/dx| = 0.33 and block the parent. A dx of
                // 0 gives an infinite or NaN ratio, so the parent may intercept.
                getParent().requestDisallowInterceptTouchEvent(
                        event.getY() < downY && Math.abs(dy / dx) < 1
                );
                directionLocked = true;
            }
        }
        else {
            // Any other action, such as up or cancel, unlocks the direction for the next gesture.
            directionLocked = false;
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}
