/*
 * Switches one FrameLayout root between four mutually exclusive states: loading, empty, error and
 * data content. toView builds the root and stores it in rootLayout, so it must run before any show
 * method for the state views to be attached. Each show method hides the other three views, builds
 * its own view on its first call and adds it to the root, then makes it visible. The content view
 * is inflated from layoutId and passed to listener.setupDataView, while taps on the empty and
 * error views go to listener.onRetry.
 */
package app.ui.placeholder

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.display.OverlayView2
import cn.com.cybetix.pick.R
import app.util.addUIIf
import app.util.setTextSizeDp
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * 按类型创建 LayoutParams 并设置给视图，类型匹配时执行 [action]
 */
private inline fun <reified T : ViewGroup.MarginLayoutParams> View.setParams(
        width: Int, height: Int, noinline action: ((T) -> Unit)? = null) {
    // T::class is known at compile time because T is reified, so
    // setParams<LinearLayout.LayoutParams>(matchParent, matchParent) builds
    // LinearLayout.LayoutParams(-1, -1); only these three classes are handled.
    val params: ViewGroup.MarginLayoutParams? = when (T::class) {
        LinearLayout.LayoutParams::class -> LinearLayout.LayoutParams(width, height)
        FrameLayout.LayoutParams::class -> FrameLayout.LayoutParams(width, height)
        RelativeLayout.LayoutParams::class -> RelativeLayout.LayoutParams(width, height)
        else -> {
            // For any other type, the view's existing layoutParams stay unchanged and action is
            // not run.
            Log.d("soda", "params type not support now, add new types in EZUI if need")
            null
        }
    }
    if (params != null) {
        layoutParams = params
        // The as? cast gives null instead of throwing on a mismatch; because params was built from
        // T::class, it matches T here.
        val typed = params as? T
        if (action != null && typed != null) {
            action(typed)
        }
    }
}

/**
 * 视图状态管理， 控制器
 * Loading状态
 * 异常状态
 * 无数据状态
 * 正常显示数据状态
 */
open class StateView(context: Context?) : OverlayView2(context) {

    /**
     * Set only by toView; every state view is added to this frame.
     */
    var rootLayout: FrameLayout? = null
        private set
    var loadingView: View? = null
        private set
    private var errorView: View? = null
    private var emptyView: TextView? = null
    var contentView: View? = null

    /**
     * -1 means no layout; showContent then only shows a contentView that was assigned directly.
     */
    var layoutId: Int = -1

    // 通过接口回调给业务方，显示的是什么状态
    interface StateListener {

        fun setupDataView(dataView: View?) // 设置显示数据内容

        fun onRetry()  // 重新获取数据事件

        // ------- 定制UI样式 ----------
        fun onTextViewReady(textView: TextView?)
    }

    /**
     * Callbacks fire while views are built (setupDataView once per inflation, onTextViewReady once
     * for the empty view), so a listener set afterwards misses them.
     */
    var listener: StateListener? = null

    fun showContent() {

        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE

        // Inflation happens only once; a contentView assigned from outside skips both inflation
        // and setupDataView.
        if (contentView == null && layoutId != -1){
            // 加载布局并添加到根布局中
            contentView = rootLayout?.let { root ->
                val internals = AnkoInternals
                // Inflates with the root's context and attachToRoot false, so the view gets
                // FrameLayout params generated by the root, then adds it explicitly.
                val inflater = internals.wrapContextIfNeeded(internals.getContext(root), 0)
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(layoutId, root, false)
                internals.addView(root, view)
                view
            }
            // Runs even when rootLayout is null, in which case setupDataView receives null.
            listener?.setupDataView(contentView)
        }

        // isShown is also false when an ancestor is hidden, so VISIBLE may be set on a view that
        // is already VISIBLE; this has no effect.
        contentView?.let { content ->
            if (!content.isShown) {
                content.visibility = View.VISIBLE
            }
        }
    }

