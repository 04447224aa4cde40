package cn.com.cybetix.pick.feed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.viewpager.widget.ViewPager
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.profile.MainActivityData
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailActivity
import cn.com.cybetix.pick.app.pick.activitylist.PickListActivity
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.route.activity.RouteLoadingActivity
import cn.com.cybetix.pick.app.sound.record.RecordSoundActivity
import cn.com.cybetix.pick.app.test.CameraTest2Activity
import cn.com.cybetix.pick.app.web.BlueWebActivity
import cn.com.cybetix.pick.next
import cn.com.cybetix.pick.waitUntil
import cn.com.cybetix.pick.app.splash.SplashActivity
import app.setting.notification.SettingStore
import app.route.RouteNavigator
import app.util2.JsonUtils
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Every route name RouteNavigator knows, sent by the server (a push's gotoAction) and from a deep link; a browser link. */
@RunWith(RobolectricTestRunner::class)
class RouteJobsTest {

    /**
     * The payload is pasted in raw, so it must already be a JSON value such as "{}", and type is
     * always 0; route("pick_activity", """{"id":3}""") gives
     * {"destination":"pick_activity","type":0,"payload":{"id":3}}.
     */
    private fun route(destination: String, payload: String) =
        """{"destination":"$destination","type":0,"payload":$payload}"""

    /** A browser link to [json]'s route, as UriParser reads it. */
    private fun link(json: String) = Uri.parse("pick://data=" + Uri.encode(Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)))

    /** MainActivity opened the way a push or a link opens it; returns what it started. */
    private fun follow(json: String, asLink: Boolean, which: Int = -1): Pair<MainActivity, Intent?> {
        // With asLink the JSON reaches MainActivity only through the Base64 link in uri; otherwise
        // it arrives as the routeAction string, so each route is checked on both paths.
        val data = if (asLink) {
            MainActivityData(which = which, uri = link(json))
        } else {
            MainActivityData(which = which, routeAction = json)
        }
        val intent = MainActivity.newIntent(RuntimeEnvironment.getApplication(), data)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle(1100) // RouteNavigator drops a second start of the same screen within 1 s
        // nextStartedActivity gives null when nothing was started, which is what the pick_sort,
        // unknown-name and feed-tab cases assert.
        return main to shadowOf(main).nextStartedActivity
    }

    /**
     * Null-safe, so a route that started nothing compares as null in assertEquals instead of
     * throwing.
     */
    private fun Intent?.screen(): String? = this?.component?.className

    /**
     * Builds the activity of [type] from the intent the route started and waits until that
     * activity starts its own screen.
     */
    private fun <T : Activity> startFrom(started: Intent, type: Class<T>): Intent? {
        val loading = Robolectric.buildActivity(type, started).setup().get()
        // The also block stores the intent before the null check, because nextStartedActivity
        // removes it from the queue and a second read would miss it.
        waitUntil("the route loaded") { shadowOf(loading).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /**
     * Written by startFrom and by the browser-link test's wait; holds the last intent taken from
     * an activity's started queue.
     */
    private var next: Intent? = null

    @Test
    fun browserLinkOpensTheLauncherAndReachesItsScreen() {
        loginAs()
        SettingStore.instance.markPermissionVersion()
        val json = route("pick_activity", """{"id":3}""")
        val link = Intent(Intent.ACTION_VIEW, link(json))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val app = RuntimeEnvironment.getApplication()
        val resolved = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(SplashActivity::class.java.name, resolved.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(link).setClassName(app, resolved.name)).setup().get()
        // The splash must lead to MainActivity, which then starts the linked topic's screen.
        val main = next(splash)
        assertEquals(MainActivity::class.java, main.javaClass)
        waitUntil("the topic") { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        assertEquals(PickActDetailActivity::class.java.name, next.screen())
    }

    @Test
    fun everyRouteFromPushAndFromLink() {
        loginAs()
        grantAll()
        // The whole set runs twice, first as a push route and then as a link, so both fields of
        // MainActivityData reach the same screens.
        for (asLink in listOf(false, true)) {
            assertEquals(BlueWebActivity::class.java.name,
                follow(route("webView", """{"url":"https://h5.help-site.example/app/pick/help","title":"帮助"}"""), asLink).second.screen())
            val detail = follow(route("pick_detail", """{"id":10001}"""), asLink).second!!
            assertEquals(PickDetailActivity::class.java.name, detail.screen())
            val list = follow(route("aggregation", """{"id":1,"title":"精选话题"}"""), asLink).second!!
            assertEquals(PickListActivity::class.java.name, list.screen())
            assertEquals(PickActDetailActivity::class.java.name,
                follow(route("pick_activity", """{"id":3}"""), asLink).second.screen())
            val chat = follow(route("pick_p2p_chat", """{"id":1002}"""), asLink).second!!
            // pick_p2p_chat does not open the chat itself: it starts RouteLoadingActivity, and
            // only that activity starts ChatMessageP2PActivity.
            assertEquals(RouteLoadingActivity::class.java.name, chat.screen())
            assertEquals(ChatMessageP2PActivity::class.java.name, startFrom(chat, RouteLoadingActivity::class.java).screen())
            val photo = follow(route("publish_image", """{"id":1}"""), asLink).second!!
            assertEquals(CameraTest2Activity::class.java.name, startFrom(photo, RouteLoadingActivity::class.java).screen())
            // The photo route's RouteLoadingActivity was just started; waiting past the one-second
            // window keeps the audio route's RouteLoadingActivity from being dropped as a repeat
            // of the same screen.
            settle(1100)
            val audio = follow(route("publish_audio", """{"id":7}"""), asLink).second!!
            assertEquals(RecordSoundActivity::class.java.name, startFrom(audio, RouteLoadingActivity::class.java).screen())
            // the feed tab comes to the front
            val (main, none) = follow(route("pick_recommend_page", "{}"), asLink, which = 1)
            assertNull(none)
            waitUntil("the feed tab") { main.findViewById<ViewPager>(R.id.vp_home_pager).currentItem == 0 }
            // pick_sort is taken and does nothing; an unknown name is ignored
            assertNull(follow(route("pick_sort", """{"id":1}"""), asLink).second)
            assertNull(follow(route("no_such_page", """{"id":1}"""), asLink).second)
        }
    }

    /** A route asked for with a request code starts its screen for that result. */
    @Test
    fun aRouteWithARequestCodeStartsItsScreenForResult() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Parsed from the same JSON a push carries; the !! fails if JsonUtils cannot map it to
        // RouteActionBean.
        val bean = JsonUtils.instance.parseObject(route("aggregation", """{"id":1,"title":"精选话题"}"""), RouteActionBean::class.java)!!
        // Lets more than a second pass first, so RouteNavigator's guard against repeated starts
        // does not drop this call.
        settle(1100)
        RouteNavigator.navigateWithCallback(from, bean, 7, null)
        // The for-result record keeps both the intent and the request code, so the 7 passed to
        // navigateWithCallback can be checked.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(PickListActivity::class.java.name, started.intent.screen())
        assertEquals(7, started.requestCode)
    }
}
