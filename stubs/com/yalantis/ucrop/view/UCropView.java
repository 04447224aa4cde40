// Stand-in for com.yalantis.ucrop.view.UCropView (uCrop: the served 2.2.0 cannot serve the app's callers): the gesture crop image with the crop overlay on top, wired together.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yalantis.ucrop.callback.CropBoundsChangeListener;

public class UCropView extends FrameLayout {

    private final GestureCropImageView mGestureCropImageView;
    private final OverlayView mViewOverlay;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureCropImageView = new GestureCropImageView(context);
        mViewOverlay = new OverlayView(context);
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mViewOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mViewOverlay.setCropRectListener(new OverlayView.CropRectListener() {
            @Override
            public void onCropRectChanged(RectF cropRect) {
                mGestureCropImageView.setCropRect(cropRect);
            }
        });
        // By default the image's own ratio shapes the crop frame, unless a ratio was already set on
        // the overlay.
        mGestureCropImageView.setCropBoundsChangeListener(new CropBoundsChangeListener() {
            @Override
            public void onCropAspectRatioChanged(float cropRatio) {
                if (mViewOverlay.getTargetAspectRatio() <= 0) {
                    mViewOverlay.setTargetAspectRatio(cropRatio);
                }
            }
        });
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public GestureCropImageView getCropImageView() {
        return mGestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return mViewOverlay;
    }
}
