/*
 * Builds title bar views from TitleBarComponent's ctx0: a back button that fills its frame with
 * the icon at the start, vertically centered, and a title image padded on every side.
 */
package app.ui.state

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.util2.ScreenUtils as DimenUtils
import cn.com.cybetix.pick.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView

fun TitleBarComponent.createBackButton(init: ImageButton.() -> Unit): ImageButton {
    val ui = AnkoContext.create(ctx0)
    val button = ui.imageButton {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        // Only the right side is padded, by 24dp converted to pixels with dip.
        setPadding(0, 0, context.dip(24), 0)
        imageResource = R.drawable.ic_back
        // A null background removes the default button background and its pressed state.
        background = null
    }
    // The caller's init runs after these defaults, so it can override any of them.
    button.init()
    return button
}

fun TitleBarComponent.createTitleImage(@DrawableRes imageResId: Int): ImageView {
    val ui = AnkoContext.create(ctx0)
    val imageView = ui.imageView {
        // 11dp is converted to pixels and applied on all four sides.
        val padding = DimenUtils.dp2px(11)
        setPadding(padding, padding, padding, padding)
        imageResource = imageResId
        background = null
    }
    return imageView
}
