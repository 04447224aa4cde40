/*
 * Builds StateLayout's default loading indicator, an indeterminate ProgressBar centered in its
 * frame with wrap-content size. It uses StateLayout.getContext, which throws IllegalStateException
 * until createView has run.
 */
package app.ui.state

import android.graphics.PorterDuff
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import cn.com.cybetix.pick.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.progressBar

fun StateLayout.createLoadingProgress(): ProgressBar {
    val ui = AnkoContext.create(getContext())
    val progressBar = ui.progressBar {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        isIndeterminate = true
        // SRC_IN replaces the drawable's colors with the tint while keeping its alpha.
        indeterminateTintMode = PorterDuff.Mode.SRC_IN
        indeterminateTintList = ContextCompat.getColorStateList(context, R.color.progress_color)
    }
    return progressBar
}
