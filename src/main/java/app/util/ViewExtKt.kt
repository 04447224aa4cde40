/*
 * Extension helpers that add children to view groups, set text sizes, resolve theme colors, parse
 * hex color strings and resize views. Adding goes through AnkoInternals.addView, and addUIIf and
 * addUIs are layered on addUI.
 */
package app.util

import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.display.ScreenMetrics
import org.jetbrains.anko.internals.AnkoInternals

fun <T : View> ViewGroup.addUI(child: T, function: (T.() -> Unit)? = null): T {
    AnkoInternals.addView(this, child)
    function?.invoke(child)
    return child
}

/**
 * Adds and returns the view only when condition holds and the view is non-null; otherwise nothing
 * is added and null is returned.
 */
fun <T : View> ViewGroup.addUIIf(view: T?, condition: Boolean = true, function: (T.() -> Unit)? = null): T? {
    if (condition) {
        view?.let {
            addUI(it, function)
            return it
        }
    }
    return null
}

fun ViewGroup.addUIs(vararg children: View?): Array<out View?> {
    for (child in children) {
        addUIIf(child)
    }
    // Returns the argument array unchanged, nulls included, even though null entries were skipped.
    return children
}

fun TextView.setTextSizeDp(dp: Float) {
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp)
}

fun TextView.setTextSizePx(sizePx: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
}

fun resolveColor(attr: Int): Int {
    val value = TypedValue()
    // Yields 0 when ScreenMetrics.ctx is null or the attribute cannot be resolved.
    return if (ScreenMetrics.ctx?.theme?.resolveAttribute(attr, value, true) == true) value.data else 0
}


fun String.parseColor(): Int {
    var color = 0x0L
    try {
        var index = 0;
        var str = this
        if (str[index++] == '#') {
            str = str.substring(index)
        }
        // A string without a leading '#' is parsed whole. Empty or non-hex input throws before
        // color is assigned, so the result stays 0.
        color = java.lang.Long.parseLong(str, 16);
        // Short forms repeat each hex digit; forms without alpha get an opaque alpha
        when (str.length) {
            1 -> color = color or (color shl 4) or (color shl 8) or (color shl 12) or (color shl 16) or (color shl 20) or 0xff000000L
            2 -> color = color or (color shl 8) or (color shl 16) or 0xff000000L
            3, 4 -> {
                var n = ((color and 0xf00) shl 8)
                n = n or ((color and 0xf0) shl 4)
                n = n or (color and 0xf)
                // Each digit is duplicated into a full byte: "fff" gives n = 0xffffff and a result
                // of 0xffffffff. For "8f00" the first digit is alpha, giving 0x88ff0000.
                n = n or (n shl 4)
                color = if (str.length == 3) {
                    -0x1000000L or n
                } else {
                    n or ((color and 0xf000) shl 12) or ((color and 0xf000) shl 16)
                }
            }
            6 -> color = -0x1000000L or color
            8 -> {
            }
            else -> {
                Log.e("error", "color string invalid!!!")
                color = 0L
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return color.toInt()
}


fun View.updateSize(width: Int, height: Int) {
    // layoutParams must already be set, because both dimensions are written into it before layout
    // is requested.
    val lp = layoutParams
    lp.width = width
    lp.height = height
    requestLayout()
}
