/*
 * Hands its drawing and lifecycle to a swappable BlurController. Draw, attach, detach and size
 * changes each go to the current controller, which starts as a no-op that lets the view draw
 * normally. installBlur swaps in a BlurViewController for a given root and returns that
 * controller's settings facade.
 */
package cn.com.cybetix.pick.widget.blurview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt

/**
 * FrameLayout whose background is a blur of what a root view shows behind it; see [installBlur].
 */
open class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var blurController: BlurController = NoopBlurController()

    @ColorInt
    var overlayColor: Int = 0

    override fun draw(canvas: Canvas) {
        // A false result means this view is being drawn into its own blur capture, so skipping
        // super.draw keeps it and its children out of that image.
        if (blurController.draw(canvas)) {
            super.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        blurController.setBlurAttached(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        blurController.setBlurAttached(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        blurController.updateSize()
    }

    /** Replaces the current blur with one of [rootView]. */
    fun installBlur(rootView: ViewGroup): BlurViewFacade {
        // overlayColor is read once here, so a later assignment only takes effect at the next
        // installBlur.
        val controller = BlurViewController(this, rootView, overlayColor)
        blurController.destroy()
        blurController = controller
        return controller
    }
}
