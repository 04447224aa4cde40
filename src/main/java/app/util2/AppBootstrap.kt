/*
 * Runs one-time process setup and decides whether a launching Activity should close itself. init
 * calls configureRx and then stopFinalizerWatchdog: the first only sets a system property, and the
 * second reaches a runtime-internal daemon through reflection and prints any failure.
 * handleLaunchIntent does not depend on init. It inspects the Activity's own Intent and returns
 * true only after it has called finish, so a caller can stop its own setup on that result.
 */
package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import account.api.AccountManager
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.profile.MainActivityData

object AppBootstrap {

    /** The object itself, for callers that reach it as `AppBootstrap.instance`. */
    @JvmField
    val instance: AppBootstrap = this

    fun init() {
        configureRx()
        stopFinalizerWatchdog()
    }


    /**
     * A property set after RxJava has already read it has no effect, so this belongs early in
     * start-up.
     */
    fun configureRx() {
        // 将 RxJava 的 purge 间隔设为一小时
        System.setProperty("rx2.purge-period-seconds", "3600")
    }

    /**
     * 通过反射停止 FinalizerWatchdogDaemon
     */
    @SuppressLint("PrivateApi")
    fun stopFinalizerWatchdog() {
        try {
            // The nested daemon class is looked up by its binary name; on a runtime without it,
            // forName throws and the catch below handles it.
            val daemonClass = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            // stop is declared on the superclass, so it is looked up there. If there is no
            // superclass, stopMethod stays null and the invoke below is skipped.
            val stopMethod = daemonClass.superclass?.getDeclaredMethod("stop")
            stopMethod?.isAccessible = true

            val fieldInstance = daemonClass.getDeclaredField("INSTANCE")
            fieldInstance.isAccessible = true

            // INSTANCE is a static field, so get(null) reads the daemon singleton, and stop is
            // invoked on it.
            stopMethod?.invoke(fieldInstance.get(null))
        } catch (e: Throwable) {
            // Any Throwable, including reflection and access errors, is only printed, so start-up
            // carries on either way.
            e.printStackTrace()
        }
    }

    /**
     * 处理从 Launcher 或浏览器链接启动的 Intent
     *
     * 1. 判断这个Activity是不是从Launcher启动进来的，如果是的话就移除本Activity，保留栈内的
     * 2. 判断这个Activity是不是从浏览器链接启动进来的，如果是就移除本Activity，已登录时跳至主页，否则跳至登录
     * @return 是否已关闭本Activity
     */
    fun handleLaunchIntent(activity: Activity): Boolean {
        // When the Activity is task root, nothing is closed and the method returns false.
        if (!activity.isTaskRoot) {
            activity.intent?.let { intent ->
                val intentAction = intent.action
                // A MAIN plus LAUNCHER intent arriving on a non-root Activity only finishes it,
                // leaving the existing stack in place.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intentAction) {
                    activity.finish()
                    return true
                }

                // DEFAULT together with BROWSABLE marks a link opened from a browser. Logged-in
                // users go to MainActivity with the link's data Uri, and others go to login; in
                // both cases this Activity finishes.
                if (intent.hasCategory(Intent.CATEGORY_DEFAULT) && (intent.hasCategory(Intent.CATEGORY_BROWSABLE))) {
                    if (AccountManager.isLoggedIn) {
                        val intent2Main = MainActivity.createIntent(
                            activity, MainActivityData(
                                uri = intent.data
                            )
                        )
                        MainActivity.start(activity, intent2Main)
                    } else {
                        LoginActivity.start(activity)
                    }

                    activity.finish()
                    return true
                }
            }
        }
        // Reached when the Activity is task root, has no intent, or matches neither category
        // combination.
        return false
    }

}
