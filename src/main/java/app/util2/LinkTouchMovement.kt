/*
 * Touch handler for TextViews that turns a press and release on a ClickableSpan into a click.
 * ClickableLinkSpan is dispatched through notifyTouch and any other span through onClick.
 * lastClickTime is object-wide state set on ACTION_DOWN and checked on ACTION_UP, so a release
 * counts only within 500 ms of the latest press on any widget that uses this object.
 */
package app.util2

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object LinkTouchMovement : LinkMovementMethod() {

    /** The object itself, for callers that reach it as `LinkTouchMovement.instance`. */
    @JvmField
    val instance: LinkTouchMovement = this

    var lastClickTime: Long = 0

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.actionMasked

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // The event's view coordinates are turned into layout coordinates by removing padding
            // and adding scroll, so getOffsetForHorizontal finds the character under the finger.
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // Only spans covering that exact offset are found, and only the first one is acted on.
            val link = buffer.getSpans(off, off, ClickableSpan::class.java)

            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    // 按下与抬起间隔小于 500ms 时视为点击
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        link[0].takeIf { it is ClickableLinkSpan }?.run {
                            (this as ClickableLinkSpan).notifyTouch(widget, event)
                        } ?: run {
                            link[0].onClick(widget)
                        }
                    }
                } else {
                    lastClickTime = System.currentTimeMillis()
                }
                return true
            } else {
                /**
                 * 如果不存在可点击的LinkSpan，就直接取消所有选中的状态
                 */
                Selection.removeSelection(buffer)
            }

        }

        // Every event returns true, including moves and touches away from links, so
        // LinkMovementMethod's own touch handling is not run here.
        return true
    }

    override fun canSelectArbitrarily(): Boolean {
        return false
    }
}
