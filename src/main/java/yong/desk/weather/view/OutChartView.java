/*
 * Draws a single five-point polyline of high temperatures and writes both the high and the low
 * value at each point, using outChartColor for the line, dots and text. setData accepts two
 * length-5 arrays and requests a redraw. onDraw splits the width into five columns and measures
 * each dot down from a baseline at the series maximum, scaled by the range. The geometry fields
 * are recomputed from the view size on every draw.
 */
package yong.desk.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.weather.res.values.Colors;

import util.DisplayUtils;
import util.DensityUtils;

/**
 * 左右滑动小部件折线窗口
 *
 *
 */
public class OutChartView extends View {

    public Paint dotPaint;
    public Paint lowDotPaint;
    public Paint textPaint;
    public int columnWidth;
    public int halfColumn;
    public int chartHeight;
    public int sectionHeight;
    public int highScale;
    private int lowScale;
    public int highBaseline;
    public int lowBaseline;
    public int padding;
    public int lineInset;
    public int textSize;
    private int dotRadius;
    private Paint firstDotPaint;
    private Paint linePaint;
    private Paint highlightPaint;
    private Paint dashPaint;
    private int[] highTemps;
    private int[] lowTemps;

    public OutChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public OutChartView(Context context) {
        super(context);
        initPaints(context);
    }

    /**
     * Needs a non-empty array; setData only accepts length-5 ones.
     */
    private static int findMax(int[] list) {
        int max = list[0];
        for (int i = 1; i < list.length; i++) {
            if (list[i] > max) {
                max = list[i];
            }
        }
        return max;
    }

    private static int findMin(int[] list) {
        int min = list[0];
        for (int i = 1; i < list.length; i++) {
            if (list[i] < min) {
                min = list[i];
            }
        }
        return min;
    }

    private void initPaints(Context context) {
        // 使用软件绘制，以支持虚线效果
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Sizes are converted from dp to pixels once, when the view is built.
        textSize = DisplayUtils.getChartTextSize(context);
        lineInset = DensityUtils.dp2px(context, 3);
        dotRadius = DensityUtils.dp2px(context, 4);
        padding = DensityUtils.dp2px(context, 22);
        int lineWidth = DensityUtils.dp2px(context, 2);
        dotPaint = new Paint();
        dotPaint.setStrokeWidth(lineWidth);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(Colors.outChartColor));

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(Colors.outChartColor));

        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(lineWidth * 3);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(getResources().getColor(Colors.outChartColor));

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(Colors.outChartColor));
        textPaint.setTextSize(textSize);

        lowDotPaint = new Paint();
        lowDotPaint.setStrokeWidth(lineWidth);
        lowDotPaint.setStyle(Paint.Style.FILL);
        lowDotPaint.setAntiAlias(true);
        lowDotPaint.setColor(getResources().getColor(Colors.lowTempColor));

        firstDotPaint = new Paint();
        firstDotPaint.setStrokeWidth(lineWidth);
        firstDotPaint.setStyle(Paint.Style.FILL);
        firstDotPaint.setAntiAlias(true);
        firstDotPaint.setColor(getResources().getColor(Colors.lowTempColor));

        dashPaint = new Paint();
        dashPaint.setStrokeWidth(lineWidth);
        dashPaint.setStyle(Paint.Style.FILL);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(getResources().getColor(Colors.outChartColor));
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 6}, 0));
    }

    /**
     * Input that is null or not five long is ignored and the previous series is kept;
     * postInvalidate can be called off the UI thread.
     */
    public final void setData(int[] highs, int[] lows) {
        if (highs != null && highs.length == 5) {
            highTemps = highs;
        }
        if (lows != null && lows.length == 5) {
            lowTemps = lows;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both arrays are set, even though only the highs position the
        // dots.
        if (highTemps == null || lowTemps == null) return;
        columnWidth = getWidth() / 5;
        chartHeight = getHeight();
        halfColumn = columnWidth / 2;
        // With a 400 px view and 44 px padding, the usable height is 312 px and a section is 39
        // px.
        sectionHeight = (chartHeight - (2 * padding)) / 8;
        // The baseline is twice the sum of padding and one section, lower than in ChartView: (44 +
        // 39) * 2 = 166 in that example.
        highBaseline = (padding + sectionHeight) * 2;
        // A flat series gets scale 0 to avoid dividing by zero, which puts every dot on the
        // baseline.
        if ((findMax(highTemps) - findMin(highTemps)) == 0) {
            highScale = 0;
        } else {
            // The full range spans about a quarter of the usable height: highs {30, 28, 25, 27,
            // 29} have range 5, giving 312 / 20 = 15 px per degree after truncation.
            highScale = (chartHeight - (2 * padding)) / ((findMax(highTemps) - findMin(highTemps)) * 4);
        }
        if ((findMax(lowTemps) - findMin(lowTemps)) == 0) {
            lowScale = 0;
        } else {
            lowScale = (chartHeight - (2 * padding)) / ((findMax(lowTemps) - findMin(lowTemps)) * 4);
        }

        lowBaseline = chartHeight / 2 + sectionHeight;
        for (int i = 0; i < highTemps.length; i++) {
            // In the example, the 25° dot lands at y = 166 + 15 * 5 = 241, centred in its column.
            canvas.drawCircle(
                    halfColumn + (columnWidth * i),
                    highBaseline + (highScale * (findMax(highTemps) - highTemps[i])),
                    dotRadius,
                    dotPaint
            );
            // The high label sits 10 dp above the dot, shifted left by half the text size.
            canvas.drawText(
                    String.valueOf(highTemps[i]) + "°",
                    halfColumn + (columnWidth * i) - (textSize / 2),
                    highBaseline + (highScale * (findMax(highTemps) - highTemps[i])) - DensityUtils.dp2px(getContext(), 10),
                    textPaint
            );
            // The low value for the same point is written 20 dp below the high dot, since no low
            // line is drawn here.
            canvas.drawText(
                    String.valueOf(lowTemps[i]) + "°",
                    halfColumn + (columnWidth * i) - (textSize / 2),
                    highBaseline + (highScale * (findMax(highTemps) - highTemps[i])) + DensityUtils.dp2px(getContext(), 20),
                    textPaint
            );

            if (i > 0) {
                // Segments join neighbouring dots, pulled in by lineInset at both ends.
                canvas.drawLine(
                        halfColumn + (columnWidth * (i - 1)) + lineInset,
                        highBaseline + (highScale * (findMax(highTemps) - highTemps[i - 1])),
                        halfColumn + (columnWidth * i) - lineInset,
                        highBaseline + (highScale * (findMax(highTemps) - highTemps[i])),
                        dotPaint
                );
            }
        }
    }
}
