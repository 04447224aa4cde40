/*
 * Drives the sign-up screens end to end against the test backend: typing, clicks, permission
 * grants and the results screens pass back. Starts that follow a network answer are reached with
 * the private later helper, which polls until a start is queued; starts that follow a click at
 * once use opened. The last step reads the profile back from the server, so the result is checked
 * there rather than in local state. The other tests cover single rules: the name field, number
 * checks per country, the city fallback when location fails, and the web pages reached from the
 * login screen.
 */
package cn.com.cybetix.pick.app.account

import account.api.AccountManager
import account.api.sms.SmsCountdown
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.bind.PhoneCountryActivity
import cn.com.cybetix.pick.app.account.city.ProfileCityActivity
import cn.com.cybetix.pick.app.account.city.ProfileCityActivity2
import cn.com.cybetix.pick.app.account.entity.RegisterData
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.account.regist.RegisterAvatarActivity
import cn.com.cybetix.pick.app.account.regist.RegisterGenderActivity
import cn.com.cybetix.pick.app.account.regist.RegisterNameActivity
import cn.com.cybetix.pick.app.account.regist.RegisterOtherInfoActivity
import cn.com.cybetix.pick.app.account.regist.SMSVerifyActivity
import cn.com.cybetix.pick.app.album.AlbumActivity
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.profile.edit.ProfileEditAvatarActivity
import cn.com.cybetix.pick.app.setting.answer
import cn.com.cybetix.pick.app.setting.dialog
import cn.com.cybetix.pick.app.setting.opened
import cn.com.cybetix.pick.app.setting.tap
import cn.com.cybetix.pick.app.web.BaseWebActivity
import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.utils.AppUtils
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import cn.com.cybetix.pick.widget.MyUCropView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Registering, the country code, the city and the agreement pages. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest {
    /**
     * JUnit builds a new instance for each test, so this is that test's application.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The activity stack is static and survives between tests, so it starts empty here.
     */
    @Before
    fun setUp() = AppUtils.getActivityStack().clear()

    /**
     * SmsCountdown.INSTANCE is a single shared countdown, so one test's running count would
     * otherwise carry into the next.
     */
    @After
    fun tearDown() = SmsCountdown.INSTANCE.reset()

    /** Registering with the city list: a new number goes through gender, name, avatar (album, crop), birthday and city; the server's profile holds them. */
    @Test
    fun newNumberRegistersWithItsProfile() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ed_content).setText("13900000009")
        login.findViewById<View>(R.id.btn_ok).performClick()
        // The code screen opens only after the send call answers, hence later and not opened.
        val verify = login.later(SMSVerifyActivity::class.java)
        // Non-null only if the server received a send for the number with the +86 prefix added.
        val code = BackendServer.smsCode("+8613900000009")!!
        val error = verify.findViewById<TextView>(R.id.tv_error)
        // If the issued code is 000000 the guess is 111111, otherwise 000000, so this first try is
        // always wrong.
        verify.findViewById<EditText>(R.id.ed_content).setText(if (code == "000000") "111111" else "000000")
        verify.findViewById<View>(R.id.btn_ok).performClick()
        waitUntil("the wrong-code message") { error.visibility == View.VISIBLE }
        verify.findViewById<EditText>(R.id.ed_content).setText(code)
        verify.findViewById<View>(R.id.btn_ok).performClick()

        val gender = verify.later(RegisterGenderActivity::class.java)
        gender.findViewById<View>(R.id.ll_woman_bg).performClick()
        gender.findViewById<View>(R.id.btn_ok).performClick()
        val name = gender.opened(RegisterNameActivity::class.java)
        // The spaces are deliberate: the final check expects the name without them.
        name.findViewById<EditText>(R.id.ed_name).setText(" 小新 ")
        name.findViewById<View>(R.id.btn_ok).performClick()

        val avatar = name.opened(RegisterAvatarActivity::class.java)
        // Granted before the tap, so the album is reached without a permission request to answer.
        shadowOf(app).grantPermissions(*PermissionModel.storagePermissions)
        avatar.findViewById<View>(R.id.fl_avatar_layout).performClick()
        val album = avatar.later(AlbumActivity::class.java)
        val photo = File(app.cacheDir, "me.jpg")
        // Writes a real 60×40 JPEG, so the album item points at a file that can be decoded and
        // cropped.
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        album.selectionManager!!.onItemClick(0, AlbumItem(1, "me.jpg", "image/jpeg", photo.path, photo.length(), 0))
        avatar.answer(album)
        val crop = avatar.opened(ProfileEditAvatarActivity::class.java)
        val image = crop.findViewById<MyUCropView>(R.id.ucrop).cropImageView
        // Crop is pressed only once the image has loaded into the crop view.
        waitUntil("the photo to crop") { image.drawable != null }
        crop.findViewById<View>(R.id.btn_ok).performClick()
        avatar.answer(crop)
        avatar.findViewById<View>(R.id.btn_ok).performClick()

        val other = avatar.opened(RegisterOtherInfoActivity::class.java)
        val ok = other.findViewById<View>(R.id.btn_ok)
        other.findViewById<View>(R.id.layout).performClick()
        // The dialog is submitted without changes; the final check expects 1990-01-01 as the
        // birthday.
        dialog().window!!.decorView.findViewWithTag<View>("submit").performClick()
        // A birthday alone does not enable the button; a city is also required.
        assertFalse("no city yet", ok.isEnabled)
        other.findViewById<View>(R.id.tv_city).performClick()
        val provinces = other.opened(ProfileCityActivity::class.java)
        provinces.tap("广东")
        val cities = provinces.opened(ProfileCityActivity2::class.java)
        cities.tap("深圳")
        // The chosen city goes back first to the province list, then to the info screen.
        provinces.answer(cities)
        other.answer(provinces)
        ok.performClick()

        other.later(MainActivity::class.java)
        // Reloading from the server makes the checks below test what was stored, not what the
        // screens held.
        val me = await(AccountManager.refreshSelfInfo())
        assertEquals(BackendServer.userIdOf("+8613900000009"), AccountManager.userId)
        assertEquals("小新", me.userName)
        // Choosing the woman option is expected to arrive as 0.
        assertEquals(0, me.gender)
        assertEquals("深圳", me.city)
        assertEquals("1990-01-01", me.birthDay)
        assertTrue(me.avatar!!.isNotEmpty())
    }

    /** The register name rule: symbols or only spaces cannot go on, and a name stops at 20 characters. */
    @Test
    fun nameStepRules() {
        // Opened directly with empty register data, so only the name rules are exercised.
        val name = Robolectric.buildActivity(RegisterNameActivity::class.java, RegisterNameActivity.createIntent(app, RegisterData())).setup().get()
        val edit = name.findViewById<EditText>(R.id.ed_name)
        val ok = name.findViewById<View>(R.id.btn_ok)
        edit.setText("小*新")
        assertFalse(ok.isEnabled)
        assertEquals(View.VISIBLE, name.findViewById<View>(R.id.tv_tag).visibility)
        edit.setText("   ")
        assertFalse(ok.isEnabled)
        // 25 characters are typed and 20 are kept; a name of exactly 20 characters is accepted.
        edit.setText("新".repeat(25))
        assertEquals(20, edit.text.length)
        assertTrue(ok.isEnabled)
    }

    /** The country picked from the asset lists is shown, and the number is checked against it. */
    @Test
    fun countryCodeChecksTheNumber() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val ok = login.findViewById<View>(R.id.btn_ok)
        val number = login.findViewById<EditText>(R.id.ed_content)
        // Eight digits fail the default China check. The same digits pass once +852 is chosen, and
        // an 11-digit mainland number then fails.
        number.setText("51234567")
        assertFalse("not a number in China", ok.isEnabled)
        login.findViewById<View>(R.id.tv_address).performClick()
        val countries = login.opened(PhoneCountryActivity::class.java)
        countries.tap("中国香港")
        login.answer(countries)
        assertEquals("+852", login.findViewById<TextView>(R.id.tv_address).text.toString())
        assertTrue(ok.isEnabled)
        number.setText("13800000001")
        assertFalse(ok.isEnabled)
    }

    /** When the location SDK fails, the user is told to pick the city, and the list opens. */
    @Test
    fun failedLocationLeadsToTheCityList() {
        val intent = RegisterOtherInfoActivity.createIntent(app, RegisterData())
        val other = Robolectric.buildActivity(RegisterOtherInfoActivity::class.java, intent).setup().get()
        // Location is granted, so the tap goes straight to the location SDK, whose failure
        // produces the toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        other.findViewById<View>(R.id.btn_address).performClick()
        toastIs("获取位置失败，请手动选择城市")
        other.findViewById<View>(R.id.tv_city).performClick()
        other.opened(ProfileCityActivity::class.java).tap("北京")
    }

    /** The login screen opens the agreement and privacy pages from the app's assets, and the help page. */
    @Test
    fun loginScreenOpensAgreementPrivacyAndHelp() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val links = login.findViewById<TextView>(R.id.tv_content)
        // Clicks each link span in turn and records the page it loaded. Each asset path is opened
        // to prove the file exists and is not empty.
        val pages = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.map { span ->
            span.onClick(links)
            val web = login.opened(BaseWebActivity::class.java)
            val url = shadowOf(web.webView!!).lastLoadedUrl
            app.assets.open(url.removePrefix("file:///android_asset/")).use { assertTrue(it.readBytes().isNotEmpty()) }
            url
        }
        // Exactly two links are expected, in this order.
        assertEquals(listOf("file:///android_asset/html/agreement.html", "file:///android_asset/html/privacy.html"), pages)
        login.findViewById<View>(R.id.tv_tag).performClick()
        assertEquals("https://h5.help-site.example/app/pick/help",
            shadowOf(login.opened(BaseWebActivity::class.java).webView!!).lastLoadedUrl)
    }

    /** On the help page a link of its own site loads in place; another site's opens in the browser, away from the page's bridge. */
    @Test
    fun helpPageSendsOtherSitesToTheBrowser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_tag).performClick()
        val web = login.opened(BaseWebActivity::class.java)
        val view = web.webView!!
        // Builds a main-frame GET request with a gesture and passes it straight to the page's
        // client, as the WebView would for a tapped link.
        fun follow(link: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        follow("https://h5.help-site.example/app/pick/faq")
        assertEquals("https://h5.help-site.example/app/pick/faq", shadowOf(view).lastLoadedUrl)
        follow("https://other.example/page")
        // The loaded page is unchanged, so the other site never loaded inside the view; it went
        // out as a view intent instead.
        assertEquals("https://h5.help-site.example/app/pick/faq", shadowOf(view).lastLoadedUrl)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://other.example/page", browser.dataString)
    }

    /** The screen this one starts once the network answers. */
    private fun <T : Activity> Activity.later(cls: Class<T>): T {
        // Peeking leaves the intent queued, so opened can still take it.
        waitUntil("${cls.simpleName} started") { shadowOf(this).peekNextStartedActivity() != null }
        return opened(cls)
    }
}
