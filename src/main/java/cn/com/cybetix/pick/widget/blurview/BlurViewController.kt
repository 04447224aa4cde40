/*
 * Produces a blurred backdrop for one view from whatever a root view draws behind it. When dirty,
 * capture renders the root, shifted and shrunk eightfold, into a private bitmap and blurs it with
 * the transform; draw then scales that bitmap back up under the overlay colour. Every setter and
 * updateSize raise the dirty flag, and so does a pre-draw listener on the root while auto-update
 * is on and the view is attached. The blurring flag is held only during the root's draw and makes
 * the blur view skip itself.
 */
package cn.com.cybetix.pick.widget.blurview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.ColorInt
import app.widget.blur.BlurTransform

/**
 * Blurs what [rootView] shows behind [blurView]: the root is drawn, scaled down, into a small
 * bitmap, blurred, and drawn scaled up as the blur view's background under [overlayColor].
 */
class BlurViewController(
    private val blurView: View,
    private val rootView: ViewGroup,
    @ColorInt private val overlayColor: Int
) : BlurController, BlurViewFacade {

    private var transform: BlurTransform? = null
    private var background: Drawable? = null
    private var radius = 16f
    private var autoUpdate = false

    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    /**
     * Filtering smooths the small bitmap when draw scales it up.
     */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var dirty = true
    /**
     * True only while capture runs rootView.draw; draw returns false then, and the pre-draw
     * listener ignores that pass.
     */
    private var blurring = false
    private var attached = false
    private var destroyed = false

    private val blurViewLocation = IntArray(2)
    private val rootLocation = IntArray(2)

    /** Set when the listener invalidated the blur view; the traversal that call schedules is skipped once. */
    private var selfInvalidated = false

    /**
     * Each root pre-draw marks the capture dirty and invalidates the blur view. That invalidate
     * schedules one more traversal whose pre-draw would do the same, so selfInvalidated lets that
     * single pass through untouched instead of redrawing forever.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (!blurring) {
            if (selfInvalidated) {
                selfInvalidated = false
            } else {
                dirty = true
                selfInvalidated = true
                blurView.invalidate()
            }
        }
        true
    }

    /**
     * Before layout the size is zero, so the bitmap stays null and draw paints only the overlay
     * until onSizeChanged calls updateSize again.
     */
    init {
        updateSize()
    }

    override fun draw(canvas: Canvas): Boolean {
        if (blurring) {
            return false
        }
        if (destroyed) {
            return true
        }
        if (dirty || bitmap == null) {
            capture()
        }
        bitmap?.let {
            canvas.save()
            // Scales the bitmap back to the view's size, e.g. a 400x800 view over a 50x100 bitmap
            // gives a factor of 8 on each axis.
            canvas.scale(blurView.width.toFloat() / it.width, blurView.height.toFloat() / it.height)
            canvas.drawBitmap(it, 0f, 0f, paint)
            canvas.restore()
        }
        canvas.drawColor(overlayColor)
        return true
    }

    /**
     * The canvas is scaled down, then shifted by the root's offset from the blur view, so the part
     * of the root under the blur view lands at the bitmap's origin. With the root at y 0 and the
     * blur view at y 200, the root is drawn 200 pixels up before the 1/8 scale.
     */
    private fun capture() {
        val target = bitmap ?: return
        val targetCanvas = bitmapCanvas ?: return
        blurView.getLocationOnScreen(blurViewLocation)
        rootView.getLocationOnScreen(rootLocation)
        val scaleX = target.width.toFloat() / blurView.width
        val scaleY = target.height.toFloat() / blurView.height
        targetCanvas.save()
        targetCanvas.scale(scaleX, scaleY)
        targetCanvas.translate(
            (rootLocation[0] - blurViewLocation[0]).toFloat(),
            (rootLocation[1] - blurViewLocation[1]).toFloat()
        )
        // Clears to transparent so pixels from the previous capture don't remain where the root
        // draws nothing.
        target.eraseColor(0)
        background?.let {
            it.setBounds(0, 0, rootView.width, rootView.height)
            it.draw(targetCanvas)
        }
        blurring = true
        try {
            rootView.draw(targetCanvas)
        } finally {
            blurring = false
            targetCanvas.restore()
        }
        // With no transform set the capture is only downscaled; the radius is in pixels of the
        // small bitmap.
        transform?.blur(target, radius)
        dirty = false
    }

    override fun setBlurAttached(attached: Boolean) {
        this.attached = attached
        selfInvalidated = false
        // Removing first means repeated calls never register the listener twice.
        rootView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        if (attached && autoUpdate) {
            rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        }
    }

    override fun updateSize() {
        val width = blurView.width
        val height = blurView.height
        if (width <= 0 || height <= 0) {
            bitmap = null
            bitmapCanvas = null
            return
        }
        // A 1080x300 view gives a 135x37 bitmap (300 / 8 = 37.5, truncated); max keeps sides under
        // 8 pixels at 1.
        val scaledWidth = Math.max(1, (width / SCALE_FACTOR).toInt())
        val scaledHeight = Math.max(1, (height / SCALE_FACTOR).toInt())
        bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888).also {
            bitmapCanvas = Canvas(it)
        }
        dirty = true
    }

    override fun destroy() {
        // Once destroyed, draw returns true before drawing the blur or overlay, so the view paints
        // like a plain FrameLayout.
        destroyed = true
        setBlurAttached(false)
        bitmap?.recycle()
        bitmap = null
        bitmapCanvas = null
    }

    override fun setBackground(background: Drawable?): BlurViewFacade {
        this.background = background
        dirty = true
        return this
    }

    override fun setTransform(transform: BlurTransform): BlurViewFacade {
        this.transform = transform
        dirty = true
        return this
    }

    override fun setRadius(radius: Float): BlurViewFacade {
        this.radius = radius
        dirty = true
        return this
    }

    override fun setAutoUpdate(enabled: Boolean): BlurViewFacade {
        autoUpdate = enabled
        // isAttachedToWindow covers a controller installed after the view was attached, whose
        // setBlurAttached(true) was never called.
        setBlurAttached(attached || blurView.isAttachedToWindow)
        return this
    }

    companion object {
        /** The capture is this many times smaller than the blur view on each side. */
        private const val SCALE_FACTOR = 8f
    }
}
