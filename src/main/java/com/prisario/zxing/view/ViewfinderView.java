/*
 * Draws the scanner overlay above the camera preview: a dimmed mask around the framing rectangle
 * from ScannerFrame, L-shaped corner marks, a scan-line bitmap that steps down the frame, and
 * recently found result points. The constructor copies layout attributes into ScannerFrame's
 * static frame fields, and onSizeChanged recenters the frame vertically. Each onDraw without a
 * result bitmap schedules another redraw of the frame area 100 ms later, which drives the
 * animation. Points added through addPossibleResultPoint appear on the next draw and shrink to
 * small dots on the one after.
 */
package com.prisario.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.prisario.zxing.ScannerColorIds;
import com.prisario.zxing.ScannerDimens;
import com.prisario.zxing.ScannerResIds;
import com.prisario.zxing.ScannerStyleable;
import com.prisario.zxing.camera.ScannerFrame;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View {

	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private int laserColor;
	private Bitmap resultBitmap;
	private int cornerLength;
	private int cornerWidth;
	private Bitmap laserBitmap;
	private int scanSpeed;
	private boolean drawPoints;

	private int scanLineY;
	/**
	 * Points gathered since the last draw. onDraw swaps in a fresh set and keeps this one as
	 * lastPossibleResults for one more frame.
	 */
	private Collection possibleResultPoints;
	private Collection lastPossibleResults;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(ScannerColorIds.mask);
		resultColor = resources.getColor(ScannerColorIds.resultMask);
		frameColor = resources.getColor(ScannerColorIds.resultPoint);
		possibleResultPoints = new HashSet<>(5);
		laserBitmap = BitmapFactory.decodeResource(resources, ScannerResIds.scanLine);

		TypedArray ta = context.obtainStyledAttributes(attrs, ScannerStyleable.viewfinderView);
		float topOffset = ta.getDimension(ScannerStyleable.topOffset, -1);
		// -1 is the "not set" default, so an absent attribute leaves ScannerFrame.frameTop
		// unchanged.
		if (topOffset != -1) {
			ScannerFrame.frameTop = (int) topOffset;
		}

		// Frame size falls back to half of ScannerDimens.baseSize on each axis.
		ScannerFrame.frameWidth = (int) ta.getDimension(ScannerStyleable.frameWidth, ScannerDimens.baseSize / 2);
		ScannerFrame.frameHeight = (int) ta.getDimension(ScannerStyleable.frameHeight, ScannerDimens.baseSize / 2);

		laserColor = ta.getColor(ScannerStyleable.cornerColor, Color.parseColor("#45DDDD"));
		// The default corner length and width are raw pixel values, since getDimension returns its
		// default unchanged.
		cornerLength = (int) ta.getDimension(ScannerStyleable.cornerLength, 65);
		cornerWidth = (int) ta.getDimension(ScannerStyleable.cornerWidth, 15);
		ta.getDrawable(ScannerStyleable.scanLine);
		laserBitmap = BitmapFactory.decodeResource(getResources(), ta.getResourceId(ScannerStyleable.scanLine, ScannerResIds.scanLine));
		scanSpeed = ta.getInt(ScannerStyleable.scanSpeed, 5);
		drawPoints = ta.getBoolean(ScannerStyleable.showPoints, true);
		ta.recycle();
	}

	public final void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public final void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// 中间的扫描框，你要修改扫描框的大小，去ScannerFrame类里面修改
		Rect frame = ScannerFrame.getInstance().getFramingRect();
		// Nothing is drawn, and no redraw is scheduled, until ScannerFrame supplies a frame.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 绘制扫描框外层的遮罩，分四个区域绘制（扫描框的上下左右）
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 绘制扫描框边角
			paint.setColor(laserColor);
			paint.setStyle(Paint.Style.FILL);
			// Each corner is two overlapping bars that form an L: one cornerWidth wide and
			// cornerLength tall, the other cornerLength wide and cornerWidth tall. With the
			// defaults, these are a 15 by 65 bar and a 65 by 15 bar.
			int middleWidth = cornerWidth;
			int middleHeight = cornerLength;
			canvas.drawRect(frame.left, frame.top, frame.left + middleWidth, frame.top + middleHeight, paint); // 左上角
			canvas.drawRect(frame.left, frame.top, frame.left + middleHeight, frame.top + middleWidth, paint);

			canvas.drawRect(frame.right - middleWidth, frame.top, frame.right, frame.top + middleHeight, paint); // 右上角
			canvas.drawRect(frame.right - middleHeight, frame.top, frame.right, frame.top + middleWidth, paint);

			canvas.drawRect(frame.left, frame.bottom - middleHeight, frame.left + middleWidth, frame.bottom, paint); // 左下角
			canvas.drawRect(frame.left, frame.bottom - middleWidth, frame.left + middleHeight, frame.bottom, paint);

			canvas.drawRect(frame.right - middleWidth, frame.bottom - middleHeight, frame.right, frame.bottom, paint); // 右下角
			canvas.drawRect(frame.right - middleHeight, frame.bottom - middleWidth, frame.right, frame.bottom, paint);

			// 动态修改scanLineY位置
			if (scanLineY == 0) {
				scanLineY = frame.top;
			}

			// The line is 30 px tall, so it wraps once its top is within 30 px of frame.bottom.
			// With top 200, bottom 700 and speed 5, it is drawn at 205, 210 and so on up to 670,
			// then back at 200.
			if (scanLineY >= frame.bottom - 30) {
				scanLineY = frame.top;
			} else {
				scanLineY += scanSpeed;
			}

			// 绘制扫描框内的扫描的线（这里我是使用了一张图片）
			Rect rectF = new Rect(frame.left, scanLineY, frame.right, scanLineY + 30);
			canvas.drawBitmap(laserBitmap, null, rectF, paint);

			// New points are drawn large, the previous frame's points small
			Collection currentPossible = possibleResultPoints;
			Collection currentLast = lastPossibleResults;
			// An empty set makes lastPossibleResults null, so the previous points are drawn small
			// this once and then disappear.
			if (currentPossible.isEmpty()) {
				lastPossibleResults = null;
			} else {
				possibleResultPoints = new HashSet<>(5);
				lastPossibleResults = currentPossible;
				paint.setAlpha(255);
				paint.setColor(frameColor);
				if (drawPoints) {
					for (Object aCurrentPossible : currentPossible) {
						ResultPoint point = (ResultPoint) aCurrentPossible;
						// Point coordinates are relative to the frame, so they are offset by its
						// top-left corner.
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
					}
				}
			}
			if (currentLast != null) {
				// Previous-frame points use half alpha and radius 3, against full alpha and radius
				// 6 for new ones.
				paint.setAlpha(127);
				paint.setColor(frameColor);
				if (drawPoints) {
					for (Object aCurrentLast : currentLast) {
						ResultPoint point = (ResultPoint) aCurrentLast;
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
					}
				}
			}
			// Only redraws within the bounds of the previous box 这里只会
			// invalidate 扫描框内的view
			postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			// Centers the frame vertically, replacing any topOffset from the layout: h = 1000 with
			// frameHeight = 400 gives frameTop = 300.
			ScannerFrame.frameTop = (h - ScannerFrame.frameHeight) / 2;
		}
	}
}
