/*
 * Draws a ring as a stroked circle, painted with a sweep gradient between two alpha variants of
 * one color. The gradient is centered on the bounds and rebuilt whenever they change.
 */
package progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import app.util.ColorUtils;

public class SweepRingDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the ring color, not an angle; it stays -1 until setAngle is called.
     */
    private int angle;

    public SweepRingDrawable(int strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        angle = -1;
    }

    /**
     * Set the ring color.
     *
     * @param color color of the sweep gradient.
     */
    public void setAngle(int color) {
        // The shader reads this only in onBoundsChange, so a color set after the bounds are
        // assigned shows only after the next bounds change.
        angle = color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // Insetting by half the stroke keeps the stroke inside the bounds: 48 px bounds with a 4
        // px stroke give a radius of 24 - 2 = 22.
        float radius =
                Math.min(bounds.width(), bounds.height()) / 2.0f - paint.getStrokeWidth() / 2.0f;
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public int getOpacity() {
        return 255 - Color.alpha(paint.getColor());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // The gradient sweeps around the center from the color at alpha 0 to the same color at
        // alpha 204.
        int rotateColor = ColorUtils.withAlpha(angle, 0);
        int alphaColor = ColorUtils.withAlpha(angle, 204);
        paint.setShader(new SweepGradient(cx, cy, rotateColor, alphaColor));
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
