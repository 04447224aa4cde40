/*
 * Keeps UI tip flags and the cached notification setting in one named SharedPreferences file, and
 * syncs that setting with the server. Each tip has a mark method that writes 1 or true and a
 * should method that compares against the unset default. fetchSetting() and uploadSetting() cache
 * every setting the server returns through saveSetting(). loadSetting() reads it back only for the
 * signed-in user.
 */
package app.setting.notification

import account.api.AccountManager
import android.content.SharedPreferences
import app.net.RetrofitManager
import app.setting.api.UserSettingApi
import app.util2.JsonUtils
import app.util2.PreferencesHolder
import cn.com.cybetix.pick.app.setting.data.NotificationSetting
import com.alibaba.fastjson.JSON
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object SettingStore {

    /** Callers written against a Java singleton reach the object as `SettingStore.instance`. */
    val instance: SettingStore get() = this
    private const val SHARED_NAME = "soda_account"

    private fun preferences(): SharedPreferences = PreferencesHolder.openPreferences(SHARED_NAME)

    fun markNotificationTipShown() {
        preferences().edit().putInt("key_notification_open_tip", 1).apply()
    }

    /**
     * Unset reads as 0, so the tip shows until markNotificationTipShown() stores 1.
     */
    fun shouldShowNotificationOpenTip(): Boolean {
        return preferences().getInt("key_notification_open_tip", 0) < 1
    }

    fun shouldShowPermissionUpdate(): Boolean {
        return preferences().getInt("permission_version", 0) < 1
    }

    fun markPermissionVersion() {
        preferences().edit().putInt("permission_version", 1).apply()
    }

    fun markMainNotificationTipShown() {
        preferences().edit().putInt("key_main_notification_open_tip", 1).apply()
    }

    fun shouldShowMainNotificationTip(): Boolean {
        return preferences().getInt("key_main_notification_open_tip", 0) < 1
    }

    fun markPickDetailTipShown() {
        preferences().edit().putBoolean("KEY_HAS_SHOW_PICK_DETAIL_TIP", true).apply()
    }

    /**
     * Reading also marks: the first call stores the flag and returns true, and every later call
     * returns false.
     */
    fun shouldShowPickDetailTip(): Boolean {
        val shown = preferences().getBoolean("KEY_HAS_SHOW_PICK_DETAIL_TIP", false)
        if (!shown) {
            markPickDetailTipShown()
        }
        return !shown
    }

    fun getHostBuildType(): String? {
        // Returns an empty string, not null, when nothing has been stored.
        return preferences().getString("host_build_type", "")
    }

    fun setHostBuildType(type: String?) {
        preferences().edit().putString("host_build_type", type).apply()
    }

    fun loadSetting(): NotificationSetting? {
        // A missing or empty string is treated as no cached setting.
        val raw = preferences().getString("notification_setting", null)?.takeIf { it.isNotEmpty() }
        if (raw != null) {
            val setting = JSON.parseObject(raw, NotificationSetting::class.java)
            // A cached setting is returned only if its userID matches AccountManager.userId, so
            // one account never gets another's cached settings; otherwise the result is null.
            if (setting != null && setting?.let { it.userID == AccountManager.userId } == true) {
                return setting
            }
        }
        return null
    }

    fun saveSetting(setting: NotificationSetting) {
        preferences().edit().putString("notification_setting", setting.toJson()).apply()
    }

    /**
     * The response is written to the cache in doOnNext, which happens only when the Observable is
     * subscribed and the server emits.
     */
    fun fetchSetting(): Observable<NotificationSetting> {
        return RetrofitManager.buildService(UserSettingApi::class.java)
            .getUserSetting()
            .doOnNext(SettingSyncConsumer)
    }

    fun uploadSetting(setting: NotificationSetting): Observable<NotificationSetting> {
        // The setting is sent as a string map; the server's reply, not the argument, is what gets
        // cached.
        val params = JsonUtils.toStringMap(setting)
        return RetrofitManager.buildService(UserSettingApi::class.java)
            .updateUserSetting(params)
            .doOnNext(SettingPushConsumer)
    }

    private object SettingPushConsumer : Consumer<NotificationSetting> {
        override fun accept(value: NotificationSetting) {
            saveSetting(value)
        }
    }

    private object SettingSyncConsumer : Consumer<NotificationSetting> {
        override fun accept(value: NotificationSetting) {
            saveSetting(value)
        }
    }
}
