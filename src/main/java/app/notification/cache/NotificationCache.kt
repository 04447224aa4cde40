/*
 * Persists one notification summary per signed-in account in the soda_notification preferences.
 * save writes it together with the current user id. load gives it back only for that same user,
 * and only when it is complete. clear blanks the fields so later loads return the empty cache.
 */
package app.notification.cache

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import account.api.AccountManager
import app.util2.PreferencesHolder

class NotificationCache(
    val text: String?,
    val unreadCount: Int,
    private val type: Int,
    private val time: Long
) {
    constructor() : this("", 0, 0, 0L)

    fun save() {
        getPreferences().edit()
            .putLong("uid", AccountManager.userId)
            .putString("text", text)
            .putInt("unreadCount", unreadCount)
            .putInt("type", type)
            .putLong("time", time)
            .apply()
    }

    /**
     * The uid is kept, but count and type become -1, which load treats as no cache.
     */
    fun clear() {
        getPreferences()
            .edit()
            .putString("text", null)
            .putInt("unreadCount", -1)
            .putInt("type", -1)
            .putLong("time", 0L)
            .apply()
    }

    companion object {
        fun load(): NotificationCache {
            val pref = getPreferences()
            val uid = AccountManager.userId
            if (pref.getLong("uid", 0L) != uid) {
                return NotificationCache()
            }

            val text = pref.getString("text", "")
            val count = pref.getInt("unreadCount", -1)
            val type = pref.getInt("type", -1)
            val time = pref.getLong("time", 0L)

            // An entry with unreadCount 0 or type -1 yields the empty cache even when text is
            // present.
            if (!TextUtils.isEmpty(text) && count > 0 && type != -1) {
                return NotificationCache(text, count, type, time)
            }
            return NotificationCache()
        }

        fun getSavedTime(context: Context): Long {
            // Unlike load, this ignores the stored uid and the context argument.
            return getPreferences().getLong("time", 0L)
        }

        private fun getPreferences(): SharedPreferences {
            val preferencesName = "soda_notification"
            return PreferencesHolder
                .openPreferences(preferencesName)
        }
    }
}
