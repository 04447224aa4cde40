// Stand-in for com.yalantis.ucrop.callback.CropBoundsChangeListener (uCrop: the served 2.2.0 cannot serve the app's callers): the image proposes a crop aspect ratio.
package com.yalantis.ucrop.callback;

public interface CropBoundsChangeListener {
    void onCropAspectRatioChanged(float cropRatio);
}
