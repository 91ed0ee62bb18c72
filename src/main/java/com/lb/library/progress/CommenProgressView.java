/*
 * A repeating ValueAnimator moves an angle from 0 to 360; each frame stores the value and
 * invalidates the view, and onDraw rotates the canvas by that angle about the view's centre. The
 * animator starts on attach and is cancelled on detach, so a detached view takes no frames. The
 * drawable fills the view inside its padding and is resized whenever the view size changes.
 */
package com.lb.library.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * An indeterminate progress view: it turns its progress drawable round the centre, one full turn
 * per animation cycle, for as long as it is attached to a window.
 */
public class CommenProgressView extends View {

    /**
     * Repeats without end; until setAnimationDuration is called it keeps ValueAnimator's default
     * duration.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private Drawable progressDrawable;
    /**
     * Degrees, and 0 before the first frame, so the first draw shows the drawable unturned.
     */
    private float angle;

    public CommenProgressView(Context context) {
        super(context);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * The time of one turn, in milliseconds.
     */
    public void setAnimationDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * {@link ValueAnimator#RESTART} starts each turn again from 0; {@link ValueAnimator#REVERSE}
     * turns back and forth.
     */
    public void setAnimationRepeatMode(int repeatMode) {
        animator.setRepeatMode(repeatMode);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressDrawable != null) {
            // Detaches the old drawable so its invalidations no longer reach this view.
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        if (drawable != null) {
            // With this view as its callback, a drawable that animates itself can redraw the view;
            // verifyDrawable accepts it for that reason.
            drawable.setCallback(this);
            updateBounds();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    private void updateBounds() {
        if (progressDrawable != null) {
            // For example, a 100 by 100 view with padding 10 on each side gives bounds from 10,10
            // to 90,90.
            progressDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progressDrawable == null) {
            return;
        }
        int save = canvas.save();
        // At an angle of 90 the drawable is drawn a quarter turn clockwise about the centre.
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        progressDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }
}
