package app.filter

import android.graphics.Bitmap

/**
 * Filter with two extra images (inputImageTexture2 and inputImageTexture3).
 */
class TwoImageFilter(fragmentShader: String) : MultiImageFilter(fragmentShader, 2) {

    fun setFirstBitmap(bitmap: Bitmap?) = setBitmapAt(0, bitmap)

    fun setSecondBitmap(bitmap: Bitmap?) = setBitmapAt(1, bitmap)
}
