/*
 * UCropView that can pin the crop overlay to a fixed aspect ratio. Whenever the crop image view
 * reports a new ratio, the overlay is reset to targetAspectRatio if that value is positive.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yalantis.ucrop.view.UCropView;

import com.yalantis.ucrop.callback.CropBoundsChangeListener;

public class MyUCropView extends UCropView {

    public MyUCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public float targetAspectRatio;

    /**
     * Takes effect at the next ratio change the crop image view reports, not at once.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
    }

    public MyUCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This listener replaces any earlier one on the crop image view. When the ratio is 0 or
        // less, it leaves the overlay unchanged.
        getCropImageView().setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                if (targetAspectRatio > 0) {
                    getOverlayView().setTargetAspectRatio(targetAspectRatio);
                }
            }
        });
    }
}
