package cn.com.cybetix.pick.widget.blurview

import android.graphics.drawable.Drawable
import app.widget.blur.BlurTransform

/**
 * Settings of an installed blur; each setter returns the facade for chaining.
 */
interface BlurViewFacade {
    /** Drawn first into the blur source, under the content; null draws nothing there. */
    fun setBackground(background: Drawable?): BlurViewFacade

    /** The algorithm that blurs the captured content. */
    fun setTransform(transform: BlurTransform): BlurViewFacade

    /** Blur radius in pixels of the downscaled capture. */
    fun setRadius(radius: Float): BlurViewFacade

    /** True recaptures the content before every frame of the root view. */
    fun setAutoUpdate(enabled: Boolean): BlurViewFacade
}
