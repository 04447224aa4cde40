package app.filter

import android.graphics.Bitmap

/**
 * Filter with three extra images (inputImageTexture2 to inputImageTexture4).
 */
class ThreeImageFilter(fragmentShader: String) : MultiImageFilter(fragmentShader, 3) {

    fun setFirstBitmap(bitmap: Bitmap?) = setBitmapAt(0, bitmap)

    fun setSecondBitmap(bitmap: Bitmap?) = setBitmapAt(1, bitmap)

    fun setThirdBitmap(bitmap: Bitmap?) = setBitmapAt(2, bitmap)
}