    open fun showEmpty() {
        loadingView?.visibility = View.GONE
        contentView?.visibility = View.GONE
        errorView?.visibility = View.GONE

        // Built once and reused; no text is set here, so the wording and drawables come from
        // onTextViewReady.
        if (emptyView == null) {
            emptyView = buildView {
                textView {
                    setParams<FrameLayout.LayoutParams>(wrapContent, wrapContent, EmptyViewLayoutAction)
                    gravity = Gravity.CENTER
                    textColorResource = 2131100075
                    setTextSizeDp(14f)
                    compoundDrawablePadding = dip(16)

                    // Called before the click listener is attached, so the callback can style the
                    // view but any click listener it sets is replaced below.
                    listener?.onTextViewReady(this)

                    // 点击重新获取数据
                    setOnClickListener {
                        listener?.onRetry()
                    }
                }
            } as TextView
            rootLayout?.addUIIf(emptyView)
        }

        emptyView?.let { empty ->
            if (!empty.isShown) {
                empty.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A shared stateless action that centers the empty text inside the root frame.
     */
    object EmptyViewLayoutAction : Function1<FrameLayout.LayoutParams, Unit> {
        override fun invoke(params: FrameLayout.LayoutParams) {
            params.gravity = Gravity.CENTER
        }
    }

    open fun showError() {
        loadingView?.visibility = View.GONE
        contentView?.visibility = View.GONE
        emptyView?.visibility = View.GONE

        // A padded vertical layout holding a warning message and a bold retry label, centered in
        // the root.
        if (errorView == null) {
            errorView = buildView {
                verticalLayout {
                    setParams<FrameLayout.LayoutParams>(wrapContent, wrapContent, ErrorFrameLayoutAction)

                    setPadding(dip(48), dip(32),
                            dip(48), dip(32))

                    textView {
                        setParams<LinearLayout.LayoutParams>(wrapContent, wrapContent, ErrorLinearLayoutAction)
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.warn, 0, 0)

                        compoundDrawablePadding = dip(8)
                        text = "网络异常，加载失败"
                        textColorResource = 2131100075
                        setTextSizeDp(14f)
                    }

                    textView {
                        // The action captures this text view only to convert 6dp to pixels with
                        // its context.
                        setParams<LinearLayout.LayoutParams>(wrapContent, wrapContent, ErrorRetryMarginAction(this))
                        text = "重试"
                        typeface = Typeface.DEFAULT_BOLD
                        textColorResource = R.color.colorPrimary
                        setTextSizeDp(14f)
                    }

                    // 点击重新获取数据
                    setOnClickListener {
                        listener?.onRetry()
                    }
                }
            }
            rootLayout?.addUIIf(errorView)
        }

        errorView?.let { error ->
            if (!error.isShown) {
                error.visibility = View.VISIBLE
            }
        }
    }

    object ErrorFrameLayoutAction : Function1<FrameLayout.LayoutParams, Unit> {
        override fun invoke(params: FrameLayout.LayoutParams) {
            params.gravity = Gravity.CENTER
        }
    }

    object ErrorLinearLayoutAction : Function1<LinearLayout.LayoutParams, Unit> {
        override fun invoke(params: LinearLayout.LayoutParams) {
            params.gravity = Gravity.CENTER
        }
    }

    /**
     * Unlike the object actions, this needs a view to resolve dip, so a new instance is created
     * per use.
     */
    class ErrorRetryMarginAction(private val view: TextView) : Function1<LinearLayout.LayoutParams, Unit> {
        override fun invoke(params: LinearLayout.LayoutParams) {
            params.gravity = Gravity.CENTER
            params.topMargin = view.context.dip(6)
        }
    }

    /**
     * Mirrors showEmpty and showError: other states are hidden first, then a spinner from
     * ProgressViewCreator is built once.
     */
    open fun showLoading() {
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        contentView?.visibility = View.GONE

        if (loadingView == null) {
            loadingView = buildView(ProgressViewCreator)
            rootLayout?.addUIIf(loadingView)
        }

        loadingView?.let { loading ->
            if (!loading.isShown) {
                loading.visibility = View.VISIBLE
            }
        }
    }

    /** Progress样式 */
    object ProgressViewCreator : (AnkoContext<out Context>) -> Unit {
        override fun invoke(ui: AnkoContext<out Context>) {
            ui.progressBar {
                setParams<FrameLayout.LayoutParams>(wrapContent, wrapContent, ProgressLayoutAction)
                // SRC_IN keeps the spinner's shape and replaces its color with the colorPrimary
                // tint list.
                indeterminateTintMode = PorterDuff.Mode.SRC_IN
                indeterminateTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
                isIndeterminate = true
            }
        }

        object ProgressLayoutAction : Function1<FrameLayout.LayoutParams, Unit> {
            override fun invoke(params: FrameLayout.LayoutParams) {
                params.gravity = Gravity.CENTER
            }
        }
    }

    /**
     * The frame gets LinearLayout match-parent params; ui.view is that frame, which makes the
     * FrameLayout cast valid.
     */
    override fun toView(ui: AnkoContext<out Context>): View {
        ui.frameLayout {
            setParams<LinearLayout.LayoutParams>(matchParent, matchParent)
        }

        val root = ui.view
        rootLayout = root as FrameLayout
        return root
    }
}
