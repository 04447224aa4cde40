package app.filter

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Filter that only runs the given fragment shader over the input image.
 */
class ZeroImageFilter(fragmentShader: String) :
    GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, fragmentShader)
