/*
 * Provides screen size, dp-to-pixel conversion and two-color gradient drawables from a companion
 * object. Width and height come from one DisplayMetrics filled lazily from the default display,
 * and they stay zero if no WindowManager is found. Conversions use the application context and
 * return null when the value or the context is null.
 */
package app.display

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.view.WindowManager
import app.update.AppContext
import app.util.AppHolder
import app.util.AttrUtils
import org.jetbrains.anko.dip

class ScreenMetrics {

    companion object {

        /**
         * Falls back to 0 when no context is available for the conversion.
         */
        private val dp16: Int by lazy { 16f.dpToPx() ?: 0 }

        val ctx: Context? by lazy { AppContext.getContext() }

        private val _displayMetrics: DisplayMetrics by lazy {
            DisplayMetrics().also { metrics ->
                // Fills the metrics from the default display when a WindowManager is available
                val block: WindowManager.() -> Unit = { defaultDisplay.getMetrics(metrics) }
                val windowManager = AppHolder.context?.getSystemService(AppHolder.systemServices.getValue(WindowManager::class.java)) as? WindowManager
                windowManager?.block()
            }
        }

        val screenWidth: Int by lazy { _displayMetrics.widthPixels }

        val screenHeight: Int by lazy { _displayMetrics.heightPixels }

        fun Int?.dpToPx(): Int? = this?.let { ctx?.dip(it) }

        fun Float?.dpToPx(): Int? = this?.let { ctx?.dip(it) }

        /**
         * The start color is first in the color array, so with the default TOP_BOTTOM orientation
         * it appears at the top.
         */
        fun createGradient(start: String,
                           end: String,
                           orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM): Drawable {
            val colorStart = AttrUtils.parseColor(start)
            val colorEnd = AttrUtils.parseColor(end)
            return GradientDrawable(orientation, intArrayOf(colorStart, colorEnd))
        }
    }
}
