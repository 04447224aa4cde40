/*
 * Builds a 44dp-high title bar with Anko from up to three optional view builders for its left,
 * right and centre slots. The setters must run before createView, which stores the context,
 * creates the root FrameLayout and then calls each builder with that context. A builder that
 * returns null leaves its slot empty. Left and right views are 76dp wide, while the centre view
 * fills the bar with 80dp margins on both sides, so it sits between them.
 */
package app.ui.state

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class TitleBarComponent: AnkoComponent<Context> {

    private var ctx: Context? = null

    /**
     * Throws until createView has stored the context, so it is only usable once createView has
     * run.
     */
    val ctx0: Context
        get() = ctx ?: throw IllegalStateException("TitleBarView was not set previously")

    private var leftViewBuilder: ((Context) -> View?)? = null

    fun setRightViewBuilder(viewBuilder: ((Context) -> View?)) {
        rightViewBuilder = viewBuilder
    }

    fun setCenterViewBuilder(viewBuilder: ((Context) -> View?)) {
        centerViewBuilder = viewBuilder
    }

    fun setLeftViewBuilder(viewBuilder: ((Context) -> View?)) {
        leftViewBuilder = viewBuilder
    }

    private var style: Int = 0

    private var centerViewBuilder: ((Context) -> View?)? = null

    private var rightViewBuilder: ((Context) -> View?)? = null

    private lateinit var root: FrameLayout

    /**
     * Builders set after this call do not affect the returned view.
     */
    override fun createView(ui: AnkoContext<Context>) : View {
        ctx = ui.ctx

        root = ui.frameLayout {

            lparams (width = matchParent, height = dip(44))

            backgroundColor = style
        }

        leftViewBuilder?.let {
            val leftView = it.invoke(this@TitleBarComponent.ctx0)
            if (leftView != null) {
                leftView.layoutParams = FrameLayout.LayoutParams(leftView.dip(76), matchParent).apply {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                root.addView(leftView)
            }
        }

        rightViewBuilder?.let {
            val rightView = it.invoke(this@TitleBarComponent.ctx0)
            if (rightView != null) {
                rightView.layoutParams = FrameLayout.LayoutParams(rightView.dip(76), matchParent).apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
                root.addView(rightView)
            }
        }

        // The centre view is added last, so the FrameLayout draws it above the side views. Its
        // 80dp margins exceed their 76dp width, which leaves a 4dp gap on each side.
        centerViewBuilder?.let {
            val centerView = it.invoke(this@TitleBarComponent.ctx0)
            if (centerView != null) {
                centerView.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                    gravity = Gravity.CENTER
                    marginStart = centerView.dip(80)
                    marginEnd = centerView.dip(80)
                }
                root.addView(centerView)
            }
        }

        return ui.view
    }

}
