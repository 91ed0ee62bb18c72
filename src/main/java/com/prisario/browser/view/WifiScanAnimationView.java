package com.prisario.browser.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scanning picture of the Wi-Fi test: rings in the accent colour spread from the centre and
 * fade out, a new one every third of a cycle, around a steady dot. startAnimation sets them going
 * and stopAnimation leaves only the dot.
 */
public class WifiScanAnimationView extends View {

    private static final int RINGS = 3;
    private static final long CYCLE = 2400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private ValueAnimator animator;
    private float phase;

    public WifiScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        color = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
                ? value.data : 0xFF2196F3;
        paint.setColor(color);
    }

    public void startAnimation() {
        if (animator != null) {
            return;
        }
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

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float dotRadius = maxRadius / 8f;
        if (animator != null) {
            for (int i = 0; i < RINGS; i++) {
                // A ring grows from the dot to the edge while its opacity falls from full to none.
                float t = (phase + i / (float) RINGS) % 1f;
                paint.setAlpha((int) (255 * (1f - t)));
                canvas.drawCircle(cx, cy, dotRadius + (maxRadius - dotRadius) * t, paint);
            }
        }
        paint.setColor(color);
        canvas.drawCircle(cx, cy, dotRadius, paint);
    }
}
