package app.widget.blur

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs a bitmap in place with three passes of a box blur, which together look like a gaussian
 * blur of the given radius. Made for a screen; it keeps no reference to it.
 */
@Suppress("UNUSED_PARAMETER")
class BlurTransform(context: Context) {

    /**
     * @param radius blur radius in pixels, 1 to 25; smaller values are raised to 1, larger cut
     * to 25
     * @return the same bitmap, blurred
     */
    fun blur(bitmap: Bitmap, radius: Float): Bitmap {
        val r = radius.coerceIn(1f, 25f).toInt()
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        val buffer = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        repeat(3) {
            boxBlurHorizontal(pixels, buffer, width, height, r)
            boxBlurHorizontal(transpose(buffer, width, height, pixels), buffer, height, width, r)
            transpose(buffer, height, width, pixels)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /** Averages each row over a window of 2r+1 pixels, channel by channel. */
    private fun boxBlurHorizontal(src: IntArray, dst: IntArray, width: Int, height: Int, r: Int) {
        val window = 2 * r + 1
        for (y in 0 until height) {
            val row = y * width
            var a = 0
            var red = 0
            var green = 0
            var blue = 0
            for (i in -r..r) {
                val p = src[row + i.coerceIn(0, width - 1)]
                a += p ushr 24
                red += (p shr 16) and 0xff
                green += (p shr 8) and 0xff
                blue += p and 0xff
            }
            for (x in 0 until width) {
                dst[row + x] = ((a / window) shl 24) or ((red / window) shl 16) or ((green / window) shl 8) or (blue / window)
                val out = src[row + (x - r).coerceIn(0, width - 1)]
                val inp = src[row + (x + r + 1).coerceIn(0, width - 1)]
                a += (inp ushr 24) - (out ushr 24)
                red += ((inp shr 16) and 0xff) - ((out shr 16) and 0xff)
                green += ((inp shr 8) and 0xff) - ((out shr 8) and 0xff)
                blue += (inp and 0xff) - (out and 0xff)
            }
        }
    }

    /** Writes the width x height image [src] transposed into [dst] and returns [dst]. */
    private fun transpose(src: IntArray, width: Int, height: Int, dst: IntArray): IntArray {
        for (y in 0 until height) {
            for (x in 0 until width) {
                dst[x * height + y] = src[y * width + x]
            }
        }
        return dst
    }
}
