package co.com.cybetix.view.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import cn.com.cybetix.pick.widget.camera.RingButtonView

/**
 * Record button: a white ring around a red disc; while recording (status 1) the disc turns into a
 * smaller rounded square.
 */
class TakeVideoButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RingButtonView(context, attrs, defStyleAttr, 0.07f) {

    private var status = 0

    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF3B30")
        style = Paint.Style.FILL
    }
    private val rect = RectF()

    /** 1 shows the recording look, any other value the idle look. */
    fun setStatus(status: Int) {
        if (this.status != status) {
            this.status = status
            invalidate()
        }
    }

    override fun drawCentre(canvas: Canvas, cx: Float, cy: Float, size: Float) {
        if (status == 1) {
            val half = size * 0.18f
            rect.set(cx - half, cy - half, cx + half, cy + half)
            canvas.drawRoundRect(rect, half * 0.3f, half * 0.3f, centerPaint)
        } else {
            canvas.drawCircle(cx, cy, size * 0.38f, centerPaint)
        }
    }
}
