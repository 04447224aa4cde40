/*
 * A title bar view that inflates a fixed layout holding a back area, a title and two function
 * areas, then styles each child from XML attributes, falling back to a process-wide default
 * TitleBarStyle. Construction runs initView once. initView looks up the child views, sends their
 * clicks to a single TitleBarClickListener and passes the styled attributes to applyAttributes.
 * The default style lives in the companion object, so it must be set before a bar is constructed
 * to affect that bar. The public setters restyle text and drawables later. Each setter is
 * null-safe and does nothing if its child was not found.
 */
package cn.com.cybetix.pick.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity

import cn.com.cybetix.pick.common.ui.setRightDrawable
import app.util2.ResourceUtils
import cn.com.cybetix.pick.common.TitleBarStyle as PickCallback
import cn.com.cybetix.pick.common.TitleBarListener as TitleBarClickListener
import cn.com.cybetix.pick.common.TitleBarStyle

/**
 * 自定义实现的TitleBar
 */
class MyPickTitleBar : FrameLayout {
    /**
     * initView fills these references from the inflated layout; one stays null only if the layout
     * lacks the matching id.
     */
    var flBack: View? = null
    var flFun: View? = null
    var flFun2: View? = null
    var tvTitle: TextView? = null
    var tvLeft: TextView? = null
    var tvFun: TextView? = null
    var tvFun2: TextView? = null
    var ivTitle: ImageView? = null
    /**
     * The child click lambdas read this when a click happens, so replacing it later takes effect
     * without rewiring; while null, clicks are ignored.
     */
    private var clickListener: TitleBarClickListener? = null
    /**
     * Set from attribute index 1 (default true) and again by showBack; it is only read while
     * attributes are applied.
     */
    private var backVisible = true


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    /**
     * The shorter constructors delegate here with null attributes and style 0, so initView runs
     * exactly once per instance.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(attributeSet)
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type rather than
     * overriding it; a call after construction replaces any listener taken from the hosting
     * activity.
     */
    fun setOnClickListener(listener: TitleBarClickListener?) {
        clickListener = listener
    }

    fun setFun2TextSize(unit: Int, size: Float) {
        tvFun2?.setTextSize(unit, (size))
    }

    fun setFunTextSize(unit: Int, size: Float) {
        tvFun?.setTextSize(unit, (size))
    }

    fun setTitleTextSize(unit: Int, size: Float) {
        tvTitle?.setTextSize(unit, (size))
    }


