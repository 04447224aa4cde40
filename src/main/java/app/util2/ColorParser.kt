/*
 * Converts a color string into an ARGB int. It accepts "#" or "0x" prefixes with 3, 6 or 8 hex
 * digits, and any other shape or parse failure yields defaultColor, or 0 when that is null.
 */
package app.util2

import androidx.annotation.ColorInt

object ColorParser {

    /** The object itself, for callers that reach it as `ColorParser.instance`. */
    @JvmField
    val instance: ColorParser = this

    @ColorInt
    fun parseColor(colorStr: String?, @ColorInt defaultColor: Int?): Int {
        try {
            var color = colorStr ?: ""
            // A "0x" prefix is rewritten to "#", so "0xFF0000" is handled as "#FF0000".
            if (color.startsWith("0x")) {
                color = color.replace("0x", "#")
            }
            if (color.isNotEmpty() && color[0] == '#') {
                // Use a long to avoid rollovers on #ffXXXXXX
                if (color.length == 9) {
                    //#RRGGBBAA -> #AARRGGBB
                    color = color.substring(0, 1) + color.substring(7, 9) + color.substring(1, 7)
                } else if (color.length == 4) {
                    // The short form doubles each digit and keeps the '#', so "#f0a" becomes
                    // "#ff00aa".
                    val data = color.toCharArray()
                    val sb = StringBuffer()
                    for (c in data) {
                        if (c != '#') {
                            sb.append(c)
                            sb.append(c)
                        } else {
                            sb.append(c)
                        }
                    }
                    color = sb.toString()
                }

                val newColor = color.substring(1).toLong(16)
                // Six digits get alpha 0xFF ORed into the top byte, e.g. "#FF0000" gives
                // 0xFFFF0000. Eight digits were already reordered to AARRGGBB, so the long is
                // truncated directly; other lengths fall through to the default.
                if (color.length == 7) {
                    // Set the alpha value
                    return (0xFFL shl 24 or newColor).toInt()
                } else if (color.length == 9) {
                    return newColor.toInt()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultColor ?: 0
    }
}
