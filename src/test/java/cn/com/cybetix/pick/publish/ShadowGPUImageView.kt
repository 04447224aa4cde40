package cn.com.cybetix.pick.publish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * The GPU is a device: OpenGL cannot draw under Robolectric, so the view keeps its image unfiltered and a
 * capture hands on that image (the unfiltered image goes on to publishing).
 */
@Implements(GPUImageView::class)
class ShadowGPUImageView : org.robolectric.shadows.ShadowViewGroup() {
    private var image: File? = null
    private var filter: GPUImageFilter? = null

    @Implementation
    protected fun __constructor__(context: Context, attrs: AttributeSet?) {
    }

    @Implementation
    protected fun setScaleType(scaleType: GPUImage.ScaleType) {
    }

    @Implementation
    protected fun setImage(file: File) {
        image = file
    }

    @Implementation
    protected fun setFilter(filter: GPUImageFilter) {
        this.filter = filter
    }

    @Implementation
    protected fun getFilter(): GPUImageFilter? = filter

    @Implementation
    protected fun capture(): Bitmap? = image?.let { BitmapFactory.decodeFile(it.path) }

    @Implementation
    protected fun capture(width: Int, height: Int): Bitmap? = capture()?.let { Bitmap.createScaledBitmap(it, width, height, true) }
}
