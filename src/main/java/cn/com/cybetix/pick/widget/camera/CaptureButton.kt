package cn.com.cybetix.pick.widget.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.shape.listener.ShapeListener

/**
 * Round shutter button: a white ring around a white disc that shrinks while pressed. A tap is
 * reported to [captureLisenter] as onCancel; the button then stays pressed until [resetState].
 */
class CaptureButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var captureLisenter: ShapeListener? = null

    private var pressedDown = false
    private var captured = false

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
    }
    private val discPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) {
            return
        }
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val ringWidth = size * 0.06f
        ringPaint.strokeWidth = ringWidth
        canvas.drawCircle(cx, cy, size / 2f - ringWidth / 2f, ringPaint)
        val discRadius = if (pressedDown || captured) size * 0.32f else size * 0.4f
        canvas.drawCircle(cx, cy, discRadius, discPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || captured) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedDown = true
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                pressedDown = false
                captured = true
                invalidate()
                captureLisenter?.onCancel()
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                pressedDown = false
                invalidate()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /** Back to the idle look, ready for the next tap. */
    fun resetState() {
        pressedDown = false
        captured = false
        invalidate()
    }
}
