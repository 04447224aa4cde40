// Stand-in for com.yalantis.ucrop.callback.BitmapCropCallback (uCrop: the served 2.2.0 lacks this 5-argument form): the outcome of a crop.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    /**
     * The cropped image was written to {@code resultUri}; the offsets and size are the cropped area
     * within the decoded source image.
     */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
