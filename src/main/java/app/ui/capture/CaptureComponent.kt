/*
 * Builds a capture control bar: a caption above a row holding a photo icon, a central capture
 * button and a video icon. Its views are created when the component is constructed, and toView
 * arranges them and connects the icon taps to the nullable onPhotoClick and onVideoClick
 * callbacks. setCaptureState hides or shows the caption and both side icons, then passes the state
 * on to the central button. The private applyLayoutParams helper gives each view typed layout
 * params before it is added to its parent.
 */
package app.ui.capture

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.display.OverlayView2
import app.util.addUIIf
import app.util.addUIs
import app.util2.ScreenUtils.dp
import cn.com.cybetix.pick.R
import co.com.cybetix.view.component.TakeVideoButtonView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class CaptureComponent : OverlayView2() {

    var onPhotoClick: (() -> Unit)? = null
    var onVideoClick: (() -> Unit)? = null

    private val captionView = buildView {
        textView {
            applyLayoutParams<LinearLayout.LayoutParams>(wrapContent, wrapContent) { gravity = Gravity.CENTER_HORIZONTAL; bottomMargin = dp(5) }
            textSize = 13f
            textColor = Color.WHITE
            text = "点击拍照"
        }
    }

    val photoIconView = buildView {
        imageView {
            applyLayoutParams<FrameLayout.LayoutParams>(dp(32), dp(32)) { gravity = Gravity.CENTER }
            setImageResource(R.drawable.capture_icon_photo)
        }
    }

    private val photoButtonContainer = buildView {
        frameLayout {
            // Zero width with weight 1 makes this container and the video one split the row's
            // leftover width equally, so in a 360dp row beside the 67dp button each gets 146.5dp.
            applyLayoutParams<LinearLayout.LayoutParams>(dp(0), wrapContent) { gravity = Gravity.CENTER; weight = 1f }
            addUIIf(photoIconView)
        }
    }

    /**
     * Lazy, so the button is made only when first read, and context must be non-null at that
     * point, which is toView's first line.
     */
    private val takePhotoBtn by lazy { TakeVideoButtonView(context!!) }

    val videoIconView = buildView {
        imageView {
            applyLayoutParams<FrameLayout.LayoutParams>(dp(32), dp(32)) { gravity = Gravity.CENTER }
            setImageResource(R.drawable.capture_icon_video)
        }
    }

    private val videoButtonContainer = buildView {
        frameLayout {
            applyLayoutParams<LinearLayout.LayoutParams>(dp(0), wrapContent) { gravity = Gravity.CENTER; weight = 1f }
            addUIIf(videoIconView)
        }
    }

    override fun toView(ui: AnkoContext<Context>): View {
        // Params are set before the button is added to the row, so the row gives it a centered
        // 67dp square.
        takePhotoBtn.applyLayoutParams<LinearLayout.LayoutParams>(dp(67), dp(67)) { gravity = Gravity.CENTER }
        ui.verticalLayout {
            applyLayoutParams<LinearLayout.LayoutParams>(matchParent, wrapContent)
            addUIIf(captionView)
            linearLayout {
                applyLayoutParams<LinearLayout.LayoutParams>(matchParent, dp(67))
                addUIs(photoButtonContainer, takePhotoBtn, videoButtonContainer)
            }
        }
        // Listeners go on the icons, not their containers, so only the 32dp icon area responds to
        // taps.
        photoIconView?.onClick { onPhotoClick?.invoke() }
        videoIconView?.onClick { onVideoClick?.invoke() }
        return ui.view
    }

    fun setCaptureState(state: Int) {
        // State 1 uses INVISIBLE rather than GONE, so the hidden views keep their space and the
        // central button does not move; any other value shows them.
        if (state == 1) {
            captionView?.visibility = View.INVISIBLE
            photoButtonContainer?.visibility = View.INVISIBLE
            videoButtonContainer?.visibility = View.INVISIBLE
        } else {
            captionView?.visibility = View.VISIBLE
            photoButtonContainer?.visibility = View.VISIBLE
            videoButtonContainer?.visibility = View.VISIBLE
        }

        // The button receives every state, whichever branch ran above.
        takePhotoBtn.setStatus(state)
    }

    // Creates layout params of type T for this view, sets them and applies init when they are of type T.
    private inline fun <reified T : ViewGroup.MarginLayoutParams> View?.applyLayoutParams(
        width: Int,
        height: Int,
        noinline init: (T.() -> Unit)? = null
    ): T? {
        // Stays null when the receiver is null or T is unsupported, in which case init is skipped
        // and null is returned.
        var params: T? = null
        if (this != null) {
            val type = T::class
            // Only LinearLayout, FrameLayout and RelativeLayout params are built, and for any
            // other T the view's existing layoutParams are left unchanged.
            val created: ViewGroup.MarginLayoutParams? = when (type) {
                LinearLayout.LayoutParams::class -> LinearLayout.LayoutParams(width, height)
                FrameLayout.LayoutParams::class -> FrameLayout.LayoutParams(width, height)
                RelativeLayout.LayoutParams::class -> RelativeLayout.LayoutParams(width, height)
                else -> {
                    Log.d("soda", "params type not support now, add new types in EZUI if need")
                    null
                }
            }
            if (created != null) {
                this.layoutParams = created
                // The cast matches because created was built from the same class that T names.
                params = created as? T
            }
        }
        if (init != null && params != null) {
            init(params)
        }
        return params
    }

}
