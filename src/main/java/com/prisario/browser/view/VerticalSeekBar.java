package com.prisario.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: progress 0 is at the top and the maximum at the bottom, so it can
 * follow a page's scroll position. The bar is laid out and drawn as a horizontal seek bar turned a
 * quarter clockwise; only a drag by the user is reported to the listener, never setProgress.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Told the new progress while the user drags the bar.
     */
    public interface OnSeekBarChangeExtraListener {

        void onSeekProgress(VerticalSeekBar bar, int progress);
    }

    private OnSeekBarChangeExtraListener extraListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeExtraListener(OnSeekBarChangeExtraListener listener) {
        this.extraListener = listener;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a horizontal bar as long as this view is tall, then turned.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The horizontal bar's left end lands at the top and its thickness spans the width.
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The base class places the thumb along getWidth(), the short side here: place it again
        // along the height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getY());
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The padding of the turned bar runs along the height: left padding at the top, right padding
     * at the bottom. For example, y 250 on a 1000 px track of max 100 gives progress 25.
     */
    private void trackTouch(float y) {
        int track = getHeight() - getPaddingLeft() - getPaddingRight();
        if (track <= 0) {
            return;
        }
        float ratio = Math.max(0f, Math.min(1f, (y - getPaddingLeft()) / track));
        int progress = Math.round(ratio * getMax());
        if (progress == getProgress()) {
            return;
        }
        setProgress(progress);
        if (extraListener != null) {
            extraListener.onSeekProgress(this, progress);
        }
    }
}
