/*
 * Formats epoch-millisecond times with SimpleDateFormat instances cached per pattern string, each
 * built with the default locale on first use.
 */
package app.util2

import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

object DateFormatCache {
    private val formatCache: HashMap<String, SimpleDateFormat> = HashMap()

    /**
     * Returns an empty string when the pattern is invalid or formatting throws.
     */
    fun formatTime(time: Long, format: String): String {
        return try {
            getFormat(format).format(time)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getFormat(format: String): SimpleDateFormat {
        if (formatCache.containsKey(format)) {
            formatCache[format]?.apply { return this }
        }
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        formatCache[format] = dateFormat
        return dateFormat
    }
}
