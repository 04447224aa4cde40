/*
 * JSON-mapped point of interest with address parts, a name, a uid and a flag icon read from
 * flag_icon.
 */
package cn.com.cybetix.pick.app.account.entity

import com.alibaba.fastjson.annotation.JSONField

import app.json.JsonSerializable

class POIInfo(
    val address: String?,
    val area: String?,
    val city: String?,
    val name: String?,
    val province: String?,
    val uid: String?,
    @JSONField(name = "flag_icon")
    val flag: String?
) : JsonSerializable
