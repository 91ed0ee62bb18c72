/*
 * Draws a circular download indicator whose look follows an integer state: 0 shows a down arrow, 1
 * a clock-like pending mark, 2 a coloured progress arc over the base ring with a percentage in the
 * middle, and 3 hides the view. setState toggles visibility and redraws, setProgress stores the
 * fraction and its label, and onSizeChanged fixes the square that both rings use.
 */
package com.android.theme.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import util.DensityUtils;

public class DownloadProgressView extends View {
    private int defaultColor = 0xccffffff;
    private RectF arcBounds;
    private Paint strokePaint;
    /**
     * Only values 0 to 3 get their own drawing; any other value draws just the base ring.
     */
    private int state = 0;
    /**
     * Fraction of the circle, expected from 0 to 1; drawProgressArc sweeps 360 times this value.
     */
    private float progress = 0f;
    private String progressText = "0%";
    private Paint textPaint;
    private int progressColor = 0xff40ff88;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2f));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
        arcBounds = new RectF();
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // State 3: nothing is drawn, the view is hidden
        if (3 == state) {
            return;
        }
        strokePaint.setColor(defaultColor);
        // The base ring starts at 270 degrees, the top of the circle, as does the progress arc, so
        // progress grows clockwise from the top.
        canvas.drawArc(arcBounds, 270, 360, false, strokePaint);
        // 0: download arrow, 1: pending clock, 2: progress arc with percentage
        if (0 == state) {
            drawDownloadIcon(canvas);
        } else if (1 == state) {
            drawPendingIcon(canvas);
        } else if (2 == state) {
            drawProgressArc(canvas);
        }
    }

    private void drawDownloadIcon(Canvas canvas) {
        float startX = getWidth() / 2;
        // The shaft is 40% of the height, centred vertically; the two head strokes run 10 raw
        // pixels back at 45 degrees from its lower end.
        float lineLength = getHeight() * 0.4f;
        float startY = (getHeight() - lineLength) / 2;
        float endY = (getHeight() + lineLength) / 2;
        canvas.drawLine(startX, startY, startX, endY, strokePaint);
        canvas.drawLine(startX, endY, startX - 10, endY - 10, strokePaint);
        canvas.drawLine(startX, endY, startX + 10, endY - 10, strokePaint);
    }

    private void drawProgressArc(Canvas canvas) {
        strokePaint.setColor(progressColor);
        // For example, progress 0.25 gives a 90-degree quarter arc from the top.
        canvas.drawArc(arcBounds, 270, 360 * progress, false, strokePaint);
        if (progressText != null) {
            textPaint.setColor(defaultColor);
            canvas.drawText(progressText, getWidth() / 2,
                    DensityUtils.textBaseline(textPaint, getHeight() / 2), textPaint);
        }
    }

    private void drawPendingIcon(Canvas canvas) {
        float startX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float lineLength = getHeight() * 0.25f;
        float lineLength2 = getHeight() * 0.28f;
        canvas.drawLine(startX, centerY, startX, centerY - lineLength, strokePaint);
        canvas.save();
        // The second hand is 28% of the height, turned 115 degrees clockwise about the centre;
        // save and restore keep that rotation off any later drawing.
        canvas.rotate(115, startX, centerY);
        canvas.drawLine(startX, centerY, startX, centerY - lineLength2, strokePaint);
        canvas.restore();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The square's side is the smaller of the padded width and height, centred in the whole
        // view: w=100, h=60 with no padding gives size 60 and bounds (20, 0, 80, 60).
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom());
        arcBounds.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    /**
     * 设置默认颜色（底环与进度文字）
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    /**
     * 设置下载进度颜色
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * 设置下载进度
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // The label truncates rather than rounds: 0.257 becomes (int) 25.7 = 25, shown as "25%".
        this.progressText = (int) (progress * 100) + "%";
        invalidate();
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        // Acting only on a change skips redundant visibility updates and redraws; since the field
        // starts at 0, setState(0) on a new view does nothing.
        if (this.state != state) {
            this.state = state;
            if (3 == state) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
            invalidate();
        }
    }

    /**
     * 设置进度文本的大小
     */
    public void setTextSize(int sp) {
        textPaint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics())
        );
        invalidate();
    }
}
