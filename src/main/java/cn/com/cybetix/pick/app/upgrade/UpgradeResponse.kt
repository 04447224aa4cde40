/*
 * Holds an upgrade-check result that Gson parses from JSON.
 */
package cn.com.cybetix.pick.app.upgrade

import app.json.JsonSerializable
import com.google.gson.annotations.SerializedName

/**
 * Annotated fields accept either camelCase or snake_case keys, so build_number or buildNumber both
 * fill buildNumber; the other fields must match the property name exactly.
 */
data class UpgradeResponse(

    @SerializedName("buildNumber", alternate = ["build_number"])
    val buildNumber: Int,

    @SerializedName("createTime", alternate = ["create_time"])
    val createTime: Long,

    val md5: String,

    val tips: String,

    val title: String,

    @SerializedName("updateTime", alternate = ["update_time"])
    val updateTime: Long,

    @SerializedName("updateTipDisplay", alternate = ["update_tip_display"])
    val updateTipDisplay: Int,

    @SerializedName("updateType", alternate = ["update_type"])
    val updateType: Int,

    val url: String,

    val version: String

) : JsonSerializable
