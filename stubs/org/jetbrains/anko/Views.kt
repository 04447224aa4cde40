// Stand-in for Anko 0.10 (org.jetbrains.anko): replaces ankoView, the view builders (textView, verticalLayout, linearLayout, frameLayout, imageView, imageButton, progressBar, view) and _LinearLayout/_FrameLayout with lparams.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

/** Creates a view with [factory] (in a themed context when [theme] != 0), runs [init], then adds it to this manager. */
inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = factory(ctx)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    /**
     * This lparams needs an init block, unlike Anko, which also has an overload that takes only
     * width and height.
     */
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: LinearLayout.LayoutParams.() -> Unit): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        this.layoutParams = params
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    /**
     * This lparams takes no init block, so margins and gravity can't be set through it, as Anko's
     * frame layout lparams allows.
     */
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
        this.layoutParams = FrameLayout.LayoutParams(width, height)
        return this
    }
}

inline fun ViewManager.view(init: View.() -> Unit): View =
        ankoView({ View(it) }, 0, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
        ankoView({ TextView(it) }, 0, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView =
        ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton =
        ankoView({ ImageButton(it) }, 0, init)

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit): ProgressBar =
        ankoView({ ProgressBar(it) }, 0, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
        ankoView({ _FrameLayout(it) }, 0, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)
