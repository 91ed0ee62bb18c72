/*
 * Clips its children to a rounded rectangle the size of the view. The constructor reads either one
 * radius for all corners or four per-corner radii into cornerRadii. onSizeChanged turns those
 * radii into clipPath, and dispatchDraw clips each child draw pass to that path.
 */
package com.prisario.browser.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.browser.CornerStyleable;

import java.util.Arrays;

public class CornerFrameLayout extends FrameLayout {
	// 圆角
	private float[] cornerRadii = new float[8];
	/**
	 * 用于指定圆角的范围
	 */
	private Path clipPath = new Path();

	public CornerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, CornerStyleable.cornerFrameLayout);
			// A value at index 0 sets every corner and wins over the per-corner indices.
			if (a.hasValue(0)) {
				float cradii = a.getDimension(0, 0);
				Arrays.fill(cornerRadii, cradii);
			} else {
				float rtradii = a.getDimension(3, 0);
				float rbradii = a.getDimension(4, 0);
				float lbradii = a.getDimension(1, 0);
				float ltradii = a.getDimension(2, 0);
				cornerRadii[0] = ltradii;
				cornerRadii[1] = ltradii;
				cornerRadii[2] = rtradii;
				cornerRadii[3] = rtradii;
				cornerRadii[4] = rbradii;
				cornerRadii[5] = rbradii;
				cornerRadii[6] = lbradii;
				cornerRadii[7] = lbradii;
			}
			a.recycle();
		}
		// Renders through a software layer, so the path clip is done by the software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The path is rebuilt only here, so radii take effect once the view has a size.
		clipPath.reset();
		RectF rectF = new RectF(0, 0, w, h);
		clipPath.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
	}
}
