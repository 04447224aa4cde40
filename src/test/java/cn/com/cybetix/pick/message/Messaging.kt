package cn.com.cybetix.pick.message

import account.api.AccountManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.im.notify.NimSessionManager
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.message.MessageMainFragment
import cn.com.cybetix.pick.app.main.profile.MainActivityData
import cn.com.cybetix.pick.utils.AppUtils
import cn.com.cybetix.pick.login
import cn.com.cybetix.pick.waitUntil
import com.netease.nimlib.sdk.NimServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import cn.com.cybetix.pick.app.setting.texts
import android.widget.TextView

/** Seed users of the stand-in backend. */
const val XIAOMING = "+8613800000001"
const val FRIEND = 1002L
const val STRANGER = 1003L

/**
 * Logs in by SMS code through AccountManager (which logs in to IM with NimSessionManager.login2) and
 * waits for the IM login. Robolectric keeps statics between tests: the IM observers registered once
 * per process and the activity stack of earlier tests are dropped first.
 */
fun loginAs(mobile: String): Long {
    NimSessionManager::class.java.getDeclaredField("loggedIn").apply { isAccessible = true }.set(NimSessionManager, false)
    AppUtils.getActivityStack().clear()
    login(mobile)
    val id = BackendServer.userIdOf(mobile)
    waitUntil("IM login") { NimServer.onlineAccount() == id.toString() && AccountManager.userId == id }
    return id
}

/** A finger on [view] inside [rv] for [hold] ms, as the lists' item touch listeners read it. */
fun tap(rv: RecyclerView, view: View, hold: Long = 50) {
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    val rvAt = IntArray(2).also { rv.getLocationOnScreen(it) }
    val x = (at[0] + view.width / 2).toFloat()
    val y = (at[1] + view.height / 2).toFloat()
    val t = SystemClock.uptimeMillis()
    fun send(action: Int) = rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)
        .apply { offsetLocation(-rvAt[0].toFloat(), -rvAt[1].toFloat()) })
    send(MotionEvent.ACTION_DOWN)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold))
    send(MotionEvent.ACTION_UP)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Long press on [view] inside [rv]. */
fun longPress(rv: RecyclerView, view: View) = tap(rv, view, 1000)

/** The n-th row of [rv] once laid out. */
fun row(rv: RecyclerView, position: Int): View {
    waitUntil("row $position") { rv.findViewHolderForAdapterPosition(position) != null }
    return rv.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The main screen opened on its messages tab, as a notification opens it. */
fun messagesTab() = Robolectric.buildActivity(MainActivity::class.java,
    MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivityData(which = MainActivity.userKind))).setup()

/** The messages tab's conversation list. */
fun rows(main: MainActivity): RecyclerView =
    main.supportFragmentManager.fragments.filterIsInstance<MessageMainFragment>().single()
        .requireView().findViewById(R.id.recycler_view)

/** Taps the view showing [text] in the dialog on screen. */
fun choose(text: String) {
    try {
        waitUntil("dialog with $text") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { find(it, text) } != null
        }
    } catch (e: AssertionError) {
        throw AssertionError("no $text: toast ${ShadowToast.getTextOfLatestToast()}, dialog ${ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }}")
    }
    find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()
    ShadowLooper.idleMainLooper()
}

private fun find(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
    else -> null
}
