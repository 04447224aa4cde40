package app.util2

import android.media.ExifInterface
import java.io.File

/**
 * Reads the EXIF attributes of an image file.
 */
object ExifReader {

    /**
     * Every EXIF attribute the file has, by tag name; empty when the file has none or cannot be
     * read.
     */
    @JvmStatic
    fun readExif(file: File): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        try {
            val exif = ExifInterface(file.absolutePath)
            for (field in ExifInterface::class.java.fields) {
                if (field.name.startsWith("TAG_") && field.type == String::class.java) {
                    val tag = field.get(null) as String
                    exif.getAttribute(tag)?.let { result[tag] = it }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
