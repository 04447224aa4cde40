/*
 * Only this subtype makes the parent converter parse the whole body as the declared type.
 */
package cn.com.cybetix.pick.sys.network.converter

import java.lang.reflect.Type
import okhttp3.ResponseBody

class FastJsonCustomResponseBodyConverter<T>(type: Type) : FastJsonResponseBodyConverter<T>(type){

    override fun convert(value: ResponseBody): T {
        return super.convert(value)
    }
}
