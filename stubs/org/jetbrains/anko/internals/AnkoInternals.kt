// Stand-in for Anko 0.10: replaces org.jetbrains.anko.internals.AnkoInternals (addView, getContext, wrapContextIfNeeded).
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

object AnkoInternals {

    fun addView(manager: ViewManager, view: View) {
        // Any other manager raises IllegalArgumentException in this stub, where Anko throws its
        // AnkoException.
        when (manager) {
            is ViewGroup -> manager.addView(view)
            is AnkoContext<*> -> manager.addView(view, null)
            else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
        }
    }

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
    }

    /** Theme 0 keeps the context as it is; any other theme wraps it. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
            if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)
}
