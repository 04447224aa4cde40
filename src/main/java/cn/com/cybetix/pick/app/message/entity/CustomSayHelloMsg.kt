/*
 * Parses a say-hello message with fastjson, where the json_content key maps to Data and dis_msg
 * maps to its content.
 */
package cn.com.cybetix.pick.app.message.entity

import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import com.alibaba.fastjson.annotation.JSONField

import app.json.JsonSerializable
import app.util2.JsonUtils

import kotlinx.android.parcel.Parcelize

@Parcelize
class CustomSayHelloMsg(val type: Int, @JSONField(name = "json_content") val data: Data?) : ParcelizeEntity {

    companion object {
        fun fromJson(json: String?): CustomSayHelloMsg? = json?.let { JsonUtils.parseObject(it, CustomSayHelloMsg::class.java) }
    }

    @Parcelize
    data class Data(@JSONField(name = "dis_msg") val content: String?) : Parcelable, JsonSerializable {
        /**
         * Gives an empty string when content is null or empty, so callers never receive null.
         */
        val messageTitle: String
            get() = content?.takeIf { it.length > 0 } ?: ""
    }
}
