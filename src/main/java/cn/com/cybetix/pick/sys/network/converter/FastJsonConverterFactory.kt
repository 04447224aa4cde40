/*
 * Supplies Retrofit with fastjson converters: every request body goes through
 * FastJsonRequestBodyConverter, and response bodies go through FastJsonCustomResponseBodyConverter
 * when the method carries a JsonBodyMarker annotation, otherwise through
 * FastJsonResponseBodyConverter.
 */
package cn.com.cybetix.pick.sys.network.converter

import app.net.JsonBodyMarker
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class FastJsonConverterFactory : Converter.Factory() {

    companion object {
        fun create(): FastJsonConverterFactory {
            return FastJsonConverterFactory()
        }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        // Never returns null, so Retrofit picks this converter for every body type it reaches.
        return FastJsonRequestBodyConverter<Any>()
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        annotations.forEach {
            if (it is JsonBodyMarker) {
                return FastJsonCustomResponseBodyConverter<Any>(type)
            }
        }
        return FastJsonResponseBodyConverter<Any>(type)
    }
}
