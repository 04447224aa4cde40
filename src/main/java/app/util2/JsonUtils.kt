/*
 * Wraps fastjson parsing and serialization so failures print a stack trace and yield null or an
 * empty map instead of throwing. registerAdapters installs custom adapters into the global parser
 * and serializer configs, which parseObject, parseArray and toJson then use, so it must run before
 * those types are converted.
 */
package app.util2

import app.util2.jsonadapter.RouteActionFormatAdapter
import cn.com.cybetix.pick.app.pick.SDColor
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.app.setting.data.Time
import cn.com.cybetix.pick.utils.jsonadapter.SdColorFormatAdapter
import cn.com.cybetix.pick.utils.jsonadapter.TimeFormatAdapter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.ParserConfig
import com.alibaba.fastjson.serializer.SerializeConfig

object JsonUtils {

    /** The object itself, for callers that reach it as `JsonUtils.instance`. */
    @JvmField
    val instance: JsonUtils = this
    fun registerAdapters() {
        //for time adapter
        ParserConfig.getGlobalInstance().deserializers.put(Time::class.java, TimeFormatAdapter())
        SerializeConfig.getGlobalInstance().put(Time::class.java, TimeFormatAdapter())
        ParserConfig.getGlobalInstance().deserializers.put(SDColor::class.java, SdColorFormatAdapter())
        SerializeConfig.getGlobalInstance().put(SDColor::class.java, SdColorFormatAdapter())

        // RouteActionBean gets only a deserializer, so serializing it keeps fastjson's default
        // handling.
        ParserConfig.getGlobalInstance().deserializers.put(RouteActionBean::class.java, RouteActionFormatAdapter())
    }

    val parserConfig = ParserConfig()

    fun <T> parseArray(text: String, clazz: Class<T>): List<T>? {
        return try {
            JSON.parseArray(text, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun toJson(obj: Any?): String? {
        return try {
            JSON.toJSONString(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> parseObject(text: String, clazz: Class<T>): T? {
        return try {
            // Passes the global ParserConfig explicitly, so adapters from registerAdapters apply.
            JSON.parseObject(text, clazz, ParserConfig.global)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Round-trips obj through JSON text into a JSONObject and copies each pair with non-null key
     * and value as strings, in the object's iteration order; a failure returns whatever was copied
     * so far.
     */
    fun toStringMap(obj: Any?): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        try {
            JSON.parseObject(JSON.toJSONString(obj))?.entries?.forEach {
                if (it.key != null && it.value != null) {
                    map[it.key.toString()] = it.value.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }
}
