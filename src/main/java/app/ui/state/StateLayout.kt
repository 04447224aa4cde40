package app.ui.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.verticalLayout

/**
 * Layout that can display different UI states based on the data
 * currently displayed
 */
class StateLayout : AnkoComponent<Context> {

    /**
     * Set only in createView(). Until then getContext throws IllegalStateException.
     */
    private var context: Context? = null

    /**
     * Gets the current [Context] of the [StateLayout]
     *
     * @return Current [Context]
     * @throws IllegalStateException If [StateLayout.context] has not been previously set
     */
    fun getContext(): Context {
        val ctx = context
        return if (ctx != null) {
            ctx
        } else {
            throw IllegalStateException("SDLayout was not set previously")
        }
    }

    /**
     * Parent for the state views. With a content builder this is a frame added after the content
     * view, not the outer layout.
     */
    private lateinit var root: ViewGroup

    private var contentBuilder: ViewBuilder? = null

    private var emptyBuilder: ViewBuilder? = null
    private var emptyView: View? = null



    private var errorBuilder: ViewBuilder? = null
    private var errorView: View? = null

    private var loadingBuilder: ViewBuilder? = null
    private var loadingView: View? = null

    private var customView: View? = null
    private var customInit: (Context.() -> Unit)? = null

    private var styleId: Int = 0

    private var layoutRes: Int? = null

    /**
     * Defines the view which should be shown if an error occurs
     *
     * @param viewBuilder [ViewBuilder] that creates the UI
     * to show in case an error occurs
     */
    fun setErrorBuilder(viewBuilder: ViewBuilder) {
        errorBuilder = viewBuilder
    }

    /**
     * Defines the view which should be shown if there is no data to display
     *
     * @param viewBuilder [ViewBuilder] that creates the UI
     * to show if there is no data to display
     */
    fun setEmptyBuilder(viewBuilder: ViewBuilder) {
        emptyBuilder = viewBuilder
    }

    /**
     * Defines a custom view to be shown instead of the content layout
     * if required
     *
     * @param layoutRer Layout resource to display instead of the content
     * layout
     * @param initBuilder Method used to initialize UI elements inside the view
     */
    fun setCustomLayout(@LayoutRes layoutRer: Int, initBuilder: (Context.() -> Unit)?) {
        layoutRes = layoutRer
        customInit = initBuilder
    }

    /**
     * Defines the main content layout which should be shown
     * depending on the current state
     *
     * @param viewBuilder [ViewBuilder] that creates the main content UI
     */
    fun setContentBuilder(viewBuilder: ViewBuilder) {
        contentBuilder = viewBuilder
    }

    /**
     * Displays [StateLayout.errorView] on the layout if it exists, creating
     * it in case it has not been already created
     */
    fun showError() {
        // Each show method hides the other state views but never touches the content view.
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        customView?.visibility = View.GONE

        // The error view is built and added once, then only its visibility changes. Without an
        // error builder nothing is shown, but the other state views are still hidden.
        val view = errorView ?: errorBuilder?.invoke(getContext())
                ?.also { root.addView(it) }
        errorView = view

        view?.visibility = View.VISIBLE
    }

    /**
     * Displays [StateLayout.loadingView] on the layout if it exists, creating
     * it in case it has not been already created. If the [loadingBuilder] is
     * not set, a [ProgressBar] will be used
     */
    fun showLoading() {
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        customView?.visibility = View.GONE

        // Falls back to createLoadingProgress when no loading builder is set, so a loading view
        // always exists.
        val view = loadingView ?: (if (loadingBuilder == null) {
            createLoadingProgress()
        } else {
            loadingBuilder?.invoke(getContext())
        })?.also {
            root.addView(it)
        }

        loadingView = view

        view?.visibility = View.VISIBLE
    }

    /**
     * Displays [StateLayout.emptyView] on the layout if it exists, creating
     * it in case it has not been already created
     */
    fun showEmpty() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        customView?.visibility = View.GONE

        val view = emptyView ?: emptyBuilder?.invoke(getContext())
                ?.also { root.addView(it) }

        emptyView = view

        view?.visibility = View.VISIBLE
    }

    /**
     * Displays [StateLayout.customView] on the layout if it exists, creating
     * it in case it has not been already created
     */
    fun showCustom() {
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE

        // The custom view is inflated only once. Without a layout resource it stays null and
        // nothing is shown.
        if (customView == null) {
            customView = layoutRes?.let { res ->
                val ui = AnkoContext.create(getContext())
                val inflater = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ui), 0)
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // With a null parent, the layout's own root layout params are dropped, and addView
                // on root supplies default ones.
                val view: View = inflater.inflate(res, null)
                AnkoInternals.addView(ui, view)
                view
            }
            customView?.let { view ->
                root.addView(view)
                // customInit runs once, after the view is attached, using the view's context.
                customInit?.let {
                    val ctx = view.context
                    it.invoke(ctx)
                }
            }
        }

        customView?.visibility = View.VISIBLE
    }

    /**
     * Creates the state views and layouts
     *
     * @param ui UI context holding the current [Context] required
     * to create views for the application
     */
    override fun createView(ui: AnkoContext<Context>): ViewGroup {
        // Must run before any show method: getContext needs this context, and root is lateinit and
        // assigned below.
        context = ui.ctx
        var view: ViewGroup

        // Without a content builder, the single frame is both the returned view and the root for
        // state views.
        if (contentBuilder == null) {
            val frame = ui.frameLayout {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                backgroundColor = styleId
            }
            view = frame
            root = view
        } else {
            val layout = ui.verticalLayout {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                backgroundColor = styleId
                // The content view is added before the state frame, so it comes first in the layout.
                contentBuilder?.invoke(ui.ctx)?.let { addView(it) }

                val frame = frameLayout {
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                root = frame
            }

            view = layout
        }
        return view
    }
}

/**
 * Defines a lambda that builds a view using a [Context] as receiver
 */
typealias ViewBuilder = (Context.() -> View)
