package app.ui.state

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.util.DimenUtils
import cn.com.cybetix.pick.R
import n.c.a.f_2
import n.c.a.o_2
import n.c.a.q_2

/**
 * Back button that fills its parent with the icon at the start edge, vertically centered.
 */
fun TitleBarComponent.createBackButton(init: ImageButton.() -> Unit): ImageButton {
    val ui = f_2.a.a(f_2.H, ctx, false, 2, null)
    val button = n.c.a.b.f_3.a().invoke(n.c.a.r.a.a.a(n.c.a.r.a.a.a(ui), 0))
    button.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }
    // Only the right side is padded, widening the touch area past the icon.
    button.setPadding(0, 0, o_2.a(button.context, 24), 0)
    q_2.a(button, R.drawable.ic_back)
    button.background = null
    n.c.a.r.a.a.a(ui, button)
    // init runs after every default is set, so the caller's settings override them.
    button.init()
    return button
}

fun TitleBarComponent.createTitleImage(@DrawableRes imageResId: Int): ImageView {
    val ui = f_2.a.a(f_2.H, ctx, false, 2, null)
    val imageView = n.c.a.b.f_3.b().invoke(n.c.a.r.a.a.a(n.c.a.r.a.a.a(ui), 0))
    // The same padding goes on all four sides, around the image.
    val padding = DimenUtils.dp2px(11)
    imageView.setPadding(padding, padding, padding, padding)
    q_2.a(imageView, imageResId)
    imageView.background = null
    n.c.a.r.a.a.a(ui, imageView)
    return imageView
}
