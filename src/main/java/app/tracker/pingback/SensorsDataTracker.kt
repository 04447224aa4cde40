/*
 * Wraps the Sensors Data analytics SDK for the app's event tracking. The init block creates the
 * shared SDK instance for the configured server URL, registers fixed super properties, sets flush
 * and cache limits, and turns on automatic app start and end events. The other methods forward to
 * that instance: track turns a parameter map into JSON properties, login and logout add or remove
 * the pickUserID super property around the SDK's own login and logout, and trackInstallation
 * reports the install channel. If creating the instance throws, sdk stays null and every later
 * call does nothing.
 */
package app.tracker.pingback

import android.content.Context
import app.config.AppConfig
import app.update.AppContext
import app.util2.ActivityLogger
import cn.com.cybetix.pick.app.account.entity.UserInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

class SensorsDataTracker (context: Context) : EventTracker {
    private val serverUrl = AppConfig.sensorsUrl
    private var sdk: SensorsDataAPI? = null

    init {
        // Any Throwable is caught, so a failing SDK setup never stops construction of this
        // tracker.
        try {
            sdk = SensorsDataAPI.sharedInstance(context, serverUrl)
            sdk?.enableLog(false)
            val properties = JSONObject()
            properties.put(
                "PlatformType", "android"
            )
            properties.put(
                "AppName", "Pick"
            )
            properties.put(
                "isTest", false
            )
            sdk?.registerSuperProperties(properties)
            sdk?.setFlushInterval(10000)
            sdk?.setMaxCacheSize(10000)
            sdk?.setFlushBulkSize(100)
            sdk?.enableAutoTrack(
                listOf(
                    SensorsDataAPI.AutoTrackEventType.APP_START,
                    SensorsDataAPI.AutoTrackEventType.APP_END
                )
            )
            val anonymousId = sdk?.anonymousId
            ActivityLogger.logInfo("sensor", "anonymousId:$anonymousId")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun getAnonymousId(): String?{
        return sdk?.anonymousId
    }

    fun logout() {
        // The logout event is tracked and flushed before pickUserID is unregistered, so that event
        // still carries the user ID.
        track("logoutClient")
        sdk?.flush()
        sdk?.unregisterSuperProperty("pickUserID")
        sdk?.logout()
    }

    fun trackInstallation() {
        // Nothing is sent when apkInfo or its channel is null.
        val downloadChannel = AppContext.apkInfo?.channel
        downloadChannel?.let {
            val downloadChannel = it
            val properties = JSONObject().apply {
                put("DownloadChannel", downloadChannel)
                put("AppName", "Pick")
            }
            sdk?.trackInstallation("AppInstall", properties)
        }
    }

    fun login(pickUserId: String?, user: UserInfo?){
        val property = JSONObject().apply {
            put("pickUserID", pickUserId)
        }
        // As a super property, pickUserID is attached to every later event until logout
        // unregisters it.
        sdk?.registerSuperProperties(property)
        sdk?.login(pickUserId, buildUserProperties(user))
    }

    /**
     * A null user gives an empty object. The avatar prefers the first picture's URL, else
     * user.avatar; avatarCount is the list size, or 1 when the list is null.
     */
    fun buildUserProperties(user: UserInfo?): JSONObject {
        return user?.let {
            JSONObject().apply {
                put("userName", user.userName)
                val pics = user.userPicList
                put("avatar", pics?.getOrNull(0)?.photoUrl ?: user.avatar)
                put("avatarCount", pics?.size ?: 1)
                put("age", user.age)
                put("city", user.city)
                put("pickCount", user.pickCount)
                put("pickedCount", user.bePickedcount)
            }
        } ?: JSONObject()
    }

    override fun track(event: String, params: Map<String, Any?>?) {
        if (params == null) {
            sdk?.track(event)
        } else {
            // An empty parameter map tracks the event without properties
            if (params.isEmpty()) {
                sdk?.track(event)
                return
            }
            val properties = JSONObject().apply {
                params.forEach {
                    // Null values are dropped, so {"a" to 1, "b" to null} sends only a.
                    it.value?.let { value -> put(it.key, value) }
                }
            }
            sdk?.track(event, properties)
        }
    }
}
