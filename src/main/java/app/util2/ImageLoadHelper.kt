/*
 * Helps Glide loading and image measuring for local files. applySignature keys existing local
 * files by their UrlBean, and getImageSize reads bounds only, then swaps width and height
 * according to the EXIF rotation from getExifRotation and rotationFromOrientation.
 */
package app.util2

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.text.TextUtils
import android.util.Pair
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.io.IOException

object ImageLoadHelper {
    /**
     * 为本地文件加signature以避免缓存
     */
    fun applySignature(urlBean: UrlBean?, requestBuilder: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
        // Only non-URL paths naming an existing file get a signature; since UrlBean equality
        // includes its key, beans with different keys give different cache entries.
        return if (!CommonUtils.isUrl(urlBean?.url) && File(urlBean?.url ?: "").exists()) {
            requestBuilder.signature(ObjectKey(urlBean ?: UrlBean("")))
        } else
            requestBuilder
    }

    /*
     * 获得图片的宽和高，带旋转角度
     */
    fun getImageSize(url: String): Pair<Int, Int> {
        try {
            if (!TextUtils.isEmpty(url) && File(url).exists()) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(url, options)
                val degree = getExifRotation(url)
                // Example: a 4000x3000 file with rotation 90 returns (3000, 4000).
                return Pair(
                    (if (degree == 90 || degree == 270) options.outHeight else options.outWidth).toFloat().toInt(),
                    (if (degree == 90 || degree == 270) options.outWidth else options.outHeight).toFloat().toInt()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Empty or missing paths and any exception fall back to 100 by 100.
        return Pair(100, 100)
    }

    fun getExifRotation(path: String): Int {

        val exif: ExifInterface
        var orientation = 0
        try {
            exif = ExifInterface(path)
            orientation = rotationFromOrientation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return orientation
    }

    fun rotationFromOrientation(orientation: Int): Int {
        // Mirrored orientations map to the rotation they include: transpose 90, vertical flip 180,
        // transverse 270; normal, horizontal flip and unknown values give 0.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
            else -> 0
        }
    }
}
