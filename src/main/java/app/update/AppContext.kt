package app.update

import android.content.Context
import cn.com.cybetix.pick.utils.AppUtils

/**
 * The application context, the app's shared services and the facts of the installed APK.
 */
object AppContext {

    /** Java callers reach the object as `AppContext.instance`. */
    @JvmField
    val instance: AppContext = this

    private val services = HashMap<Class<*>, Any>()

    /** The application context; null before the app is up. */
    val context: Context?
        @JvmName("context") get() = try {
            AppUtils.getApplication()
        } catch (e: Exception) {
            null
        }

    fun getContext(): Context? = context

    /**
     * The shared instance of a service class, made on first use with its (Context) or no-argument
     * constructor; null for an interface or a class that cannot be made.
     */
    @Synchronized
    fun <T> resolve(cls: Class<T>): T? {
        services[cls]?.let { return cls.cast(it) }
        val service: T = try {
            val ctx = context
            val withContext = cls.constructors.firstOrNull {
                it.parameterTypes.size == 1 && it.parameterTypes[0] == Context::class.java
            }
            cls.cast(if (withContext != null && ctx != null) withContext.newInstance(ctx) else cls.newInstance())
        } catch (e: Exception) {
            return null
        }
        services[cls] = service as Any
        return service
    }

    /** Facts of the installed APK; null before the app is up. */
    val apkInfo: ApkInfo?
        get() = context?.let { ApkInfo(it.packageManager.getInstallerPackageName(it.packageName)) }

    /**
     * @param channel where the APK was installed from (the installer's package name), null when unknown.
     */
    class ApkInfo(val channel: String?)
}
