package app.image

import android.graphics.BitmapFactory

/**
 * Reads image facts from files without decoding the pixels.
 */
object ImageUtil {

    /** The object itself, for callers that reach it as `ImageUtil.instance`. */
    @JvmField
    val instance: ImageUtil = this

    /** Width and height in pixels; (0, 0) when the file is missing or not an image. */
    fun getImageSize(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return Pair(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0))
    }
}
