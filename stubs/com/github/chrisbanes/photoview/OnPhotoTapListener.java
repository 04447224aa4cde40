// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView is served by no registry): tap on the shown photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * @param view the tapped view
     * @param x    tap position across the shown photo, 0 (left edge) to 1 (right edge)
     * @param y    tap position down the shown photo, 0 (top edge) to 1 (bottom edge)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
