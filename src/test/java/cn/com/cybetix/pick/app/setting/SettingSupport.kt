package cn.com.cybetix.pick.app.setting

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.cybetix.pick.waitUntil
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun View.findText(text: String): View? {
    if (this is TextView && this.text?.toString()?.contains(text) == true && isShown) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Every text under [root], shown or not. */
fun texts(root: View): List<String> = when (root) {
    is TextView -> listOf(root.text.toString())
    is android.view.ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the shown view with this text, or the nearest parent that takes the tap. */
fun View.tap(text: String) {
    waitUntil("'$text' shown") { findText(text) != null }
    var v: View? = findText(text)
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: return fail("'$text' takes no tap")).performClick()
}

fun Activity.tap(text: String) = window.decorView.tap(text)

fun Activity.shows(text: String) = window.decorView.findText(text) != null

fun dialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

/** Opens the activity this one started last, as the system would. */
fun <T : Activity> Activity.opened(cls: Class<T>): T {
    val intent = shadowOf(this).nextStartedActivity ?: throw AssertionError("nothing started, wanted ${cls.simpleName}")
    if (intent.component?.className != cls.name) fail("started ${intent.component?.className}, wanted ${cls.name}")
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Hands [child]'s result back to this screen, as the system does when it closes. */
fun Activity.answer(child: Activity) {
    waitUntil("${child.javaClass.simpleName} closed") { child.isFinishing }
    shadowOf(this).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}
