package co.com.cybetix.view.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Record button: a white ring around a red disc; while recording (status 1) the disc turns into a
 * smaller rounded square.
 */
class TakeVideoButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var status = 0

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
    }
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) {
            return
        }
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val ringWidth = size * 0.07f
        ringPaint.strokeWidth = ringWidth
        canvas.drawCircle(cx, cy, size / 2f - ringWidth / 2f, ringPaint)
        if (status == 1) {
            val half = size * 0.18f
            rect.set(cx - half, cy - half, cx + half, cy + half)
            canvas.drawRoundRect(rect, half * 0.3f, half * 0.3f, centerPaint)
        } else {
            canvas.drawCircle(cx, cy, size * 0.38f, centerPaint)
        }
    }
}
