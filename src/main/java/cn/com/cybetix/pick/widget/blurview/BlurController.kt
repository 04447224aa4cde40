package cn.com.cybetix.pick.widget.blurview

import android.graphics.Canvas

/**
 * Draws the blurred background of a blur view.
 */
interface BlurController {
    /**
     * Draws the blurred background onto [canvas].
     * @return false while the blur view is being drawn into its own blur source, when the view
     * must skip drawing itself
     */
    fun draw(canvas: Canvas): Boolean

    /** Called with true when the blur view is attached to a window, false when detached. */
    fun setBlurAttached(attached: Boolean)

    /** Called when the blur view's size changed. */
    fun updateSize()

    /** Releases the controller; it draws nothing afterwards. */
    fun destroy()
}
