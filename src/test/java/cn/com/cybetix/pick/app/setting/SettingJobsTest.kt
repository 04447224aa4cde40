/*
 * Drives the settings screens under Robolectric against BackendServer, the way a user would: each
 * test logs in, builds MainActivity, taps rows by their visible text, and checks what the screens
 * show, toast or start, or what the server holds afterwards. One screen leads to the next through
 * opened, which reads the intent the current activity started and builds that activity, so a tap
 * must come before the opened call that follows it. Asynchronous results are polled with
 * waitUntil, and dialogs are read as the latest one ShadowDialog recorded. Rows that are not in
 * the settings list by default are added for one test and removed again through withRow.
 */
package cn.com.cybetix.pick.app.setting

import account.api.AccountManager
import account.api.UserApi
import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.net.RetrofitManager
import app.setting.notification.SettingStore
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.account.login.QQLoginEntryActivity
import cn.com.cybetix.pick.app.exceptions.JavaUncaughtExeptionShowActivity
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.login
import cn.com.cybetix.pick.next
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import cn.com.cybetix.pick.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import cn.com.cybetix.pick.widget.dialog.AlertDialog as AppDialog

@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {

    /**
     * The application context; shadowOf(app) records activities started from it, which started()
     * drains.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** My profile tab offers the settings. */
    private fun openSettings(mobile: String = "+8613800000001"): SettingActivity {
        // Logs in before MainActivity is built, so the main screen opens with this account.
        login(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get()
        // The safe call keeps the check false while the button is absent, so the wait holds until
        // the profile tab has shown it.
        waitUntil("settings button") { main.findViewById<View>(R.id.tv_setting)?.isShown == true }
        main.findViewById<View>(R.id.tv_setting).performClick()
        // Fails unless the started activity is SettingActivity, and returns it built through
        // setup, so its views are laid out and tappable.
        return main.opened(SettingActivity::class.java)
    }

    /**
     * Drains every activity start recorded on the application, in start order; the elvis return
     * ends the loop at the first null. Each call consumes what it returns, so callers that poll
     * add each batch to their own list.
     */
    private fun started(): List<String> {
        val names = mutableListOf<String>()
        while (true) names.add(shadowOf(app).nextStartedActivity?.component?.className ?: return names)
    }

    @Test
    fun notificationSettingsAreReadFromAndSavedToTheServer() {
        val notifications = openSettings().apply { tap("消息通知") }.opened(SettingNotificationActivity::class.java)
        // Both the row label and its value have to be shown, which means the settings have arrived
        // from the server.
        waitUntil("settings from the server") { notifications.shows("内容被PICK") && notifications.shows("所有人") }
        notifications.tap("内容被PICK")
        // This choice dialog is the androidx AlertDialog, unlike the app's own AlertDialog the
        // other tests cast to.
        val choice = dialog() as AlertDialog
        // Selects list position 2; after saving, the server reads back pushPickedNotify 2, so here
        // the position and the stored value match.
        choice.listView.performItemClick(null, 2, 2)
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("saved choice shown") { notifications.shows("关闭") }
        // Starts at -1 so the wait below cannot pass before fetchSetting has delivered.
        var served = -1
        SettingStore.fetchSetting().subscribe { served = it.pushPickedNotify }
        waitUntil("setting read back") { served == 2 }
    }

    @Test
    fun aboutChecksForAnUpgradeAndOffersTheNewerVersion() {
        // Robolectric's shadow application marks both permissions as granted, so permission checks
        // on the about screen pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the upgrade set to 0, the about screen's check offers 1.0.6 with an upgrade button;
        // the forced-upgrade test sets 10 instead.
        BackendServer.setUpgrade(0)
        val about = openSettings().apply { tap("关于") }.opened(SettingAboutActivity::class.java)
        // Clears dialogs recorded while MainActivity opened, so getLatestDialog can only return
        // one opened by the check below.
        ShadowDialog.reset()
        about.tap("检查更新")
        // findText matches shown TextViews that contain the text, so this waits until the dialog
        // is on screen with the version.
        waitUntil("upgrade offered") { ShadowDialog.getLatestDialog()?.window?.decorView?.findText("1.0.6") != null }
        assertTrue((dialog() as AppDialog).positiveButton.text.toString() == "升级")
    }

    @Test
    fun aManualCheckWithoutANewerVersionSaysItIsTheLatest() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Built directly, without a login or a setUpgrade call, so the check runs against the
        // backend's default answer, which ends in the toast below.
        val about = Robolectric.buildActivity(SettingAboutActivity::class.java).setup().get()
        about.tap("检查更新")
        toastIs("已是最新版本")
    }

    @Test
    fun aForcedUpgradeIsOfferedWhenTheMainScreenOpensAndOnlyExitIsTheOtherWay() {
        // Set before MainActivity is built, so the check the screen makes on opening sees this
        // value.
        BackendServer.setUpgrade(10)
        login()
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup()
        waitUntil("forced upgrade") { ShadowDialog.getLatestDialog()?.window?.decorView?.findText("1.0.6") != null }
        assertEquals("退出", (dialog() as AppDialog).negativeButton.text.toString())
    }

    @Test
    fun theHiddenTapCodeShowsTheChannel() {
        // Makes the installer package name of the app itself a known value, which the hidden code
        // toasts.
        app.packageManager.setInstallerPackageName(app.packageName, "com.example.store")
        val about = Robolectric.buildActivity(SettingAboutActivity::class.java).setup().get()
        val logo = about.findViewById<View>(R.id.about_logo)
        val version = about.findViewById<View>(R.id.tv_tag)
        // The code is one logo tap, four version taps, then one more logo tap: six taps in all.
        logo.performClick()
        repeat(4) { version.performClick() }
        // After five of the six taps, the installer name has not been toasted yet.
        assertFalse(ShadowToast.getTextOfLatestToast() == "com.example.store")
        logo.performClick()
        // The sixth tap, on the logo again, completes the code.
        assertEquals("com.example.store", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBlacklistListsBlockedUsersAndRemovesOne() {
        // Logs in first, so the blacklist calls below act for this account.
        val settings = openSettings()
        // One after the other: the list shows them in the order they were blocked.
        listOf(1002L, 1003L).forEach { await(RetrofitManager.buildService(UserApi::class.java).addToBlacklist(it)) }
        val privacy = settings.apply { tap("隐私") }.opened(SettingPrivacyActivity::class.java)
        val list = privacy.apply { tap("黑名单") }.opened(SettingBlackListActivity::class.java)
        // Both names shown means both blocked users came back from the server.
        waitUntil("blacklist") { list.shows("小红") && list.shows("阿杰") }
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Position 0 is user 1002, blocked first; its button asks for confirmation, and the
        // positive button unblocks.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_ok).performClick()
        (dialog() as AppDialog).positiveButton.performClick()
        var state = -1
        // Each poll subscribes anew to isInBlackList(1002); state stays -1 until an answer comes,
        // and 0 is the answer once the unblock has reached the server.
        waitUntil("unblocked on the server") { RetrofitManager.buildService(UserApi::class.java).isInBlackList(1002L).subscribe { state = it }; state == 0 }
        // Two rows before the unblock, one after.
        waitUntil("row removed") { rows.adapter!!.itemCount == 1 }
        // The next page starts after the row shown; there is none.
        list.loadBlackList()
        toastIs(app.getString(R.string.has_no_more_text))
        // The row already shown stays after the empty page.
        assertTrue(list.shows("阿杰"))
    }

    @Test
    fun wechatAndQqAreUnboundAndBoundOnTheAccount() {
        // A second account, whose bind state starts with WeChat bound and QQ unbound, as the wait
        // below expects.
        val settings = openSettings("+8613800000002")
        // The intent is taken by hand instead of through opened, so the controller is kept and
        // later intents can be delivered to the same screen.
        val intent = shadowOf(settings.apply { tap("账号与绑定") }).nextStartedActivity
        val controller = Robolectric.buildActivity(SettingAccountActivity::class.java, intent).setup()
        val account = controller.get()
        // Null while the bind state loads: the rows are shown once it has come.
        val wechat = { account.findViewById<android.widget.TextView>(R.id.tv_wechat_status)?.text?.toString() }
        val qq = { account.findViewById<android.widget.TextView>(R.id.tv_qq_status)?.text?.toString() }
        waitUntil("bind state") { wechat() == "已绑定" && qq() == "点击绑定" }
        // Tapping a bound row asks to confirm the unbind; the positive button unbinds it on the
        // server, and the row turns to 点击绑定.
        account.findViewById<View>(R.id.layout_wechat).performClick()
        (dialog() as AppDialog).positiveButton.performClick()
        waitUntil("wechat unbound") { wechat() == "点击绑定" }
        // WeChat answers the auth request to its entry screen, which hands the code back here.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // errCode 0 is success in the WeChat SDK's response; the state names
        // SettingAccountActivity, so the entry screen sends the code to that screen.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "wechat-new"; state = SettingAccountActivity::class.java.name })
        // Delivers the intent the entry screen started to the existing account screen through
        // newIntent, as the system would for a running activity.
        controller.newIntent(shadowOf(entry).nextStartedActivity)
        waitUntil("wechat bound") { wechat() == "已绑定" }
        // The answer Tencent's login hands back in this test run: an openid, an access token and
        // an expiry.
        Tencent.standInAnswer = JSONObject().put("openid", "qq-open").put("access_token", "qq-token").put("expires_time", 7776000L)
        try {
            account.findViewById<View>(R.id.layout_qq).performClick()
            // Tapping QQ starts QQLoginEntryActivity, which is built here so it can receive the
            // answer.
            val qqEntry = account.opened(QQLoginEntryActivity::class.java)
            // Runs the main looper's pending tasks, so the entry screen handles the answer and
            // starts the intent read on the next line.
            shadowOf(Looper.getMainLooper()).idle()
            controller.newIntent(shadowOf(qqEntry).nextStartedActivity)
            waitUntil("qq bound") { qq() == "已绑定" }
        } finally {
            // Reset in finally, so later tests do not get this answer even when a wait above
            // fails.
            Tencent.standInAnswer = null
        }
        // WeChat's answer also binds when it starts the screen afresh.
        account.findViewById<View>(R.id.layout_wechat).performClick()
        (dialog() as AppDialog).positiveButton.performClick()
        waitUntil("wechat unbound again") { wechat() == "点击绑定" }
        // The same entry screen is reused; its next started intent now builds a new account screen
        // instead of going through newIntent.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "wechat-new"; state = SettingAccountActivity::class.java.name })
        val fresh = Robolectric.buildActivity(SettingAccountActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        waitUntil("wechat bound on a new screen") { fresh.findViewById<android.widget.TextView>(R.id.tv_wechat_status)?.text?.toString() == "已绑定" }
    }

    @Test
    fun feedbackIsRefusedWhenTooShortAndSentOtherwise() {
        val feedback = openSettings().apply { tap("意见反馈") }.opened(SettingFeedBackActivity::class.java)
        // Submitting with the field empty is refused with the too-short toast.
        feedback.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(app.getString(R.string.toast_feedback_need_longer), ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.edit_content).setText("希望可以增加夜间模式，谢谢")
        feedback.findViewById<View>(R.id.btn_submit).performClick()
        // The screen finishes once the feedback is sent, and then the thank-you toast is the
        // latest.
        waitUntil("sent") { feedback.isFinishing }
        assertEquals("感谢你的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
    }

    /** Rows a build adds to the shared settings list, as the developer rows are. */
    private fun <T> withRow(row: SettingActivity.SettingItem, block: () -> T): T {
        // Inserted at index 1 before the block builds SettingActivity, so the screen lists the
        // row. The finally removes it even when the block fails, because items is shared by every
        // test that builds SettingActivity.
        SettingActivity.SettingItem.items.add(1, row)
        try {
            return block()
        } finally {
            SettingActivity.SettingItem.items.remove(row)
        }
    }

    @Test
    fun clearingTheCacheEmptiesTheCacheDirectory() = withRow(SettingActivity.SettingItem.cleanItem) {
        val settings = openSettings()
        // A file in a subdirectory of the cache directory: the assert below expects the directory
        // itself to be gone, not just the file.
        val cached = File(app.cacheDir, "images/a.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        settings.tap("清除缓存")
        (dialog() as AppDialog).positiveButton.performClick()
        // Advances the main looper's clock by 600 ms, running the tasks posted or delayed up to
        // then before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(cached.parentFile!!.exists())
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theChosenServerIsWhatAppConfigReadsNextStart() = withRow(SettingActivity.SettingItem.changeHostItem) {
        val switch = openSettings().apply { tap("切换服务器") }.opened(SwitchHostActivity::class.java)
        waitUntil("hosts") { switch.shows("preview1") }
        // findText returns the TextView containing release; that view has no click listener, so
        // the current server cannot be chosen again.
        assertFalse("the current one is not offered", switch.window.decorView.findText("release")!!.hasOnClickListeners())
        switch.tap("debug")
        val opened = mutableListOf<String>()
        // started() consumes what it returns, so each poll adds its batch to opened; the wait
        // needs both the logout (userId 0) and the login screen started.
        waitUntil("logged out to the login screen") { opened.addAll(started()); AccountManager.userId == 0L && LoginActivity::class.java.name in opened }
        // The chosen server is stored: afterwards AppConfig reports debug as the build type.
        assertEquals("debug", AppConfig.getBuildType())
        // With the build type debug, apiHost is the value of this system property; the finally
        // clears it so other tests read the default.
        System.setProperty("pick.debug.apiHost", "http://127.0.0.2:8080/")
        try {
            assertEquals("http://127.0.0.2:8080/", AppConfig.apiHost)
        } finally {
            System.clearProperty("pick.debug.apiHost")
        }
    }

    @Test
    fun anUncaughtExceptionOpensTheCrashReport() {
        val switch = Robolectric.buildActivity(SwitchHostActivity::class.java).setup().get()
        // Tapping CRASH throws a RuntimeException out of performClick; the catch captures it, and
        // the !! fails the test if the tap threw nothing.
        val crash = try {
            switch.tap("CRASH")
            null
        } catch (e: RuntimeException) {
            e
        }!!
        // Hands the exception to the default handler the app installed, as the runtime does when
        // an exception goes uncaught.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        // The report's intent is recorded on the switch screen's shadow, which opened reads.
        val report = switch.opened(JavaUncaughtExeptionShowActivity::class.java)
        // ShadowProcess records the kill instead of ending the JVM, so the test can assert that
        // the handler killed the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        assertTrue(report.shows(crash.message!!))
        // The copy button puts the report on the clipboard; its first item has to contain the
        // message.
        report.findViewById<View>(R.id.copy_btn).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains(crash.message!!))
    }

    /** A login and a log out on the screens (back to the login screen) leave their events at the stand-in's collector, with the user's pickUserID once logged in. */
    @Test
    fun loginAndLogoutEventsReachTheCollector() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // btn_login opens the phone entry; the number is typed without its country code.
        login.findViewById<View>(R.id.btn_login).performClick()
        login.findViewById<EditText>(R.id.ed_content).setText("13800000001")
        login.findViewById<View>(R.id.btn_ok).performClick()
        val verify = next(login)
        // The code the backend issued for the full number, country code included.
        verify.findViewById<EditText>(R.id.ed_content).setText(BackendServer.smsCode("+8613800000001"))
        verify.findViewById<View>(R.id.btn_ok).performClick()
        val main = next(verify)
        waitUntil("settings button") { main.findViewById<View>(R.id.tv_setting)?.isShown == true }
        main.findViewById<View>(R.id.tv_setting).performClick()
        main.opened(SettingActivity::class.java).tap("退出登录")
        (dialog() as AppDialog).positiveButton.performClick()
        val opened = mutableListOf<String>()
        // Polls as the server-switch test does, since started() consumes each batch.
        waitUntil("login screen") { opened.addAll(started()); LoginActivity::class.java.name in opened }
        waitUntil("logoutClient at the collector") { BackendServer.events().any { it["event"] == "logoutClient" } }
        // Maps each event name to the pickUserID in its properties; associateBy keeps the last
        // event of each name, and getJSONObject throws when an event has no properties.
        val users = BackendServer.events().associateBy({ it.getString("event") }, { it.getJSONObject("properties").getString("pickUserID") })
        // loginStart only has to be present: its user id is not asserted.
        assertTrue("loginStart" in users)
        // 1001 is the user id this account logs in as; both the end of the login and the logout
        // carry it.
        assertEquals("1001", users["loginFinish"])
        assertEquals("1001", users["logoutClient"])
    }
}
