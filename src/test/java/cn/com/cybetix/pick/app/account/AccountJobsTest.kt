package cn.com.cybetix.pick.app.account

import account.api.AccountManager
import account.api.sms.SmsCountdown
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.net.ErrorHandler
import app.setting.notification.SettingStore
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.bind.BindPhoneActivity
import cn.com.cybetix.pick.app.account.bind.BindPhoneSafeVerifyActivity
import cn.com.cybetix.pick.app.account.bind.BindPhoneVerifyActivity
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.account.login.QQLoginEntryActivity
import cn.com.cybetix.pick.app.account.regist.RegisterGenderActivity
import cn.com.cybetix.pick.app.account.regist.SMSVerifyActivity
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.setting.texts
import cn.com.cybetix.pick.app.splash.SplashActivity
import cn.com.cybetix.pick.utils.AppUtils
import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.grantPermissions
import cn.com.cybetix.pick.login
import cn.com.cybetix.pick.next
import cn.com.cybetix.pick.waitUntil
import cn.com.cybetix.pick.wxapi.WXEntryActivity
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @Before
    fun setUp() {
        // Robolectric keeps AppUtils' activity stack from the test before.
        AppUtils.getActivityStack().clear()
    }

    @After
    fun tearDown() {
        Tencent.standInAnswer = null
        SmsCountdown.INSTANCE.reset()
    }

    /** Logged out, the launcher reaches the login screen; an SMS login (a wrong code first) reaches the feed. */
    @Test
    fun launcherSmsLoginReachesFeed() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        grantPermissions(splash)
        val login = next(splash) as LoginActivity
        assertFalse(SettingStore.instance.shouldShowPermissionUpdate())

        login.findViewById<View>(R.id.btn_login).performClick()
        login.findViewById<EditText>(R.id.ed_content).setText("13800000001")
        login.findViewById<View>(R.id.btn_ok).performClick()
        val verify = next(login) as SMSVerifyActivity
        val code = BackendServer.smsCode("+8613800000001")!!

        val error = verify.findViewById<TextView>(R.id.tv_error)
        verify.findViewById<EditText>(R.id.ed_content).setText(if (code == "000000") "111111" else "000000")
        verify.findViewById<View>(R.id.btn_ok).performClick()
        waitUntil("the wrong-code message") { error.visibility == View.VISIBLE }
        assertEquals("验证码错误", error.text.toString())
        assertEquals(0L, AccountManager.userId)

        verify.findViewById<EditText>(R.id.ed_content).setText(code)
        verify.findViewById<View>(R.id.btn_ok).performClick()
        val main = next(verify) as MainActivity
        assertEquals(1001L, AccountManager.userId)
        // The feed loads from its refresh header's animation: let the clock run.
        waitUntil("the stand-in's topics in the feed") {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            main.window.decorView.let {
                it.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
                it.layout(0, 0, 320, 470)
            }
            texts(main.window.decorView).any { it.contains("今日穿搭") }
        }
    }

    /** A number without an account in login mode is offered registration, and its code is sent as a register code; an empty field sends nothing. */
    @Test
    fun newNumberIsOfferedRegistration() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val ok = login.findViewById<View>(R.id.btn_ok)
        login.findViewById<View>(R.id.btn_login).performClick()
        login.findViewById<EditText>(R.id.ed_content).setText("")
        assertFalse(ok.isEnabled)
        login.findViewById<EditText>(R.id.ed_content).setText("13900000009")
        ok.performClick()
        waitUntil("the register offer") { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
        assertNull(BackendServer.smsCode("+8613900000009"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()

        val verify = next(login)
        assertTrue(verify is SMSVerifyActivity)
        assertTrue(BackendServer.smsCode("+8613900000009") != null)
    }

    /** A saved session refreshes the user from the server and opens the main screen without asking for permissions again. */
    @Test
    fun savedSessionOpensMain() {
        login("+8613800000002")
        SettingStore.instance.markPermissionVersion()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcherIntent()).setup().get()
        assertTrue(next(splash) is MainActivity)
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertEquals("+8613800000002", AccountManager.getUserPhone())
    }

    /** QQ's answer logs in through the QQ call (type 5); a QQ account without a phone is asked to bind one. */
    @Test
    fun qqLoginAsksToBindPhone() {
        install("com.tencent.mobileqq")
        Tencent.standInAnswer = JSONObject().put("openid", "qq-open-77").put("access_token", "qq-token")
            .put("expires_time", System.currentTimeMillis() + 3_600_000)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_qq).performClick()
        val qq = next(login)
        assertTrue(qq is QQLoginEntryActivity)
        val again = next(qq)
        assertTrue(next(again) is BindPhoneActivity)
    }

    /** The WeChat button asks WeChat to sign in; its answer for a bound account logs in and opens the main screen. */
    @Test
    fun wechatLoginReachesMain() {
        install("com.tencent.mm")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_wechat).performClick()
        val request = shadowOf(login).nextStartedActivity
        assertEquals("com.tencent.mm", request.component!!.packageName)
        assertTrue(next(next(wechatAnswer("wechat-1002", request.getStringExtra("_wxapi_sendauth_req_state")!!))) is MainActivity)
        assertEquals(1002L, AccountManager.userId)
    }

    /** An unknown WeChat account is asked to bind a phone (a wrong code first, then a resend); the bound number logs in and keeps WeChat. */
    @Test
    fun wechatNewAccountBindsPhone() {
        val verify = bindPhone("13800000003") as BindPhoneVerifyActivity
        assertWrongCodeShown(verify)
        // After the countdown the code is sent again, to the number with its country code.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        val tag = verify.findViewById<TextView>(R.id.tv_tag)
        (tag.text as Spanned).getSpans(0, tag.text.length, ClickableSpan::class.java).single().onClick(tag)
        waitUntil("the new code") { SmsCountdown.INSTANCE.remainingMillis > 0 }
        assertNull(BackendServer.smsCode("13800000003"))
        enter(verify, BackendServer.smsCode("+8613800000003"))
        assertTrue(next(verify) is MainActivity)
        assertEquals(1003L, AccountManager.userId)
        assertEquals(1003L, await(AccountManager.loginByAccount("wechat-new")).userId)
    }

    /** A number whose account has another WeChat is refused with the server's message, and the code screen closes. */
    @Test
    fun wechatBindRefusedForOtherWechat() {
        val verify = bindPhone("13800000002")
        enter(verify, BackendServer.smsCode("+8613800000002"))
        waitUntil("the refusal") { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
        assertEquals("该帐号已绑定其他微信", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
        waitUntil("the code screen closed") { verify.isFinishing }
        assertEquals(0L, AccountManager.userId)
    }

    /** Leaving the bind screen asks first; a number without an account goes on to register, carrying the WeChat ticket. */
    @Test
    fun wechatNewNumberGoesToRegister() {
        val verify = bindPhone("13900000009") { bind ->
            bind.onBackPressed()
            assertEquals("确定放弃注册吗？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
            ShadowLooper.idleMainLooper()
            assertFalse(bind.isFinishing)
        }
        enter(verify, BackendServer.smsCode("+8613900000009"))
        val gender = next(verify) as RegisterGenderActivity
        assertNotNull(RegisterGenderActivity.getRegisterDataFromIntent(gender.intent)!!.thirdPartBindToken)
    }

    /** The server asks a known WeChat account to verify again; the code sent to its phone logs in (a wrong code first). */
    @Test
    fun wechatSecondVerification() {
        BackendServer.setReverify(1002, true)
        val verify = next(next(wechatAnswer("wechat-1002"))) as BindPhoneSafeVerifyActivity
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
        waitUntil("the code") { BackendServer.smsCode("+8613800000002") != null }
        assertWrongCodeShown(verify)
        enter(verify, BackendServer.smsCode("+8613800000002"))
        assertTrue(next(verify) is MainActivity)
        assertEquals(1002L, AccountManager.userId)
    }

    /** An unknown WeChat account's bind screen (after [first]) sends a code to [number] and opens the code screen. */
    private fun bindPhone(number: String, first: (Activity) -> Unit = {}): Activity {
        val bind = next(next(wechatAnswer("wechat-new"))) as BindPhoneActivity
        first(bind)
        enter(bind, number)
        return next(bind)
    }

    private fun enter(screen: Activity, text: String?) {
        screen.findViewById<EditText>(R.id.ed_content).setText(text)
        screen.findViewById<View>(R.id.btn_ok).performClick()
    }

    /** The WeChat entry screen with an auth answer as the WeChat app sends it (open SDK's intent extras). */
    private fun wechatAnswer(code: String, state: String = RuntimeEnvironment.getApplication().packageName): Activity {
        val app = RuntimeEnvironment.getApplication()
        val answer = Bundle()
        SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code; this.state = state }.toBundle(answer)
        val content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER"
        val intent = Intent(app, WXEntryActivity::class.java).putExtras(answer)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, Build.SDK_INT, "com.tencent.mm"))
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    /** A wrong code is told on the screen, which stays. */
    private fun assertWrongCodeShown(verify: Activity) {
        val error = verify.findViewById<TextView>(R.id.tv_error)
        enter(verify, "0000")
        waitUntil("the wrong-code message") { error.visibility == View.VISIBLE }
        assertEquals("验证码错误", error.text.toString())
    }

    private fun install(name: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = name
        applicationInfo = ApplicationInfo().apply { packageName = name }
    })

    /** An expired access token is refreshed and the call retried; a banned account is told so; an expired session ends at login. */
    @Test
    fun sessionRefreshBanAndExpiry() {
        login("+8613800000001")
        val before = AccountManager.getToken().accessToken
        BackendServer.expireAccessTokens()
        var refreshed = false
        AccountManager.refreshSelfInfo().subscribe({ refreshed = true }, { throw it })
        waitUntil("the retried call") { refreshed }
        assertNotEquals(before, AccountManager.getToken().accessToken)
        // Two calls that meet an expired token together both answer: one refreshes, the other retries after it.
        BackendServer.expireAccessTokens()
        var answered = 0
        repeat(2) { AccountManager.refreshSelfInfo().subscribe({ answered++ }, { throw it }) }
        waitUntil("both retried calls") { answered == 2 }

        BackendServer.setBanned(1001, true)
        var banned: Throwable? = null
        AccountManager.refreshSelfInfo().subscribe({}, { banned = it; ErrorHandler.handleError(it) })
        waitUntil("the ban answer") { banned != null }
        assertEquals("帐号因违规已被封禁，无法使用", ShadowToast.getTextOfLatestToast())

        BackendServer.setBanned(1001, false)
        BackendServer.expireAllTokens()
        AccountManager.refreshSelfInfo().subscribe({}, { ErrorHandler.handleError(it) })
        waitUntil("the forced logout") { AccountManager.userId == 0L }
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast())
        waitUntil("the login screen") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className == LoginActivity::class.java.name
        }
    }

    /** Logging out calls the server and clears the saved session. */
    @Test
    fun logoutClearsSession() {
        login("+8613800000001")
        var done = false
        AccountManager.logout().subscribe { done = true }
        waitUntil("the logout") { done }
        assertEquals(0L, AccountManager.userId)
        assertNull(AccountManager.getToken().accessToken)
        assertNull(AccountManager.imToken)
    }

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
}
