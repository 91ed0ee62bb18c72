/*
 * A square download control that draws one of four icons for the current state, plus a themed
 * progress ring while paused. onSizeChanged derives the icon square and ring geometry from the
 * view size and padding. setState and setProgress only store a value and invalidate, and onDraw
 * picks the drawing for the state. Each icon is rasterised into a bitmap on its first draw and
 * reused afterwards.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import fast.explorer.web.browser.R;

import v7.ActivityThemeHelper;

public class DownloadProgress extends View {

    /**
     * 0 and 3 draw the start icon, 1 waiting, 2 pause with the ring, 4 retry; any other value
     * draws nothing.
     */
    private int state = 0;
    /**
     * Fraction of the ring to sweep: 0.25 gives 90 degrees, 1 a full circle.
     */
    private float progress = 0f;
    private final RectF bounds;
    private final RectF arcBounds;
    private final int color = ActivityThemeHelper.getThemeColor();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final VectorDrawableCompat pauseDrawable;
    private final VectorDrawableCompat waitingDrawable;
    private final VectorDrawableCompat startDrawable;
    private final VectorDrawableCompat retryDrawable;
    private float size;

    /**
     * Cached renderings, created lazily and recreated when null or recycled; each keeps the pixel
     * size current at its creation and is scaled into bounds when drawn.
     */
    private Bitmap pauseBitmap;
    private Bitmap waitingBitmap;
    private Bitmap startBitmap;
    private Bitmap retryBitmap;

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        bounds = new RectF();
        arcBounds = new RectF();
        pauseDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_download_pause, context.getTheme());
        waitingDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_download_waiting, context.getTheme());
        startDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_download_start, context.getTheme());
        retryDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_download_retry, context.getTheme());
    }

    private void drawRetry(Canvas canvas) {
        if (retryBitmap == null || retryBitmap.isRecycled()) {
            retryBitmap = renderDrawable(retryDrawable);
        }
        canvas.drawBitmap(retryBitmap, null, bounds, paint);
    }

    private void drawPause(Canvas canvas) {
        if (pauseBitmap == null || pauseBitmap.isRecycled()) {
            pauseBitmap = renderDrawable(pauseDrawable);
        }
        canvas.drawBitmap(pauseBitmap, null, bounds, paint);
        paint.setColor(color);
        // Starts at 270 degrees, the top of the circle, and sweeps clockwise by progress times
        // 360.
        canvas.drawArc(arcBounds, 270, progress * 360, false, paint);
    }

    private void drawStart(Canvas canvas) {
        if (startBitmap == null || startBitmap.isRecycled()) {
            startBitmap = renderDrawable(startDrawable);
        }
        canvas.drawBitmap(startBitmap, null, bounds, paint);
    }

    private Bitmap renderDrawable(VectorDrawableCompat drawable) {
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void drawWaiting(Canvas canvas) {
        if (waitingBitmap == null || waitingBitmap.isRecycled()) {
            waitingBitmap = renderDrawable(waitingDrawable);
        }
        canvas.drawBitmap(waitingBitmap, null, bounds, paint);
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (state) {
            case 0:
            case 3:
                drawStart(canvas);
                break;
            case 2:
                drawPause(canvas);
                break;
            case 1:
                drawWaiting(canvas);
                break;
            case 4:
                drawRetry(canvas);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float centerX = w / 2f;
        float centerY = h / 2f;
        // The largest square that fits the padded area: 100 by 60 with 6 px padding on each side
        // gives min(88, 48) = 48, centred at (50, 30).
        size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());

        float rectRadius = size / 2;
        bounds.set(centerX - rectRadius, centerY - rectRadius, centerX + rectRadius, centerY + rectRadius);

        // The stroke scales with the icon, 3 px per 48 px of size.
        float stroke = 3f * size / 48f;
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside bounds: for size 48 the
        // radius is 24 - 1.5 = 22.5.
        float arcRadius = size / 2 - stroke / 2;
        arcBounds.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }
}
