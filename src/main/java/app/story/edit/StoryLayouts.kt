/*
 * Adds views to a story container, building them with Anko from the application context rather
 * than from the container's own context. Both methods do nothing when AppContext has no context,
 * and addImageView then returns null.
 */
package app.story.edit

import android.widget.ImageView
import android.widget.RelativeLayout
import app.display.ScreenMetrics
import app.update.AppContext
import app.util.resolveColor
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.view

object StoryLayouts {

    fun addOverlayView(container: RelativeLayout) {
        val ctx = AppContext.getContext() ?: return
        val ctxWrapper = AnkoContextImpl(ctx, ctx, false)
        val overlay = ctxWrapper.view {
            // The overlay's height is whatever resolveColor(270) returns, and the overlay is
            // pinned to the container's bottom edge.
            val params = RelativeLayout.LayoutParams(matchParent, resolveColor(270))
            layoutParams = params
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            backgroundDrawable = ScreenMetrics.createGradient("00000000", "98000000")
        }
        container.addView(overlay)
    }

    fun addImageView(container: RelativeLayout): ImageView? = AppContext.getContext()?.let { ctx ->
        val ctxWrapper = AnkoContextImpl(ctx, ctx, false)
        val image = ctxWrapper.imageView {
            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
            // Being clickable, the full-size image consumes touches instead of passing them to
            // views beneath it.
            isClickable = true
        }
        container.addView(image)
        image
    }

}
