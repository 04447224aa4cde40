package app.util

/**
 * Parses colour values of the server's "#RGB", "#ARGB", "#RRGGBB" and "#AARRGGBB" forms.
 */
object AttrUtils {

    /** See [String.parseColor]; text that is no colour gives 0. */
    fun parseColor(color: String): Int = color.parseColor()
}
