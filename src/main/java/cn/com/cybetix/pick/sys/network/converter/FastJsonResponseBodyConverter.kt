/*
 * Turns a JSON response body into the declared type and turns server status codes into exceptions.
 * When the declared type is an AllResponse or BaseResponse, or the custom subclass is in use, the
 * whole body is parsed as that type; otherwise the body is read as an AllResponse envelope and
 * only its data is converted. The envelope is kept in r so that a nonzero status.code throws, with
 * 10502, 10503 and 10505 mapped to their own exceptions, and a null data throws as well.
 */
package cn.com.cybetix.pick.sys.network.converter

import app.net.ApiException
import app.net.DialogException
import app.net.ErrorToastException
import app.net.SessionExpiredException
import cn.com.cybetix.pick.base.entity.AllResponse
import cn.com.cybetix.pick.base.entity.BaseResponse
import cn.com.cybetix.pick.base.entity.EmptyObject
import com.alibaba.fastjson.JSON
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter

open class FastJsonResponseBodyConverter<T> constructor(
        val type: Type
) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T {
        val response: String = value.string()
        var r: BaseResponse<*, *>? = null
        // Example: a declared type of AllResponse<Foo> returns the envelope itself, while a
        // declared type of Foo returns only its data field.
        val result = if (this is FastJsonCustomResponseBodyConverter<*> || (type is ParameterizedType && (type.rawType == AllResponse::class.java || type.rawType == BaseResponse::class.java))) {
            JSON.parseObject<Any>(response, type).apply {
                r = this as (BaseResponse<*, *>?)
            }
        } else {
            JSON.parseObject(response, AllResponse::class.java)?.apply {
                r = this as? (BaseResponse<*, *>)
            }?.run {
                // A JSON object or array in data is serialized again and parsed against the
                // declared type; plain values pass through as they are.
                if (data is JSON) {
                    JSON.parseObject<Any>(data.toString(), type)
                } else {
                    data ?: null
                }
            }
        }
        // A null result fails here when the body held no envelope or its status code is 0;
        // nonzero codes throw their own exceptions below.
        if (result == null) {
            if (r == null || r?.status?.code == 0) {
                throw Exception("结果解析异常")
            }
        }
        r?.run {
            // Copies the envelope's toast into status.message so the thrown exception carries it.
            status.message = r?.toast
            if (status.code != 0) {
                when (status.code) {
                    10502 -> {
                        throw ErrorToastException(status.code, status.errMsg
                                ?: "", status.message ?: "")
                    }
                    10503 -> {
                        throw DialogException(status.code, status.errMsg
                                ?: "", status.message ?: "")
                    }
                    10505 -> {
                        throw SessionExpiredException(status.code, status.errMsg
                                ?: "", status.message ?: "")
                    }
                    else -> {
                        throw ApiException(status.code, status.errMsg
                                ?: "", status.message ?: "")
                    }
                }
            }
            if (data == null) {
                throw Exception("result 为空")
            }
        }
        return result as T
    }

    class Response(nextPage: Int, totalCount: Int, opStatus: BaseResponse.Status, data: String, extraInfo: EmptyObject, @Suppress("PropertyName") override val toast: String) : AllResponse<String>(nextPage, totalCount, opStatus, data, extraInfo, toast = toast)
}
