package cn.com.cybetix.pick.feed

import account.api.AccountManager
import account.api.sms.SmsCountdown
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.home.HomeRecommendFragment
import cn.com.cybetix.pick.app.pick.CommonPickAdapter
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.waitUntil
import org.robolectric.Robolectric

/** Logs in the way SMSVerifyActivity does: the code is sent, then AccountManager.loginWithSmsCode. */
fun loginAs(mobile: String = "+8613800000001") {
    var done = false
    var error: Throwable? = null
    SmsCountdown.getInstance().requestCode(mobile, 10)
        .concatMap { AccountManager.loginWithSmsCode(mobile, BackendServer.smsCode(mobile)) }
        .subscribe({ done = true }, { error = it })
    waitUntil("login") { done || error != null }
    error?.let { throw it }
}

/** MainActivity as the app opens it after login, its feed tab loaded. */
fun openFeed(): Pair<MainActivity, RecyclerView> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val list = main.feed().findViewById<RecyclerView>(R.id.recycler_view)
    waitUntil("the feed") { (list.adapter?.itemCount ?: 0) > 0 }
    return main to list
}

/** The feed tab's view (the other tabs have views with the same ids). */
fun MainActivity.feed(): View =
    supportFragmentManager.fragments.first { it is HomeRecommendFragment }.requireView()

fun RecyclerView.items(): List<Any?> = (adapter as CommonPickAdapter).getDataList().orEmpty()

/** Lets the list lay out again (tests run on a screen tall enough for every row). */
fun RecyclerView.layoutAll() {
    requestLayout()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}

fun View.findAll(id: Int): List<View> {
    val out = ArrayList<View>()
    if (this.id == id) out.add(this)
    if (this is ViewGroup) for (i in 0 until childCount) out.addAll(getChildAt(i).findAll(id))
    return out
}

/** Lets [millis] pass, for the app's timers (real time) and its animations (the looper's clock). */
fun settle(millis: Long = 900) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        Thread.sleep(10)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
    }
}

/** The user allows what the app asks for. */
fun grantAll() {
    org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
        *cn.com.cybetix.pick.sys.PermissionModel.allPermissions)
}

fun RecyclerView.pickRow(activityId: Long): Int =
    items().indexOfFirst { it is WrapperPickInfo && it.activityInfoWithPicks?.getActivityId() == activityId }

/** A finger dragging the view's content upwards, from near its bottom to near its top. */
fun dragUp(view: View) {
    val x = view.width / 2f
    val from = view.height - 10f
    val t = android.os.SystemClock.uptimeMillis()
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0))
    for (i in 1..20) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, from - i * (from - 10f) / 20, 0))
    }
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, 10f, 0))
}
