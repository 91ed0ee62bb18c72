/*
 * Draws three dots whose sizes come from one shared phase. A ValueAnimator moves the phase from 0
 * to 1 on each cycle and redraws on every update. updateAnimation creates the animator only while
 * the view is attached and shown. Detaching, or any visibility change that hides the view, cancels
 * the animator and drops it.
 */
package com.android.ijoysoftlib.view.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A loading indicator of three dots pulsing one after another. It runs while it is attached and
 * visible and stops otherwise.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;
    /**
     * Length of one pulse cycle in milliseconds; the phase runs from 0 to 1 over it.
     */
    private static final long CYCLE = 750L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Written by the animator's listener and read by onDraw; always within 0 to 1.
     */
    private float phase;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped, the indicator is 45 x 15 dp.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (45 * density), widthMeasureSpec),
                resolveSize((int) (15 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOTS;
        // Half the smaller of cell width and content height, scaled to 80 % to leave gaps; at 45 x
        // 15 px with no padding, cell is 15 and maxRadius 6.
        float maxRadius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f * 0.8f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot lags the previous one by a third of a cycle and swells from 30 % to full size.
            float t = (phase - i / (float) DOTS + 1f) % 1f;
            // The added 1 keeps t non-negative before the modulo; phase 0.1 for dot 2 gives 0.1 -
            // 0.667 + 1 = 0.433. t 0.5 gives full size, t 0 gives 30 %.
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(t * Math.PI));
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), cy, maxRadius * scale, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // isShown also checks ancestors, so a hidden parent stops the dots; the null check keeps
        // repeated calls from starting a second animator.
        if (isAttachedToWindow() && isShown()) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(CYCLE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        phase = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        } else {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the reference lets updateAnimation build a fresh animator when the view is
            // shown or attached again.
            animator = null;
        }
    }
}
