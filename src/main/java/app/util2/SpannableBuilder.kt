package app.util2

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import cn.com.cybetix.pick.R

/**
 * Builds styled text piece by piece: every style call applies to the piece appended last.
 */
class SpannableBuilder {

    private val builder = SpannableStringBuilder()
    private var start = 0
    private var end = 0

    fun append(text: CharSequence?): SpannableBuilder {
        start = builder.length
        builder.append(text ?: "")
        end = builder.length
        return this
    }

    fun append(c: Char): SpannableBuilder {
        return append(c.toString())
    }

    /** Styles the last piece with the span, for example a ClickableSpan that makes it a link. */
    fun append(span: CharacterStyle): SpannableBuilder {
        return setSpan(span)
    }

    /** Appends the text as a new piece. */
    fun setText(text: CharSequence?): SpannableBuilder {
        return append(text)
    }

    fun setSpan(span: Any): SpannableBuilder {
        if (end > start) {
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpannableBuilder {
        return setSpan(ForegroundColorSpan(color))
    }

    fun setColor(@ColorInt color: Int): SpannableBuilder {
        return setForegroundColor(color)
    }

    fun color(@ColorInt color: Int): SpannableBuilder {
        return setForegroundColor(color)
    }

    fun setBold(): SpannableBuilder {
        return setSpan(StyleSpan(Typeface.BOLD))
    }

    /**
     * @param size text size, in dp when [dp] is true, else in pixels
     */
    fun setFontSize(size: Int, dp: Boolean): SpannableBuilder {
        return setSpan(AbsoluteSizeSpan(size, dp))
    }

    /** Shows the last piece in the highlight colour. */
    fun markHighlight(): SpannableBuilder {
        return setForegroundColor(ResourceUtils.getColor(R.color.text_highlight))
    }

    fun build(): CharSequence = builder

    fun create(): CharSequence = build()
}
