/*
 * Holds a user's two push-notification flags as JSON-serializable data; Default builds a new
 * all-zero instance on every call.
 */
package cn.com.cybetix.pick.app.setting.data

import app.json.JsonSerializable

class NotificationSetting(
    val pushPickedNotify: Int,
    val pushAddFriendNotify: Int,

    val userID: Long
) : JsonSerializable {

    companion object {
        val Default: () -> NotificationSetting = { NotificationSetting(0, 0, 0) }
    }

}
