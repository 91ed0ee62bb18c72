package com.prisario.crop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame drawn over the picture: the area outside it dimmed (or outside a circle in it),
 * an outline and a grid. The frame is the largest rectangle of the target aspect ratio inside the
 * padding, centred. With free-style cropping on, its corners can be dragged to any size; touches
 * elsewhere fall through to the picture.
 */
public class OverlayView extends View {

    private final RectF cropViewRect = new RectF();
    private final Path dimPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minFrameSize;
    private float targetAspectRatio;
    private boolean freestyleCropEnabled;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;
    /**
     * The corner being dragged: 0 left top, 1 right top, 2 right bottom, 3 left bottom, -1 none.
     */
    private int activeCorner = -1;

    /**
     * The picture under this frame, set by UCropView; told each new frame.
     */
    GestureCropImageView cropImageView;

    public OverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minFrameSize = 48 * density;
        dimPaint.setStyle(Paint.Style.FILL);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        this.freestyleCropEnabled = freestyleCropEnabled;
    }

    public void setDimmedColor(int dimmedColor) {
        dimPaint.setColor(dimmedColor);
        invalidate();
    }

    /**
     * Dims everything outside the circle inscribed in the frame instead of outside the frame.
     */
    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
        updateDimPath();
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
        invalidate();
    }

    /**
     * The number of lines across the frame; 2 divides it into thirds.
     */
    public void setCropGridRowCount(int count) {
        this.cropGridRowCount = count;
        invalidate();
    }

    /**
     * The number of lines down the frame.
     */
    public void setCropGridColumnCount(int count) {
        this.cropGridColumnCount = count;
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Width over height of the frame; 0 or less fills the space inside the padding.
     */
    void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (getWidth() > 0 && getHeight() > 0) {
            setupCropBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupCropBounds();
    }

    /**
     * For example, a 1000 x 1500 space with ratio 16:9 gives a 1000 x 562 frame, centred.
     */
    private void setupCropBounds() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (targetAspectRatio > 0) {
            if (width / height > targetAspectRatio) {
                float frameWidth = height * targetAspectRatio;
                left += (width - frameWidth) / 2f;
                width = frameWidth;
            } else {
                float frameHeight = width / targetAspectRatio;
                top += (height - frameHeight) / 2f;
                height = frameHeight;
            }
        }
        cropViewRect.set(left, top, left + width, top + height);
        onFrameChanged(false);
    }

    private void onFrameChanged(boolean fromUser) {
        updateDimPath();
        invalidate();
        if (cropImageView != null) {
            cropImageView.setCropRect(cropViewRect, fromUser);
        }
    }

    private void updateDimPath() {
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circleDimmedLayer) {
            dimPath.addCircle(cropViewRect.centerX(), cropViewRect.centerY(),
                    Math.min(cropViewRect.width(), cropViewRect.height()) / 2f, Path.Direction.CW);
        } else {
            dimPath.addRect(cropViewRect, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Even-odd filling leaves the frame (or its circle) as a hole in the dimmed layer.
        canvas.drawPath(dimPath, dimPaint);
        if (showCropGrid) {
            for (int i = 1; i <= cropGridRowCount; i++) {
                float y = cropViewRect.top + cropViewRect.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
            }
            for (int i = 1; i <= cropGridColumnCount; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropViewRect, framePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freestyleCropEnabled || cropViewRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeCorner = findCorner(event.getX(), event.getY());
                return activeCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (activeCorner >= 0) {
                    moveCorner(event.getX(), event.getY());
                    updateDimPath();
                    invalidate();
                }
                return activeCorner >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeCorner >= 0) {
                    activeCorner = -1;
                    onFrameChanged(true);
                    return true;
                }
                return false;
            default:
                return activeCorner >= 0;
        }
    }

    private int findCorner(float x, float y) {
        float[] corners = {cropViewRect.left, cropViewRect.top, cropViewRect.right, cropViewRect.top,
                cropViewRect.right, cropViewRect.bottom, cropViewRect.left, cropViewRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The dragged corner follows the finger, kept inside the padding and at least 48 dp from the
     * opposite sides.
     */
    private void moveCorner(float x, float y) {
        float minX = getPaddingLeft();
        float maxX = getWidth() - getPaddingRight();
        float minY = getPaddingTop();
        float maxY = getHeight() - getPaddingBottom();
        if (activeCorner == 0 || activeCorner == 3) {
            cropViewRect.left = clamp(x, minX, cropViewRect.right - minFrameSize);
        } else {
            cropViewRect.right = clamp(x, cropViewRect.left + minFrameSize, maxX);
        }
        if (activeCorner == 0 || activeCorner == 1) {
            cropViewRect.top = clamp(y, minY, cropViewRect.bottom - minFrameSize);
        } else {
            cropViewRect.bottom = clamp(y, cropViewRect.top + minFrameSize, maxY);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
