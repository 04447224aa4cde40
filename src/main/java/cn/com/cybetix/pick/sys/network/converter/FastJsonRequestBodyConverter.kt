/*
 * Serializes any value to JSON bytes with fastjson and sends them as a UTF-8 application/json
 * request body.
 */
package cn.com.cybetix.pick.sys.network.converter

import com.alibaba.fastjson.JSON
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

class FastJsonRequestBodyConverter<T> : Converter<T, RequestBody> {
    val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

    override fun convert(value: T): RequestBody {
        val bytes: ByteArray = JSON.toJSONBytes(value)
        // Offset 0 and the full length send the whole array.
        return bytes.toRequestBody(MEDIA_TYPE, 0, bytes.size)
    }

}
