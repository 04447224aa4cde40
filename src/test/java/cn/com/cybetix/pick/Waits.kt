package cn.com.cybetix.pick

import account.api.AccountManager
import account.api.sms.SmsApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import app.net.RetrofitManager
import backend.BackendServer
import io.reactivex.Observable
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the main looper until [done] holds: network calls answer on io threads and post their results to the
 * main thread, which Robolectric runs only when asked.
 */
fun waitUntil(what: String, timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Subscribes to [o] and runs the main looper until it answers; its error is thrown. */
fun <T> await(o: Observable<T>): T {
    var value: T? = null
    var error: Throwable? = null
    o.subscribe({ value = it }, { error = it })
    waitUntil("answer") { value != null || error != null }
    error?.let { throw it }
    return value!!
}

/** Logs in by SMS code as the app does, with the code the stand-in issued. */
fun login(mobile: String = "+8613800000001") {
    await(RetrofitManager.buildService(SmsApi::class.java).sendSmsCode(mobile, 10))
    await(AccountManager.loginWithSmsCode(mobile, BackendServer.smsCode(mobile)!!))
}

/** The user answers the permission request [activity] made with "allow"; returns what it asked for. */
fun grantPermissions(activity: Activity): Array<String> {
    waitUntil("the permission request") { shadowOf(activity).lastRequestedPermission != null }
    val request = shadowOf(activity).lastRequestedPermission
    shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
    @Suppress("DEPRECATION")
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    return request.requestedPermissions
}

/** The activity [from] starts next, created and shown. */
fun next(from: Activity, timeoutMillis: Long = 10_000): Activity {
    var intent: Intent? = null
    waitUntil("a screen after " + from.javaClass.simpleName, timeoutMillis) {
        intent = shadowOf(from).nextStartedActivity
        if (intent != null && intent!!.component == null) println("not a screen: $intent")
        intent?.component != null
    }
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent!!.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Waits for the toast [text]. */
fun toastIs(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }
