package app.util2

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Editable

/**
 * The emoji offered by the chat input. Each emoji is its Unicode text, so the tag inserted into a
 * message is the emoji itself and the system font draws it in messages; the picker shows it drawn
 * as a drawable.
 */
class EmojiManager private constructor(context: Context) {

    private val density = context.resources.displayMetrics.density

    /** The number of emoji; indices run from 0 to one less. */
    fun getEmojiCount(): Int = EMOJI.size

    /** The text inserted for the emoji at [index]. */
    fun getTag(index: Int): String = EMOJI[index]

    fun getDrawable(index: Int): Drawable = TextDrawable(EMOJI[index], density)

    /** The picker's delete key. */
    fun getDeleteDrawable(): Drawable = TextDrawable(DELETE, density)

    /** Message text with its emoji ready to show; Unicode emoji need no change. */
    fun toSpannable(text: CharSequence?): CharSequence = text ?: ""

    /** Brings the emoji in edited text into their shown form; Unicode emoji need no change. */
    fun replaceEmoji(text: Editable?) {
    }

    /** Draws a piece of text centred in its bounds, 32dp square unless sized otherwise. */
    private class TextDrawable(private val text: String, density: Float) : Drawable() {
        private val size = (32 * density).toInt()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

        override fun draw(canvas: Canvas) {
            val b = bounds
            paint.textSize = b.height() * 0.7f
            val y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(text, b.exactCenterX(), y, paint)
        }

        override fun getIntrinsicWidth(): Int = size

        override fun getIntrinsicHeight(): Int = size

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    companion object {
        private const val DELETE = "\u232B"

        private val EMOJI = listOf(
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83E\uDD23", "\uD83D\uDE03", "\uD83D\uDE04",
            "\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0E",
            "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE17", "\uD83D\uDE19", "\uD83D\uDE1A", "\uD83D\uDE42",
            "\uD83E\uDD17", "\uD83E\uDD14", "\uD83D\uDE10", "\uD83D\uDE11", "\uD83D\uDE36", "\uD83D\uDE44",
            "\uD83D\uDE0F", "\uD83D\uDE23", "\uD83D\uDE25", "\uD83D\uDE2E", "\uD83D\uDE2F", "\uD83D\uDE2A",
            "\uD83D\uDE2B", "\uD83D\uDE34", "\uD83D\uDE0C", "\uD83D\uDE1B", "\uD83D\uDE1C", "\uD83D\uDE1D",
            "\uD83D\uDE12", "\uD83D\uDE13", "\uD83D\uDE14", "\uD83D\uDE15", "\uD83D\uDE43", "\uD83D\uDE32",
            "\uD83D\uDE16", "\uD83D\uDE1E", "\uD83D\uDE1F", "\uD83D\uDE24", "\uD83D\uDE22", "\uD83D\uDE2D",
            "\uD83D\uDE28", "\uD83D\uDE29", "\uD83D\uDE2C", "\uD83D\uDE30", "\uD83D\uDE31", "\uD83D\uDE33",
            "\uD83D\uDE35", "\uD83D\uDE21", "\uD83D\uDE20", "\uD83D\uDE37", "\uD83D\uDC4D", "\uD83D\uDC4E",
            "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764\uFE0F", "\uD83D\uDC94", "\uD83C\uDF39",
            "\uD83C\uDF89", "\uD83D\uDD25"
        )

        private var instance: EmojiManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): EmojiManager {
            return instance ?: EmojiManager(context.applicationContext ?: context).also { instance = it }
        }
    }
}
