/*
 * Gives implementers a default toJson that serializes the object itself with fastjson.
 */
package app.json

import com.alibaba.fastjson.JSON

interface JsonSerializable {
    fun toJson(): String {
        return JSON.toJSONString(this)
    }
}
