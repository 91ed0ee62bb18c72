package com.prisario.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import executor.BackgroundExecutor;
import util.IOUtil;

/**
 * An image view that loads its picture from a Uri, off the main thread and scaled down to a
 * maximum size, and shows it through a matrix that can be moved, scaled and turned. A listener
 * hears when the picture has loaded or failed, and each scale and turn.
 */
public class TransformImageView extends ImageView {

    public interface TransformImageListener {

        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix currentMatrix = new Matrix();
    protected TransformImageListener transformListener;
    protected Bitmap bitmap;
    protected Uri outputUri;
    private int maxBitmapSize;
    private boolean imageLaidOut;

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformListener = listener;
    }

    /**
     * The longest side the loaded picture may have; 0 or less uses the screen's diagonal.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    /**
     * Loads the picture at imageUri; outputUri is where a crop of it will be saved. The listener
     * hears onLoadComplete once the picture shows, or onLoadFailure.
     */
    public void setImageUri(final Uri imageUri, Uri outputUri) {
        this.outputUri = outputUri;
        final int maxSize = maxBitmapSize > 0 ? maxBitmapSize : getDefaultMaxBitmapSize();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = decode(imageUri, maxSize);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onBitmapLoaded(loaded);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (transformListener != null) {
                                transformListener.onLoadFailure(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private int getDefaultMaxBitmapSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) Math.hypot(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Halves the picture while either side is over maxSize. For example, 4000 x 3000 with a 2203
     * limit loads at 2000 x 1500.
     */
    private Bitmap decode(Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            IOUtil.closeQuietly(in);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = getContext().getContentResolver().openInputStream(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return decoded;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    private void onBitmapLoaded(Bitmap loaded) {
        bitmap = loaded;
        imageLaidOut = false;
        setImageBitmap(loaded);
        if (getWidth() > 0 && getHeight() > 0) {
            layOutImage();
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null && (changed || !imageLaidOut)) {
            layOutImage();
        }
    }

    private void layOutImage() {
        boolean first = !imageLaidOut;
        imageLaidOut = true;
        onImageLaidOut();
        if (first && transformListener != null) {
            transformListener.onLoadComplete();
        }
    }

    /**
     * Places the picture once it and the view both have a size: centred, at its own size.
     */
    protected void onImageLaidOut() {
        currentMatrix.reset();
        currentMatrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        setImageMatrix(currentMatrix);
    }

    protected boolean isImageLaidOut() {
        return imageLaidOut;
    }

    /**
     * The picture's scale on screen, whatever its turn.
     */
    protected float getCurrentScale() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * The picture's turn in degrees, clockwise.
     */
    protected float getCurrentAngle() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    protected void postTranslate(float dx, float dy) {
        currentMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix);
    }

    protected void postScale(float deltaScale, float px, float py) {
        currentMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(currentMatrix);
        if (transformListener != null) {
            transformListener.onScale(getCurrentScale());
        }
    }

    protected void postRotate(float deltaAngle, float px, float py) {
        currentMatrix.postRotate(deltaAngle, px, py);
        setImageMatrix(currentMatrix);
        if (transformListener != null) {
            transformListener.onRotate(getCurrentAngle());
        }
    }

    /**
     * Shows the picture through the given values, for animations that move it step by step.
     */
    protected void setMatrixValues(float[] values) {
        currentMatrix.setValues(values);
        setImageMatrix(currentMatrix);
    }
}
