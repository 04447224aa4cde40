/*
 * Deserializes a themed message with Gson and accepts both snake_case and camelCase keys for its
 * content fields.
 */
package cn.com.cybetix.pick.app.message.entity

import com.google.gson.annotations.SerializedName

import app.encode.GsonProvider
import app.json.JsonSerializable

data class CustomTheme1(
        val type: Int,
        @SerializedName(value = "message_content", alternate = ["messageContent"])
        val data: Data?) : JsonSerializable {
    companion object {
        /**
         * Null input gives null without calling Gson.
         */
        fun fromJson(json: String?): CustomTheme1? = if (json == null) null else GsonProvider.gson().fromJson(json, CustomTheme1::class.java)
    }

    /**
     * Every field may be null after parsing, so read the title through messageTitle.
     */
    data class Data(
            /**
             * 消息标题。请使用方法 [Data.getMessageTitle]，而不是直接使用本属性。
             *
             * 真实是由 `title` 或 `content` 决定
             */
            val title: String?,
            /**
             * 真实内容。
             */
            val content: String?,
            @SerializedName(value = "action_title", alternate = ["actionTitle"])
            val actionTitle: String?,
            @SerializedName(value = "go_action", alternate = ["goAction"])
            val goAction: String?,
            @SerializedName(value = "pic_url", alternate = ["picUrl"])
            val picUrl: String?) : JsonSerializable {

        /**
         * Uses title, then content, then an empty string, skipping values that are null or empty;
         * for example, title "" and content "Hi" give "Hi".
         */
        val messageTitle: String
            get() = title?.takeIf { it.isNotEmpty() } ?: (content?.takeIf { it.isNotEmpty() } ?: "")
    }
}
