package cn.com.cybetix.pick.widget.blurview

import android.graphics.Canvas

/**
 * Blurs nothing: the view draws as a plain view.
 */
class NoopBlurController : BlurController {
    override fun draw(canvas: Canvas): Boolean = true

    override fun setBlurAttached(attached: Boolean) {
    }

    override fun updateSize() {
    }

    override fun destroy() {
    }
}
