/*
 * Draws a five-point temperature chart. setData stores two length-5 arrays of high and low
 * temperatures and requests a redraw. onDraw splits the width into five equal columns and draws
 * the highs as a polyline in the upper part and the lows as one in the lower half, labelling each
 * dot with its value. Each dot's height is measured down from a baseline at its series' maximum
 * and scaled by that series' range. The geometry fields are recomputed from the view size on every
 * draw, so their values only mean something after a draw.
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
public class ChartView extends View {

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

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ChartView(Context context) {
        super(context);
        initPaints(context);
    }

    /**
     * Needs a non-empty array, as it starts from index 0; setData only lets length-5 arrays
     * through.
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
        dotPaint.setColor(getResources().getColor(Colors.highTempColor));

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(Colors.highTempColor));

        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(lineWidth * 3);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(getResources().getColor(Colors.highlightColor));

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(Colors.chartTextColor));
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
        dashPaint.setColor(getResources().getColor(Colors.highTempColor));
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 6}, 0));
    }

    /**
     * Arrays that are null or not exactly five long are ignored and the previous series is kept;
     * postInvalidate lets this be called from a non-UI thread.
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
        // Nothing is drawn until both series have been set.
        if (highTemps == null || lowTemps == null) return;
        columnWidth = getWidth() / 5;
        chartHeight = getHeight();
        halfColumn = columnWidth / 2;
        // The usable height leaves out the padding at top and bottom and is split into eight
        // sections; e.g. a 400 px view with 44 px padding gives 312 px usable and 39 px sections.
        sectionHeight = (chartHeight - (2 * padding)) / 8;
        // The highest high temperature sits one section below the top padding: 44 + 39 = 83 in
        // that example.
        highBaseline = padding + sectionHeight;
        // A flat series gets a zero scale, which keeps the division below from dividing by zero
        // and puts every dot on the baseline.
        if ((findMax(highTemps) - findMin(highTemps)) == 0) {
            highScale = 0;
        } else {
            // A series' full range spans about a quarter of the usable height: highs {30, 28, 25,
            // 27, 29} have range 5, so 312 / 20 = 15 px per degree, with integer division
            // truncating.
            highScale = (chartHeight - (2 * padding)) / ((findMax(highTemps) - findMin(highTemps)) * 4);
        }
        if (findMax(lowTemps) - findMin(lowTemps) == 0) {
            lowScale = 0;
        } else {
            lowScale = (chartHeight - (2 * padding)) / ((findMax(lowTemps) - findMin(lowTemps)) * 4);
        }

        // The low series starts one section below the vertical middle: 200 + 39 = 239 for a 400 px
        // view.
        lowBaseline = chartHeight / 2 + sectionHeight;
        for (int i = 0; i < highTemps.length; i++) {
            // Each dot sits at its column's centre, dropped by the scale times its distance from
            // the maximum: 25° in the example lands at y = 83 + 15 * 5 = 158.
            canvas.drawCircle(
                    halfColumn + (columnWidth * i),
                    highBaseline + (highScale * (findMax(highTemps) - highTemps[i])),
                    dotRadius,
                    dotPaint
            );
            // The label is shifted left by half the text size and raised 10 dp above the dot.
            canvas.drawText(
                    String.valueOf(highTemps[i]) + "°",
                    halfColumn + (columnWidth * i) - (textSize / 2),
                    highBaseline + (highScale * (findMax(highTemps) - highTemps[i])) - DensityUtils.dp2px(getContext(), 10),
                    textPaint
            );
            if (i > 0) {
                // Joins the previous dot to this one, pulled in horizontally by lineInset at both
                // ends.
                canvas.drawLine(
                        halfColumn + (columnWidth * (i - 1)) + lineInset,
                        highBaseline + (highScale * (findMax(highTemps) - highTemps[i - 1])),
                        halfColumn + (columnWidth * i) - lineInset,
                        highBaseline + (highScale * (findMax(highTemps) - highTemps[i])),
                        dotPaint
                );
            }
        }

        for (int i = 0; i < lowTemps.length; i++) {
            // The first low dot is drawn with firstDotPaint and the others with lowDotPaint.
            if (i == 0) {
                canvas.drawCircle(
                        halfColumn + (columnWidth * i),
                        lowBaseline + (lowScale * (findMax(lowTemps) - lowTemps[i])),
                        dotRadius,
                        firstDotPaint
                );
            } else {
                canvas.drawCircle(
                        halfColumn + (columnWidth * i),
                        lowBaseline + (lowScale * (findMax(lowTemps) - lowTemps[i])),
                        dotRadius,
                        lowDotPaint
                );
            }
            // Low labels go 20 dp below their dots, the opposite side from the high labels.
            canvas.drawText(
                    String.valueOf(lowTemps[i]) + "°",
                    halfColumn + (columnWidth * i) - (textSize / 2),
                    lowBaseline + (lowScale * (findMax(lowTemps) - lowTemps[i])) + DensityUtils.dp2px(getContext(), 20),
                    textPaint
            );
            if (i > 0) {
                canvas.drawLine(
                        halfColumn + (columnWidth * (i - 1)) + lineInset,
                        lowBaseline + (lowScale * (findMax(lowTemps) - lowTemps[i - 1])),
                        halfColumn + (columnWidth * i) - lineInset,
                        lowBaseline + (lowScale * (findMax(lowTemps) - lowTemps[i])),
                        lowDotPaint
                );
            }
        }
        // A thick ring of radius 12 px, not converted from dp, marks the first high dot.
        canvas.drawCircle(halfColumn, highBaseline + (highScale * (findMax(highTemps) - highTemps[0])), 12, highlightPaint);
    }
}
