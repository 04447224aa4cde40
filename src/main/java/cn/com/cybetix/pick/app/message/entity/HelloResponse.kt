/*
 * Gson maps the JSON key act to code and obj to tag.
 */
package cn.com.cybetix.pick.app.message.entity

import com.google.gson.annotations.SerializedName

import app.json.JsonSerializable

data class HelloResponse(

        @SerializedName(value = "act")
        val code: Int,
        @SerializedName(value = "obj")
        val tag: String?) : JsonSerializable
