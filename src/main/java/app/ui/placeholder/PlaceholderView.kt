package app.ui.placeholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import app.util.addUI
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

/**
 * used to load content dynamicly
 */
class PlaceholderView(context: Context?): StateView(context) {

    /**
     * Left, top, right, bottom. Change these before toView runs, since they are read only there.
     */
    val padding = intArrayOf(0, 0, 0, 0)

    override fun toView(ui: AnkoContext<out Context>): View {
        return super.toView(ui).also {
            with(padding) {
                it.setPadding(get(0), get(1), get(2), get(3))
            }
        }
    }

    /**
     * Inflates only once: when no content view exists and the id is not -1. The view is added to
     * rootLayout, then hidden. A null rootLayout leaves the content view null.
     */
    fun inflateLayout(@LayoutRes layout: Int) {
        layoutId = layout

        // -1: no layout id set
        if(contentView == null && layoutId != -1) {
            val view = rootLayout?.let {
                val inflater = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(it), 0)
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                inflater.inflate(layoutId, it, false).also {inflatedView ->
                    AnkoInternals.addView(it, inflatedView)
                }
            }

            contentView = view
            hidePlaceholder()
        }
    }

    override fun showLoading() {
        super.showLoading()
        contentView?.let {
            if(it.isShown) it.visibility = View.GONE
        }
    }

    override fun showError() {
        super.showError()
        hidePlaceholder()
    }

    override fun showEmpty() {
        super.showEmpty()
        hidePlaceholder()
    }

    fun hidePlaceholder() {
        contentView?.let {
            // isShown is false under a hidden parent, so the visibility check also catches a
            // VISIBLE view inside one.
            if(it.isShown || it.visibility == View.VISIBLE) it.visibility = View.GONE
        }
    }

    /**
     * Only the first content view is kept; later calls do nothing, even with a different view.
     */
    fun attachDataView(dataView: View) {
        contentView ?: run {
            contentView = dataView
            rootLayout?.let {
                // The data view fills the placeholder, whatever sizing it had in its old parent.
                it.addUI(dataView) { layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1) }
            }
            hidePlaceholder()
        }
    }

    /**
     * Makes the owner the state listener and builds the root view from this view's context.
     */
    fun toView(owner: StateListener): View? {
        listener = owner
        return getView()
    }

    /**
     * The root view; built on the first call and the same view afterwards.
     */
    fun createRootView(): View? = getView()

    /**
     * Ends the setup: the placeholder starts in the loading state.
     */
    fun finishLayout() {
        showLoading()
    }

    fun hideLoading() {
        showContent()
    }

}
