// Stand-in for Anko 0.10 (org.jetbrains.anko): replaces AnkoComponent, AnkoContext (+ create) and AnkoContextImpl.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/** Something that builds its view inside the given [AnkoContext]. */
interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** A [ViewManager] with no parent view: it holds the root view built in it. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context

    /** The view added last; throws when no view has been added yet. */
    val view: View

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException("AnkoContext has no parent layout")
    }

    override fun removeView(view: View?) {
        throw UnsupportedOperationException("AnkoContext has no parent layout")
    }

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
                AnkoContextImpl(ctx, ctx, setContentView)
    }
}

open class AnkoContextImpl<T>(
        override val ctx: Context,
        val owner: T,
        private val setContentView: Boolean
) : AnkoContext<T> {

    private var rootView: View? = null

    override val view: View
        get() = rootView ?: throw IllegalStateException("No view has been added to this AnkoContext")

    // Several callers add a second root (e.g. a swipe-back wrapper after the state layout); the
    // newest one becomes the view.
    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (params != null) view.layoutParams = params
        rootView = view
        if (setContentView) {
            findActivity(ctx).setContentView(view)
        }
    }

    private fun findActivity(context: Context): Activity {
        var c: Context = context
        while (c !is Activity) {
            c = (c as? ContextWrapper)?.baseContext
                    ?: throw IllegalStateException("Context is not an Activity, cannot set the content view")
        }
        return c
    }
}
