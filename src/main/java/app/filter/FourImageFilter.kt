/*
 * Each setter hands its bitmap to slot 0 to 3 of MultiImageFilter, which ignores null or recycled
 * bitmaps and uploads the texture on the GL thread.
 */
package app.filter

import android.graphics.Bitmap

/**
 * Filter with four extra images (inputImageTexture2 to inputImageTexture5).
 */
class FourImageFilter(fragmentShader: String) : MultiImageFilter(fragmentShader, 4) {

    fun setFirstBitmap(bitmap: Bitmap?) = setBitmapAt(0, bitmap)

    fun setSecondBitmap(bitmap: Bitmap?) = setBitmapAt(1, bitmap)

    fun setThirdBitmap(bitmap: Bitmap?) = setBitmapAt(2, bitmap)

    fun setFourthBitmap(bitmap: Bitmap?) = setBitmapAt(3, bitmap)
}
