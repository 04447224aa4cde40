/*
 * Routes app log calls through one shared object: activity lifecycle calls write a
 * "method:ActivityClass" line to Crashlytics and then pass the class name to logError, while
 * logEvent forwards to logInfo with an empty tag.
 */
package app.util2

import android.app.Activity

object ActivityLogger {

    /** The object itself, for callers that reach it as `ActivityLogger.instance`. */
    @JvmField
    val instance: ActivityLogger = this

    fun logException(e: Exception?) {
    }

    fun logEvent(name: String?) {
        logInfo("", name)
    }

    fun logInfo(tag: String?, info: String?) {
    }

    fun logError(tag: String?, error: String?) {
    }

    fun logWarning(tag: String?, warning: String?) {
    }

    fun logActivity(method: String?, activity: Activity?) {
        com.crashlytics.android.Crashlytics.log("${method ?: ""}:${activity?.javaClass?.name ?: ""}")
        logError(method, activity?.javaClass?.name ?: "")
    }

    fun logActivityStatus(status: Int, method: String?, activity: Activity?) {
        com.crashlytics.android.Crashlytics.log("${method ?: ""}:${activity?.javaClass?.name ?: ""}")
        // Only creation and destruction go on to logError, tagged for example
        // "activity_status_onActivityCreated"; other methods reach Crashlytics alone.
        when (method) {
            "onActivityCreated", "onActivityDestroyed" ->
                logError("activity_status_$method", activity?.javaClass?.name ?: "")
        }
    }

}
