/*
 * Draws a view derived from WeightConstraintLayout through a swappable blur controller, which
 * starts as a NoopBlurController and is replaced by installBlur. The draw override lets the
 * controller paint first and runs normal drawing only when the controller returns true. Attach,
 * detach and size changes are passed to the controller. Attaching to a window without hardware
 * acceleration only logs an error and does not mark the controller attached. The blur color is
 * read once from XML at construction and given to every controller that installBlur creates.
 */
package cn.com.cybetix.pick.widget.blurview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import androidx.annotation.ColorInt
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.WeightConstraintLayout

/**
 * ConstraintLayout that draws itself through a [BlurController]; see [installBlur].
 */
class BlurConstraintLayout : WeightConstraintLayout {

    /**
     * The log tag is BlurView's simple class name, not this class's name.
     */
    private val tag: String = BlurView::class.java.simpleName

    var blurController: BlurController = NoopBlurController()

    @ColorInt
    var blurColor: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.BlurView, defStyle, 0).let {
            // Reads index 0 of the BlurView styleable as a color, defaulting to 0 when the
            // attribute is absent; the typed array is recycled right after.
            blurColor = it.getColor(0, 0)
            it.recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        // The controller's return value decides whether the layout and its children are drawn at
        // all.
        if (blurController.draw(canvas)) {
            super.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isHardwareAccelerated) {
            Log.e(tag, "BlurView can't be used in not hardware-accelerated window!")
        } else {
            blurController.setBlurAttached(true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        blurController.setBlurAttached(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        blurController.updateSize()
    }

    /**
     * Replaces the current controller with one that blurs [rootView].
     *
     * @param rootView - root view to draw and blur.
     * @return - [BlurViewFacade] to setup blurring parameters.
     */
    fun installBlur(rootView: ViewGroup): BlurViewFacade {
        val blurViewController: BlurViewController = BlurViewController(this, rootView, blurColor)
        // The old controller is destroyed before the field is reassigned, so the new controller is
        // never the one destroyed.
        blurController.destroy()
        blurController = blurViewController // after destroy
        return blurViewController
    }

}
