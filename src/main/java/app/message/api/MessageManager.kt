package app.message.api

import app.notification.cache.NotificationCache
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.utils.AppUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import event.hub.EventHub
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Keeps the app icon's unread badge in step with the unread chat messages and notifications, and
 * passes removed recent conversations on to the event hub.
 */
class MessageManager private constructor() {

    /** Counts the unread chat messages and notifications again and shows the sum on the badge. */
    fun refreshBadge() {
        val unread = NIMClient.getService(MsgService::class.java).totalUnreadCount + NotificationCache.load().unreadCount
        ShortcutBadger.applyCount(AppUtils.getApplication(), unread)
    }

    /** Same as [refreshBadge]. */
    fun updateBadge() = refreshBadge()

    /** Drops the count shown on the badge and counts again, after chats or notifications changed. */
    fun clearBadge() {
        ShortcutBadger.removeCount(AppUtils.getApplication())
        refreshBadge()
    }

    fun postMessage(message: RecentMessage?) {
        message?.let { EventHub.post(it) }
    }

    companion object {
        private val instance = MessageManager()

        @JvmStatic
        fun getInstance(): MessageManager = instance
    }
}