    /**
     * Puts the drawable on the start side of the back text at its intrinsic size.
     */
    fun setBackDrawable(drawable: Drawable?) {
        tvLeft?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    fun setLeftBackGround(drawable: Drawable?) {
        tvLeft?.background = drawable
    }

    private fun setFun2BackGround(drawable: Drawable?) {
        tvFun2?.background = drawable
    }

    private fun setFun2DrawableLeft(drawable: Drawable?) {
        tvFun2?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun setFun2Text(text: String?) {
        tvFun2?.text = text
    }

    private fun setLeftColor(color: Int) {
        tvLeft?.setTextColor(color)
    }

    private fun setFun2TextColor(color: Int) {
        tvFun2?.setTextColor(color)
    }

    private fun setBackText(text: String?) {
        tvLeft?.text = text
    }

    private fun setTitleTextColor(color: Int) {
        tvTitle?.setTextColor(color)
    }

    fun setLeftTextSize(unit: Int, size: Float) {
        tvLeft?.setTextSize(unit, (size))
    }

    fun setTitle(text: CharSequence?) {
        tvTitle?.let {
            it.text = text
        }
    }

    /**
     * A null id becomes 0, which resources cannot resolve; the exception is caught and printed,
     * and the current title stays unchanged.
     */
    fun setTitle(@StringRes resId: Int?) {
        try {
            tvTitle?.let {
                it.text = resources.getText(resId ?: 0)
            }
        } catch (r: Exception) {
            r.printStackTrace()
        }

    }

    /**
     * Updates both the flag and the view so they agree.
     */
    fun showBack() {
        backVisible = true
        tvLeft?.let {
            it.visibility = View.VISIBLE
        }

    }

    private fun setFunText(text: String?) {
        tvFun?.text = text
    }

    private fun setFunTextColor(color: Int) {
        tvFun?.setTextColor(color)
    }

    private fun setFunBackGround(drawable: Drawable?) {
        tvFun?.background = drawable
    }

    private fun setFunDrawableLeft(drawable: Drawable?) {
        tvFun?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun setTitleBackGround(drawable: Drawable?) {
        tvTitle?.background = drawable
    }

    private fun setTitleDrawableLeft(drawable: Drawable?) {
        tvTitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun setTitleDrawableRight(drawable: Drawable?) {
        tvTitle?.setRightDrawable(drawable)
    }

    /**
     * The lookups here must come before applyAttributes, because every setter it uses is a no-op
     * while the child references are still null.
     */
    fun initView(attrs: AttributeSet?) {
        // Every instance gets this same fixed id.
        id = R.id.pick__view_root
        inflate(context, R.layout.pick__view_title_bar, this)
        flBack = findViewById(R.id.fl_back)
        flFun = findViewById(R.id.fl_fun)
        flFun2 = findViewById(R.id.fl_fun2)
        tvTitle = findViewById(R.id.tv_title)
        tvLeft = findViewById(R.id.tv_back)
        tvFun = findViewById(R.id.tv_fun)
        tvFun2 = findViewById(R.id.tv_fun2)
        ivTitle = findViewById(R.id.iv_title)
        flBack?.setOnClickListener { v ->
            clickListener?.onBackClickListener(v)
        }
        flFun?.setOnClickListener { v ->
            clickListener?.onFunClickListener(v)
        }
        flFun2?.setOnClickListener { v -> clickListener?.onFun2ClickListener(v) }
        tvTitle?.setOnClickListener { v -> clickListener?.onTitleClickListener(v) }
        // Under a BaseActivity, the activity becomes the listener if it implements
        // TitleBarClickListener, otherwise the listener is cleared; under other contexts it keeps
        // its current value, which here is still null.
        if (context is BaseActivity) {
            clickListener = if (context is TitleBarClickListener) {
                context as TitleBarClickListener
            } else {
                null
            }
        }

        // Attributes absent from the XML fall back to the defaults passed to each getter in
        // applyAttributes.
        val typeArray =
            context.obtainStyledAttributes(attrs, R.styleable.MyPickTitleBar)
        applyAttributes(typeArray)
        typeArray?.recycle()

    }

    // Indices are positions within R.styleable.MyPickTitleBar
    fun applyAttributes(typeArray: TypedArray?) {
        // Defaults to true when the array is null or the attribute is absent.
        backVisible = typeArray?.getBoolean(1, true)
            ?: true
        typeArray?.let { array ->
            val pickTitleBarStyle: TitleBarStyle? = defaultStyle
            if (array.hasValue(2)) {
                setLeftBackGround(array.getDrawable(2))
            }
            if (array.hasValue(21)) {
                setTitleBackGround(array.getDrawable(21))
            }
            if (array.hasValue(15)) {
                setFunBackGround(array.getDrawable(15))
            }
            if (array.hasValue(10)) {
                setFun2BackGround(array.getDrawable(10))
            }
            // Back visibility is tied to this branch: backVisible is applied only when index 4 has
            // no drawable; when it has one, tvLeft keeps the visibility from the inflated layout.
            if (array.hasValue(4)) {
                setBackDrawable(
                    ResourceUtils.getDrawable(
                        array.getResourceId(
                            4,
                            0
                        )
                    )
                )
            } else {
                setBackDrawable(pickTitleBarStyle?.backDrawable)
                if (backVisible) {
                    tvLeft?.let {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the back view's space in the layout.
                    tvLeft?.let {
                        it.visibility = View.INVISIBLE
                    }
                }
            }
            // Title drawables have no style fallback and are set only when their attribute is
            // present.
            if (array.hasValue(23)) {
                setTitleDrawableLeft(
                    ResourceUtils.getDrawable(
                        array.getResourceId(
                            23,
                            0
                        )
                    )
                )
            }
            if (array.hasValue(24)) {
                setTitleDrawableRight(
                    ResourceUtils.getDrawable(
                        array.getResourceId(
                            24,
                            0
                        )
                    )
                )
            }
            // Function drawables fall back to the style's funDrawable and fun2Drawable, so with no
            // style set they are cleared to null.
            if (array.hasValue(17)) {
                setFunDrawableLeft(
                    ResourceUtils.getDrawable(
                        array.getResourceId(
                            17,
                            0
                        )
                    )
                )
            } else {
                setFunDrawableLeft(pickTitleBarStyle?.funDrawable)
            }
            if (array.hasValue(12)) {
                setFun2DrawableLeft(
                    ResourceUtils.getDrawable(
                        array.getResourceId(
                            12,
                            0
                        )
                    )
                )
            } else {
                setFun2DrawableLeft(pickTitleBarStyle?.fun2Drawable)
            }
            // Text attributes have no style fallback; the title goes through the public
            // setTitle(CharSequence) overload.
            if (array.hasValue(20)) {
                setTitle(array.getString(20))
            }
            if (array.hasValue(6)) {
                setBackText(array.getString(6))
            }
            if (array.hasValue(19)) {
                setFunText(array.getString(19))
            }
            if (array.hasValue(14)) {
                setFun2Text(array.getString(14))
            }
            // Each color resolves as XML attribute first, then the style's color, then the literal
            // -0x1.
            val leftColor = pickTitleBarStyle?.leftColor ?: -0x1
            setLeftColor(array.getColor(3, leftColor))
            val titleColor = pickTitleBarStyle?.titleColor ?: -0x1
            setTitleTextColor(
                array.getColor(
                    22,
                    titleColor
                )
            )
            val funColor = pickTitleBarStyle?.funColor ?: -0x1
            setFunTextColor(array.getColor(16, funColor))
            val fun2Color = pickTitleBarStyle?.fun2Color ?: -0x1
            setFun2TextColor(
                array.getColor(
                    11,
                    fun2Color
                )
            )
            // Sizes resolve in the same order but are always applied as pixels.
            // getDimensionPixelSize converts an XML dimension to pixels, while the fallback float
            // is truncated and used as pixels directly. For example, a style size of 14.8 gives 14
            // px, and with no style the size is 16 px at any screen density.
            val leftTextSize = pickTitleBarStyle?.leftTextSize ?: 16.toFloat()
            setLeftTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                array.getDimensionPixelSize(
                    5,
                    leftTextSize.toInt()
                )
                    .toFloat()
            )
            val titleTextSize = pickTitleBarStyle?.titleTextSize ?: 16.toFloat()
            setTitleTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                array.getDimensionPixelSize(
                    25,
                    titleTextSize.toInt()
                )
                    .toFloat()
            )
            val funTextSize = pickTitleBarStyle?.funTextSize ?: 16.toFloat()
            setFunTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                array.getDimensionPixelSize(
                    18,
                    funTextSize.toInt()
                )
                    .toFloat()
            )
            val fun2TextSize = pickTitleBarStyle?.fun2TextSize ?: 16.toFloat()
            setFun2TextSize(
                TypedValue.COMPLEX_UNIT_PX,
                array.getDimensionPixelSize(
                    13,
                    fun2TextSize.toInt()
                )
                    .toFloat()
            )
        }
    }

    /**
     * Holds state shared by all instances in the process.
     */
    companion object {

        /**
         * Read only while a bar is being built, so changing it does not restyle bars that already
         * exist.
         */
        private var defaultStyle: TitleBarStyle? = null

        fun setDefaultStyle(pickTitleBarStyle: TitleBarStyle?) {
            defaultStyle = pickTitleBarStyle
        }

        /**
         * PickCallback is an import alias of TitleBarStyle, so the cast is to the same type and
         * this only forwards to setDefaultStyle.
         */
        fun applyStyle(pickTitleBarStyle: PickCallback) {
            setDefaultStyle(pickTitleBarStyle as TitleBarStyle)
        }
    }
}
