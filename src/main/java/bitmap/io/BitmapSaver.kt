/*
 * Encodes bitmaps as PNG, either to a file or to a byte array, and can recycle the bitmap
 * afterward.
 */
package bitmap.io

import android.graphics.Bitmap
import android.util.Log
import app.emoji.io.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapSaver {

    /** The object itself, for callers that reach it as `BitmapSaver.instance`. */
    @JvmField
    val instance: BitmapSaver = this
    /**
     * Returns path only when compression succeeded; an IOException or a failed compress gives an
     * empty string. When autoRecycle is set, the bitmap is recycled in every case.
     */
    fun saveBitmap(bitmap: Bitmap, path: String, autoRecycle: Boolean): String {
        var result = ""
        try {
            val file = File(path)
            FileUtils.createParentDirs(file)
            FileOutputStream(file).use { os ->
                val compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                if (compress) {
                    result = path
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Log.d("AliyunSVideoRecordView", "saveImg0")
        if (autoRecycle) {
            bitmap.recycle()
        }
        return result
    }

    fun toPngBytes(bmp: Bitmap, autoRecycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        // Compression must come before recycling, since a recycled bitmap can no longer be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        if (autoRecycle) {
            bmp.recycle()
        }
        val ba = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ba
    }


    fun recycle(bitmap: Bitmap?) {
        // Skipping null and already-recycled bitmaps lets this be called more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }


}
