/*
 * Reads filter definitions from the filter.json asset and turns one definition into a GPUImage
 * filter whose extra texture inputs are bundled asset images. loadFilters parses the list and
 * inserts an extra entry named 原片 at the front. loadFilterImages builds up to four asset URLs and
 * maps the definition on the IO scheduler through FilterImageMapper. The mapper picks a filter
 * class by image count and blocks on Glide to fetch each bitmap.
 */
package app.filter

import android.content.Context
import app.emoji.io.FileUtils
import app.util2.JsonUtils
import cn.com.cybetix.pick.utils.AppUtils
import com.cybetix.filter.FilterData
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter
import java.io.IOException

object FilterManager
{
    // An IOException from opening or reading the asset propagates to the caller, and a null parse
    // result makes this return null.
    @Throws(IOException::class)
    fun loadFilters(): MutableList<FilterData>? {
        val jsonString = FileUtils.readString(AppUtils.getApp().assets.open("filter.json"))
        val list = JsonUtils.parseArray(jsonString, FilterData::class.java)?.toMutableList()
        // Index 0 is always the 原片 entry, built with two null arguments, ahead of every parsed
        // definition.
        list?.add(0, FilterData(null, null, "原片", "原片"))
        return list
    }

    fun loadFilterImages(data: FilterData?, context: Context): Observable<GPUImageFilter> {
        val url1 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(0) ?: "-"}"
        val url2 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(1) ?: "-"}"
        val url3 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(2) ?: "-"}"
        val url4 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(3) ?: "-"}"
        // The map runs after observeOn(Schedulers.io()), so the blocking bitmap loads in the
        // mapper happen on an IO thread rather than the subscriber's thread.
        return Observable.just<FilterData>(data).observeOn(Schedulers.io()).map(FilterImageMapper(data, context, url1, url2, url3, url4))
    }

    // Captures the definition and URLs when it is built, and apply reads this captured data rather
    // than its argument t.
    private class FilterImageMapper(
        private val data: FilterData?,
        private val context: Context,
        private val url1: String,
        private val url2: String,
        private val url3: String,
        private val url4: String
    ) : Function<FilterData, GPUImageFilter?> {
        override fun apply(t: FilterData): GPUImageFilter? {
            // A null definition or a null images list counts as zero images.
            val size = data?.images?.size ?: 0
            return when {
                // Counts 1 to 4 choose the filter class with that many extra inputs, and any
                // larger count gives a plain GPUImageFilter. Zero gives a ZeroImageFilter on the
                // fragment, or a plain GPUImageFilter when the fragment is null.
                size > 0 -> when (size) {
                    1 -> {
                        data?.fragment?.let { GPUImageTwoInputFilter(it).apply {
                            // submit().get() blocks until Glide has decoded the bitmap, so the
                            // texture is set before the filter is returned.
                            setBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url1) }.submit().get())
                        }
                        }
                    }
                    2 -> {
                        data?.fragment?.let { TwoImageFilter(it).apply {
                            setFirstBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url1) }.submit().get())
                            // The bitmaps are fetched one after another, so the delay grows with
                            // the number of images.
                            setSecondBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url2) }.submit().get())
                        }}
                    }
                    3 -> {
                        data?.fragment?.let { ThreeImageFilter(it).apply {
                            setFirstBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url1) }.submit().get())
                            setSecondBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url2) }.submit().get())
                            setThirdBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url3) }.submit().get())
                        }}
                    }
                    4 -> {
                        data?.fragment?.let { FourImageFilter(it).apply {
                            setFirstBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url1) }.submit().get())
                            setSecondBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url2) }.submit().get())
                            setThirdBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url3) }.submit().get())
                            setFourthBitmap(Glide.with(context.applicationContext).asBitmap().apply { load(url4) }.submit().get())
                        }}
                    }
                    else -> {
                        GPUImageFilter()
                    }
                }
                else -> data?.fragment?.let { ZeroImageFilter(it) } ?: GPUImageFilter()
            }
        }
    }
}
