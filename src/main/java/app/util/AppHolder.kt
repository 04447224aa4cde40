package app.util

import android.content.Context
import android.view.WindowManager
import cn.com.cybetix.pick.utils.AppUtils

/**
 * The application context and the names under which it hands out system services.
 */
object AppHolder {

    /** Null before the application is up. */
    val context: Context?
        get() = try {
            AppUtils.getApplication()
        } catch (e: Exception) {
            null
        }

    /** Service name for each system service class the app asks for. */
    val systemServices: Map<Class<*>, String> = mapOf(
        WindowManager::class.java to Context.WINDOW_SERVICE
    )
}
