package app.filter

import android.content.Context
import app.emoji.io.FileUtils
import app.util2.JsonUtils
import cn.com.cybetix.pick.utils.AppUtils
import com.cybetix.filter.FilterData
import i.c.j_2
import i.c.w.f_2
import java.io.IOException

object FilterManager
{
    @Throws(IOException::class)
    fun loadFilters(): MutableList<FilterData>? {
        val jsonString = FileUtils.readString(AppUtils.getApp().assets.open("filter.json"))
        val list = JsonUtils.parseArray(jsonString, FilterData::class.java)
        list?.add(0, FilterData(null, null, "原片", "原片"))
        return list
    }

    fun loadFilterImages(data: FilterData?, context: Context): j_2<j.a.a.a.a.c.a> {
        val url1 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(0) ?: "-"}"
        val url2 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(1) ?: "-"}"
        val url3 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(2) ?: "-"}"
        val url4 = "file:///android_asset/filter/${data?.chineseName}/${data?.images?.getOrNull(3) ?: "-"}"
        return j_2.b(data).a(i.c.b0.b.b()).c(FilterImageMapper(data, context, url1, url2, url3, url4))
    }

    private class FilterImageMapper(
        private val data: FilterData?,
        private val context: Context,
        private val url1: String,
        private val url2: String,
        private val url3: String,
        private val url4: String
    ) : f_2<FilterData, j.a.a.a.a.c.a?> {
        override fun apply(t: FilterData): j.a.a.a.a.c.a? {
            val size = data?.images?.size ?: 0
            return when {
                size > 0 -> when (size) {
                    1 -> {
                        data?.fragment?.let { j.a.a.a.a.c.b(it).apply {
                            a(h.e.a.c_2.e(context.applicationContext).b().apply { a(url1) }.M().get())
                        }
                        }
                    }
                    2 -> {
                        data?.fragment?.let { TwoImageFilter(it).apply {
                            setFirstBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url1) }.M().get())
                            setSecondBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url2) }.M().get())
                        }}
                    }
                    3 -> {
                        data?.fragment?.let { ThreeImageFilter(it).apply {
                            setFirstBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url1) }.M().get())
                            setSecondBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url2) }.M().get())
                            setThirdBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url3) }.M().get())
                        }}
                    }
                    4 -> {
                        data?.fragment?.let { FourImageFilter(it).apply {
                            setFirstBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url1) }.M().get())
                            setSecondBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url2) }.M().get())
                            setThirdBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url3) }.M().get())
                            setFourthBitmap(h.e.a.c_2.e(context.applicationContext).b().apply { a(url4) }.M().get())
                        }}
                    }
                    else -> {
                        null
                    }
                }
                else -> data?.fragment?.let { ZeroImageFilter(it) }
            }
        }
    }
}
