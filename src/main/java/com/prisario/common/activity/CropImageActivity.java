/*
 * Crops one picture and writes the result to the output URI. initView finds the views and wires
 * the transform listener, then cropImage reads the URIs and options from the intent and starts
 * loading the image. Until onLoadComplete, a spinner shows and a blocking layer takes touches;
 * after it, the save button shows instead. Save turns the spinner back on and hands the format and
 * quality to cropAndSaveImage, whose callback sets the result and finishes. isCropping is the
 * state shared by the listener, the save path and updateLoadingIndicator, and any load or crop
 * failure also ends the screen with the error result.
 */
package com.prisario.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.crop.view.GestureCropImageView;
import com.prisario.crop.view.OverlayView;
import com.prisario.crop.view.TransformImageView;
import com.prisario.crop.view.UCropView;

import util.WindowStyler;
import j9.TintUtils;

import callback.CropCallback;

import fast.explorer.web.browser.R;

/**
 * Crop screen that takes its input and output URIs (or the data and "output" of an image-crop
 * request) and its options from intent extras. The image
 * can be scaled but not rotated. It returns RESULT_OK with the crop details, or result code 96
 * with the error.
 */
public class CropImageActivity extends WebBaseActivity {

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * Starts true so the spinner shows while the image loads; it is false only between the end of
     * loading and a press of save.
     */
    private boolean isCropping = true;
    private Bitmap.CompressFormat compressFormat = COMPRESS_FORMAT;
    private int compressQuality = 90;

    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    private View blockingView;
    private ImageView saveButton;
    private ImageView closeButton;
    private ImageView loadingView;


