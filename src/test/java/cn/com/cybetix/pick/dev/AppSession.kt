/*
 * Runs the app from its launcher activity under Robolectric with native graphics, logs in by SMS,
 * and reaches the feed, printing each screen's view tree and saving a picture of it. run follows
 * the screens in order, taking each activity the previous one started through next and filling in
 * the fields a user would. show lays the decor view out at the display size, prints the visible
 * views with their text, draws the view into a bitmap and writes a PNG under target/app-run. texts
 * collects visible texts, so the last wait can look for the feed's content.
 */
package cn.com.cybetix.pick.dev

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.splash.SplashActivity
import cn.com.cybetix.pick.grantPermissions
import cn.com.cybetix.pick.next
import cn.com.cybetix.pick.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.io.File

/**
 * Not a test (Surefire's name patterns skip it): the body of RunApp. Starts the launcher activity against the
 * stand-in backend, logged out, and goes on as a new user would: the login screen, an SMS login with the code the
 * stand-in issued, the main screen with the feed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSession {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when no activity of the package answers the launcher intent; the activity
        // found is only printed, and SplashActivity is built with the same intent.
        val info = app.packageManager.queryIntentActivities(launcher, 0).first()
        println("launcher: " + info.activityInfo.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        println("permission request: " + grantPermissions(splash).joinToString())

        val login = next(splash, 20_000)
        show("1-login", login)
        val phone = "13800000001"
        login.findViewById<TextView>(R.id.btn_login).performClick()
        login.findViewById<EditText>(R.id.ed_content).setText(phone)
        login.findViewById<View>(R.id.btn_ok).performClick()

        val verify = next(login, 20_000)
        // The full mobile is tv_address's text followed by the typed number, the same form the
        // other tests pass to smsCode.
        val mobile = login.findViewById<TextView>(R.id.tv_address).text.toString() + phone
        val code = BackendServer.smsCode(mobile)
        println("the stand-in sent $mobile the code $code")
        verify.findViewById<EditText>(R.id.ed_content).setText(code)
        show("2-sms-verify", verify)
        verify.findViewById<View>(R.id.btn_ok).performClick()

        val main = next(verify, 20_000)
        // The feed loads from its refresh header's animation: let the clock run.
        try {
            // Each poll idles the main looper for 100 ms, moving the clock on so the header's
            // animation and the load it starts make progress; texts lays the window out before
            // reading it.
            waitUntil("the feed", 20_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); texts(main.window.decorView).any { it.contains("今日穿搭") } }
        } finally {
            // In finally, so the main screen is printed and saved even when the wait times out.
            show("3-main", main)
        }
    }

    private fun show(name: String, activity: Activity) {
        println("== screen: " + activity.javaClass.name)
        val root = activity.window.decorView
        // Measured and laid out first: an unmeasured decor view has zero width or height, and
        // createBitmap rejects a zero size.
        layout(root)
        dump(root, 0)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/app-run/$name.png")
        out.parentFile.mkdirs()
        // PNG is lossless, so compress ignores the quality of 100.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }

    private fun layout(root: View) {
        val metrics = root.resources.displayMetrics
        // EXACTLY specs force the root to the full display size, whatever its own layout
        // parameters ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    private fun texts(view: View): List<String> {
        layout(view.rootView)
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE skips its whole subtree, unlike texts in SettingSupport,
            // which collects every text.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // Empty texts are left off, so only views with content print a quoted string.
        val text = if (view is TextView && view.text.isNotEmpty()) " \"" + view.text + "\"" else ""
        println("  ".repeat(depth) + view.javaClass.simpleName + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
