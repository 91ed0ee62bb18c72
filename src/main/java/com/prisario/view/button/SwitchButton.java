package com.prisario.view.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * An on/off switch: a rounded track with a round thumb that sits left when off and right when on.
 * The track takes the theme's accent colour when on. A click toggles it with the thumb sliding
 * across.
 */
public class SwitchButton extends View {

    private static final long ANIMATION_DURATION = 200L;
    private static final int OFF_TRACK_COLOR = 0xFFBDBDBD;
    private static final int OFF_THUMB_COLOR = 0xFFF1F1F1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private boolean checked;
    /**
     * Thumb position from 0 (off, left) to 1 (on, right).
     */
    private float position;
    private ValueAnimator animator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        onColor = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
                ? value.data : 0xFF2196F3;
    }

    /**
     * Moves the thumb to the given side, sliding when animate is true and the view is showing.
     */
    public void setChecked(boolean checked, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        this.checked = checked;
        float target = checked ? 1f : 0f;
        if (!animate || !isShown()) {
            position = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - position)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped, the switch is 40 x 24 dp.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (40 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The track is two thirds of the height, centred; the thumb spans the full height.
        float trackHeight = height * 2f / 3f;
        float radius = height / 2f;
        track.set(left, top + (height - trackHeight) / 2f, left + width, top + (height + trackHeight) / 2f);
        // On, the track is the accent at half strength under a thumb in the full accent.
        int trackColor = ColorUtils.blendARGB(OFF_TRACK_COLOR, ColorUtils.setAlphaComponent(onColor, 0x80), position);
        paint.setColor(isEnabled() ? trackColor : ColorUtils.setAlphaComponent(trackColor, 0x61));
        canvas.drawRoundRect(track, trackHeight / 2f, trackHeight / 2f, paint);

        float cx = left + radius + (width - 2 * radius) * position;
        paint.setColor(ColorUtils.blendARGB(OFF_THUMB_COLOR, onColor, position));
        canvas.drawCircle(cx, top + radius, radius * 0.9f, paint);
    }
}