    /**
     * Only load completion and load failure need handling here: rotation is switched off and a
     * change of scale needs no reaction.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }
        @Override
        public void onLoadComplete() {
            // Fades the crop view to full opacity over 300 ms; making the blocking view
            // unclickable lets touches through to the cropper again.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            blockingView.setClickable(false);
            isCropping = false;
            updateLoadingIndicator();
        }
        @Override
        public void onLoadFailure(Exception e) {
            // A picture that cannot be read ends the screen at once with result code 96.
            setErrorResult(e);
            finish();
        }
        @Override
        public void onScale(float currentScale) {
        }
    };

    @Override
    protected void initView(Bundle savedInstance) {
        WindowStyler.fitStatusBarHeight(findViewById(R.id.status_bar_space));
        Intent intent = getIntent();

        // initViews must run first, because setupCropOptions and setImageUri both use
        // cropImageView and overlayView, which are only found there.
        initViews(intent);
        cropImage(intent);
    }

    private void initViews(Intent intent) {
        blockingView = findViewById(R.id.crop_blocking);
        closeButton = findViewById(R.id.crop_close);
        saveButton = findViewById(R.id.crop_save);
        loadingView = findViewById(R.id.crop_loading);
        closeButton.setOnClickListener(view -> onCloseClicked(view));
        saveButton.setOnClickListener(view -> onSaveClicked(view));

        cropView = findViewById(R.id.crop_view);

        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);
    }

    private void cropImage(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.prisario.crop.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.prisario.crop.OutputUri");
        // The way an image-crop request is made: the picture as the data, the file under "output".
        if (inputUri == null && outputUri == null) {
            inputUri = intent.getData();
            outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        setupCropOptions(intent);
        if (inputUri != null && outputUri != null) {
            // An exception thrown while setting the URIs goes into the error result, the same way
            // as a load failure, instead of crashing the screen.
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            // If either URI is still missing after the fallback, the screen ends with an error
            // result instead of loading.
            setErrorResult(new NullPointerException("inputUri or outputUri is null."));
            finish();
        }
    }

    private void setupCropOptions(Intent intent) {
        String format = intent.getStringExtra("com.prisario.crop.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(format)) {
            // valueOf needs the exact enum name, such as "JPEG" or "WEBP"; a name that is not in
            // the enum throws IllegalArgumentException.
            compressFormat = Bitmap.CompressFormat.valueOf(format);
        }
        // A missing or empty format name keeps PNG; the quality falls back to 90 when its extra is
        // absent.
        CropImageActivity.this.compressFormat = compressFormat == null ? COMPRESS_FORMAT : compressFormat;
        this.compressQuality = intent.getIntExtra("com.prisario.crop.CompressionQuality", 90);
        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.prisario.crop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.prisario.crop.MaxScaleMultiplier", 10.0F));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.prisario.crop.ImageToCropBoundsAnimDuration", 500));
        overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.prisario.crop.FreeStyleCrop", false));
        // Integer.MIN_VALUE is 0x80000000 as an ARGB colour, which is black at half opacity, so
        // the area outside the crop is darkened.
        overlayView.setDimmedColor(Integer.MIN_VALUE);
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.prisario.crop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.prisario.crop.ShowCropFrame", true));
        overlayView.setCropFrameColor(Color.WHITE);

        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.prisario.crop.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.prisario.crop.ShowCropGrid", false));

        overlayView.setCropGridRowCount(intent.getIntExtra("com.prisario.crop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.prisario.crop.CropGridColumnCount", 2));

        // 0x80FFFFFF is white at half opacity, so the grid lines are fainter than the solid white
        // frame.
        overlayView.setCropGridColor(0x80FFFFFF);
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.prisario.crop.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));

        // -1 marks a missing extra. For example, X 16 and Y 9 give a target of about 1.78, while X
        // 0 and Y 0 give NaN, which is turned into 0, the same value used when either extra is
        // missing.
        float aspectRatioX = intent.getFloatExtra("com.prisario.crop.AspectRatioX", -1);
        float aspectRatioY = intent.getFloatExtra("com.prisario.crop.AspectRatioY", -1);
        if (aspectRatioX >= 0 && aspectRatioY >= 0) {
            float targetAspectRatio = aspectRatioX / aspectRatioY;
            cropImageView.setTargetAspectRatio(Float.isNaN(targetAspectRatio) ? 0.0F : targetAspectRatio);
        } else {
            cropImageView.setTargetAspectRatio(0.0F);
        }
        int maxSizeX = intent.getIntExtra("com.prisario.crop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.prisario.crop.MaxSizeY", 0);
        // Both limits must be positive; if only one is set, neither is applied.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onSaveClicked(View view) {
        cropAndSave();
    }

    private void updateLoadingIndicator() {
        // Exactly one of the spinner and the save button is visible: the spinner while isCropping
        // is true, the button otherwise.
        TintUtils.setGone(loadingView, !isCropping);
        TintUtils.setGone(saveButton, isCropping);
        Animatable animatable = (Animatable) loadingView.getDrawable();
        // Checking isRunning first means the animation is only started or stopped when it is not
        // already in that state.
        if (isCropping && !animatable.isRunning()) {
            animatable.start();
        } else if (!isCropping && animatable.isRunning()) {
            animatable.stop();
        }
    }

    protected void cropAndSave() {
        // Making the blocking layer clickable again takes touches, so the image cannot be moved
        // while it is being cut.
        blockingView.setClickable(true);
        isCropping = true;
        updateLoadingIndicator();
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new CropCallback() {
            @Override
            public void onCropped(Uri outputUri, int outOriginX, int outOriginY, int outImageWidth, int outImageHeight) {
                // The ratio returned is the cropper's current target, which is 0 when no aspect
                // ratio was given.
                setCropResult(outputUri, cropImageView.getTargetAspectRatio(), outOriginX, outOriginY, outImageWidth, outImageHeight);
                finish();
            }
            @Override
            public void onCropFailed(Throwable t) {
                setErrorResult(t);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cropImageView is still null if redirectIfNeeded stopped onCreate before initView ran.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

    protected void setErrorResult(Throwable throwable) {
        // Code 96 is different from RESULT_OK and from RESULT_CANCELED, which a back press leaves
        // as the result, so the caller can tell an error from either.
        setResult(96, new Intent().putExtra("com.prisario.crop.Error", throwable));
    }

    protected void setCropResult(Uri uri, float ratio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        // The offsets are the crop's origin in the source image, and the width and height are
        // those of the saved image.
        setResult(RESULT_OK, new Intent()
                .putExtra("com.prisario.crop.OutputUri", uri)
                .putExtra("com.prisario.crop.CropAspectRatio", ratio)
                .putExtra("com.prisario.crop.ImageWidth", imageWidth)
                .putExtra("com.prisario.crop.ImageHeight", imageHeight)
                .putExtra("com.prisario.crop.OffsetX", offsetX)
                .putExtra("com.prisario.crop.OffsetY", offsetY));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_photobox;
    }
}
