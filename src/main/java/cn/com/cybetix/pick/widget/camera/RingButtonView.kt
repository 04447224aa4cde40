/*
 * Draws a round button inside the view's padding: a white stroked ring, then whatever the subclass
 * paints in drawCentre, sized from the largest square that fits the padded area.
 */
package cn.com.cybetix.pick.widget.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A round button: a white ring of [ringPart] of its size inside the padding; subclasses draw the centre. */
abstract class RingButtonView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val ringPart: Float
) : View(context, attrs, defStyleAttr) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The smaller padded side sets the size, so the button stays round in a non-square view;
        // nothing is drawn when padding leaves no room.
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) {
            return
        }
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val ringWidth = size * ringPart
        ringPaint.strokeWidth = ringWidth
        // The stroke is centred on the radius size/2 minus half its width, so its outer edge just
        // touches the square. For example, size 200 with ringPart 0.06 gives a 12-pixel ring at
        // radius 94.
        canvas.drawCircle(cx, cy, size / 2f - ringWidth / 2f, ringPaint)
        drawCentre(canvas, cx, cy, size.toFloat())
    }

    protected abstract fun drawCentre(canvas: Canvas, cx: Float, cy: Float, size: Float)
}
