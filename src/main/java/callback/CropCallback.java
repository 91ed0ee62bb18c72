package callback;

import android.net.Uri;

/**
 * Told how cropping and saving an image ended, on the main thread.
 */
public interface CropCallback {

    /**
     * The crop was written to outputUri; the offsets are where it starts in the loaded image, and
     * the size is that of the saved image.
     */
    void onCropped(Uri outputUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailed(Throwable t);
}
