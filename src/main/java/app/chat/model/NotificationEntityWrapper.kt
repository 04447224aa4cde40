/*
 * Pairs a numeric type with an optional Notification and an isUpdate flag.
 */
package app.chat.model

import cn.com.cybetix.pick.app.message.entity.Notification

data class NotificationEntityWrapper(val type: Int,
                                     val notification: Notification?,
                                     val isUpdate: Boolean) {
    companion object
}
