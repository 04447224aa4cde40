package cn.com.cybetix.pick.widget.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import app.shape.listener.ShapeListener

/**
 * Round shutter button: a white ring around a white disc that shrinks while pressed. A tap is
 * reported to [captureLisenter] as onCancel; the button then stays pressed until [resetState].
 */
class CaptureButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RingButtonView(context, attrs, defStyleAttr, 0.06f) {

    var captureLisenter: ShapeListener? = null

    private var pressedDown = false
    private var captured = false

    private val discPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    override fun drawCentre(canvas: Canvas, cx: Float, cy: Float, size: Float) {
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
