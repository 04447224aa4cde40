/*
 * Builds an Anko view lazily, caches it, and can dim it while it is pressed. Construction picks a
 * context, falling back to AppContext.context, and then runs onInit. The first getView or
 * createView call builds the view through toView and stores it. That same call installs the
 * optional fade listener and calls onAttached. Subclasses supply the layout by overriding toView,
 * for example with buildView.
 */
package app.display

import android.content.Context
import android.view.MotionEvent
import android.view.View
import app.pick.model.Tracker as PageTracker
import app.update.AppContext
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl

open class OverlayView2(context: Context? = AppContext.context) : AnkoComponent<Context> {
    var context: Context? = context
        private set

    private var view: View? = null
    private var baseAlpha = 1.0f

    private val tracker: PageTracker by lazy {
        PageTracker()
    }


    protected var fadeOnTouch = false

    init {
        if (this.context == null) {
            this.context = AppContext.context
        }
        // onInit runs from the base init block, so a subclass override executes before that
        // subclass's own property initializers.
        init()
    }

    fun init() {
        onInit()
    }

    open fun getView(): View? {
        return view ?: createView()
    }

    protected open fun onInit() {
    }

    protected open fun onAttached() {
    }

    open fun createView(): View? {
        return context?.let { c ->
            createView(AnkoContext.create(c))
        }
    }

    @Deprecated("should not be used outside directly")
    override fun createView(ui: AnkoContext<Context>): View {
        // Later calls return the cached view, so toView, the listener setup and onAttached run
        // only on the first build; fadeOnTouch must be set before that build.
        return view ?: toView(ui).also {
            view = it
            if (fadeOnTouch) {
                baseAlpha = it.alpha
                it.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // With a base alpha of 1.0 the pressed view shows at 0.3, and the
                            // original alpha comes back on release or cancel.
                            v.alpha = baseAlpha * 0.3f
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            v.alpha = baseAlpha
                        }
                    }
                    // Returning false leaves the touch unconsumed, so clicks and other handlers
                    // still fire.
                    false
                }
            }
            onAttached()
        }
    }

    protected open fun toView(ui: AnkoContext<Context>): View {
        return ui.view
    }


    protected fun buildUi(init: AnkoContext<Context>.() -> Unit): AnkoContext<Context>? {
        return context?.let { c ->
            AnkoContextImpl(c, c, false).also(init)
        }
    }

    protected fun buildView(init: AnkoContext<Context>.() -> Unit): View? {
        return buildUi(init)?.view
    }

}
