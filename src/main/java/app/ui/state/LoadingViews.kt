package app.ui.state

import android.graphics.PorterDuff
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import cn.com.cybetix.pick.R
import n.c.a.f_2

/**
 * Builds an indeterminate, centered progress bar tinted with progress_color, for showLoading to
 * add to the root.
 */
fun StateLayout.createLoadingProgress(): ProgressBar {
    val ui = f_2.a.a(f_2.H, getContext(), false, 2, null)
    val progressBar = n.c.a.b.f_3.c().invoke(n.c.a.r.a.a.a(n.c.a.r.a.a.a(ui), 0))
    progressBar.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
    }
    progressBar.isIndeterminate = true
    // SRC_IN replaces the drawable's colors with the tint and keeps its alpha.
    progressBar.indeterminateTintMode = PorterDuff.Mode.SRC_IN
    progressBar.indeterminateTintList = ContextCompat.getColorStateList(progressBar.context, R.color.progress_color)
    n.c.a.r.a.a.a(ui, progressBar)
    return progressBar
}
