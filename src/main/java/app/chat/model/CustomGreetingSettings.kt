/*
 * Keeps a per-user greeting text and show flag in a SharedPreferences file keyed by the current
 * account id. load reads them with defaults of the built-in text and false. reset and save write
 * them with apply, ask MessageManager to refresh its badge, and return the written values so
 * callers need not reload. AppContext.context must already be set, or the !! throws.
 */
package app.chat.model

import android.content.Context
import android.content.SharedPreferences
import account.api.AccountManager
import app.message.api.MessageManager
import app.update.AppContext

class CustomGreetingSettings(val text: String?,
                             val show: Boolean) {
    companion object {

        fun load(): CustomGreetingSettings {
            val preferences = getPreferences(AppContext.context!!, AccountManager.userId)
            return CustomGreetingSettings(preferences.getString("text", "添加新朋友"),
                    preferences.getBoolean("show", false))
        }

        fun reset(): CustomGreetingSettings {
            val preferences = getPreferences(AppContext.context!!, AccountManager.userId)
            preferences.edit().putString("text", "添加新朋友").putBoolean("show", false).apply()
            MessageManager.getInstance().refreshBadge()

            return CustomGreetingSettings("添加新朋友", false)
        }

        fun save(text: String, show: Boolean): CustomGreetingSettings {
            val preferences = getPreferences(AppContext.context!!, AccountManager.userId)
            preferences.edit().putString("text", text).putBoolean("show", show).apply()
            MessageManager.getInstance().refreshBadge()

            return CustomGreetingSettings(text, show)
        }

        /**
         * There is one private preferences file per user id, e.g. user 42 reads soda_custom_42, so
         * switching accounts switches settings.
         */
        fun getPreferences(context: Context, userId: Long): SharedPreferences = context.getSharedPreferences("soda_custom_$userId", Context.MODE_PRIVATE)
    }

}
