/*
 * Opens topic screens from the home feed after loginAs(), covering topic detail with its tip,
 * photo voting, aggregation and cluster lists, sharing a pick by link, WeChat and QQ, audio
 * playback and ranking sharing. The h12000dp qualifier gives a screen tall enough for layoutAll()
 * to lay out every feed row, so findViewHolderForAdapterPosition finds rows by the index that
 * items() or pickRow() returns. Each tap's started activity is read from the opening activity's
 * shadow and built by hand with Robolectric. settle(1100) keeps repeated opens and taps more than
 * a second apart. tearDown resets the statics that the QQ and audio tests change.
 */
package cn.com.cybetix.pick.feed

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageInfo
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.player.AudioPlayer2
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailActivity
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailPhotoViewHolder
import cn.com.cybetix.pick.app.pick.actdetail.TipActivity
import cn.com.cybetix.pick.app.pick.activitylist.ClusterPickListActivity
import cn.com.cybetix.pick.app.pick.activitylist.PickListActivity
import cn.com.cybetix.pick.app.pick.entity.ClusterInfo
import cn.com.cybetix.pick.app.pick.entity.PickFilterBean
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.setting.opened
import cn.com.cybetix.pick.app.web.BlueWebActivity
import cn.com.cybetix.pick.app.share.QQEntryActivity
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.BaseAdapter
import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import app.pick.list.data.PickRepository
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A topic's detail, aggregation and cluster lists, sharing, audio and a pick's detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h12000dp")
class TopicJobsTest {

    /**
     * Tencent.standInAnswer is set by the QQ test and AudioPlayer2 is started by the audio test;
     * both are statics and would otherwise carry into the next test.
     */
    @After
    fun tearDown() {
        Tencent.standInAnswer = null
        AudioPlayer2.release()
    }

    @Test
    fun topicDetailOpensFromTheFeedWithItsTipOnce() {
        loginAs()
        val (main, list) = openFeed()
        list.layoutAll()
        // pickRow gives -1 when topic 1 is not in the feed; findViewHolderForAdapterPosition then
        // returns null and the !! fails.
        val row = list.pickRow(1)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(PickActDetailActivity::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(PickActDetailActivity::class.java, started).setup().get()
        // The first detail screen starts TipActivity, and this wait consumes that start.
        waitUntil("the tip") { shadowOf(detail).nextStartedActivity?.component?.className == TipActivity::class.java.name }
        settle(1100)
        // A second detail built from the same intent must start nothing, which shows the tip is
        // shown only once.
        val again = Robolectric.buildActivity(PickActDetailActivity::class.java, started).setup().get()
        // Gives a possible start 300 ms to happen before asserting there was none.
        settle(300)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun photoTopicDetailTakesAVoteThroughTheCard() {
        loginAs("+8613800000003")
        val (main, list) = openFeed()
        list.layoutAll()
        list.findViewHolderForAdapterPosition(list.pickRow(1))!!.itemView.performClick()
        val detail = Robolectric.buildActivity(PickActDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val cards = detail.findViewById<RecyclerView>(R.id.rv_pick_detail)
        // Waits until card 0 is bound as a photo card, which the cast below relies on.
        waitUntil("the cards") { cards.findViewHolderForAdapterPosition(0) is PickActDetailPhotoViewHolder }
        settle(1100)
        val card = cards.findViewHolderForAdapterPosition(0) as PickActDetailPhotoViewHolder
        val pickId = card.pickInfo!!.pickId
        // The count comes from the server through PickRepository before the tap, so the wait below
        // checks that exactly one vote was added, e.g. 4 before means waiting for 5.
        val before = await(PickRepository.getProfilePick(pickId)).pickInfo!!.totalPickedCount
        card.itemView.findViewById<View>(R.id.fl_content).performClick()
        waitUntil("the vote counted") { await(PickRepository.getProfilePick(pickId)).pickInfo!!.totalPickedCount == before + 1 }
    }

    @Test
    fun aggregationAndClusterListsOpenFromTheFeed() {
        loginAs()
        val (main, list) = openFeed()
        list.layoutAll()
        // the filter header's picture button: the server's aggregation route "2" (all photo topics)
        list.findViewHolderForAdapterPosition(list.items().indexOfFirst { it is PickFilterBean })!!
            .itemView.findViewById<View>(R.id.iv_filter_1).performClick()
        // The filter button started PickListActivity on the main activity; it is built from that
        // intent.
        val photos = Robolectric.buildActivity(PickListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val photoList = photos.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the photo topics") { photoList.items().isNotEmpty() }
        // Sorting makes the check independent of list order, but a duplicate or missing topic
        // still fails: ids [1, 3, 2] become [3, 2, 1].
        assertEquals(listOf(3L, 2L, 1L), photoList.items().filterIsInstance<WrapperPickInfo>()
            .map { it.activityInfoWithPicks!!.getActivityId() }.sortedDescending())
        settle(1100)
        list.findViewHolderForAdapterPosition(list.items().indexOfFirst { it is ClusterInfo })!!.itemView.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ClusterPickListActivity::class.java.name, started.component!!.className)
        val cluster = Robolectric.buildActivity(ClusterPickListActivity::class.java, started).setup().get()
        val clusterList = cluster.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the cluster's topics") { clusterList.items().isNotEmpty() }
        // A set comparison ignores both order and duplicates, so only which topics appear is
        // checked.
        assertEquals(setOf(1L, 3L), clusterList.items().filterIsInstance<WrapperPickInfo>()
            .map { it.activityInfoWithPicks!!.getActivityId() }.toSet())
    }

    /**
     * Waits until the detail's adapter holds data; its first item must be a ProfilePickInfo with
     * the requested pickId, and any other type fails the cast.
     */
    private fun openPickDetail(pickId: Long): PickDetailActivity {
        val intent = PickDetailActivity.createIntent(RuntimeEnvironment.getApplication(), pickId)
        val detail = Robolectric.buildActivity(PickDetailActivity::class.java, intent).setup().get()
        val rv = detail.findViewById<RecyclerView>(R.id.rv_recycle_view)
        waitUntil("the pick") { (rv.adapter as BaseAdapter).getDataList().orEmpty().isNotEmpty() }
        assertEquals(pickId, ((rv.adapter as BaseAdapter).getDataList()!![0] as ProfilePickInfo).pickInfo!!.pickId)
        return detail
    }

    /**
     * The tap shows the sheet as a fragment; idling the main looper runs the pending fragment
     * transaction so findFragmentByTag can find it.
     */
    private fun shareSheet(activity: FragmentActivity): ShareBottomDialog {
        activity.findViewById<View>(R.id.fl_fun).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("FeedShareBottomDialog") as ShareBottomDialog
    }

    @Test
    fun pickDetailSharesByLinkWeChatAndQq() {
        loginAs()
        grantAll()
        val detail = openPickDetail(10001)
        // copy link: the server's share url lands on the clipboard
        var sheet = shareSheet(detail)
        // Gives the sheet time to build its view before tapping inside it.
        settle(1000)
        sheet.view!!.findViewById<View>(R.id.copy_link).performClick()
        val clip = (detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Only the "/share/" part of the copied text is checked, not the whole address.
        assertTrue(clip.getItemAt(0).text.toString().contains("/share/"))
        // WeChat: no WeChat app on this device
        settle(1100)
        sheet = shareSheet(detail)
        settle(1000)
        sheet.view!!.findViewById<View>(R.id.wechat).performClick()
        toastIs("没有安装微信")
        // QQ: with QQ installed, the QQ entry screen shares and reports the answer
        shadowOf(detail.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        // This answer with ret 0 is what the entry screen turns into the 分享成功 toast checked at the
        // end.
        Tencent.standInAnswer = JSONObject().put("ret", 0)
        settle(1100)
        sheet = shareSheet(detail)
        settle(1000)
        sheet.view!!.findViewById<View>(R.id.qq).performClick()
        var qq: android.content.Intent? = null
        // As elsewhere, also stores the intent before the null check because reading the queue
        // consumes it.
        waitUntil("the QQ screen") { shadowOf(detail).nextStartedActivity?.also { qq = it } != null }
        assertEquals(QQEntryActivity::class.java.name, qq!!.component!!.className)
        val entry = Robolectric.buildActivity(QQEntryActivity::class.java, qq).setup().get()
        // The entry screen finishes once it has handled the answer, so isFinishing marks when the
        // toast can be read.
        waitUntil("the QQ answer") { entry.isFinishing }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun audioPickPlays() {
        loginAs()
        val (_, list) = openFeed()
        list.layoutAll()
        val row = list.pickRow(7)
        // findAll returns every view under the row with that id in tree order; first() takes the
        // first one and fails if the row has none.
        val play = list.findViewHolderForAdapterPosition(row)!!.itemView.findAll(R.id.play_container).first()
        play.performClick()
        // The player is already active right after the click, while still loading; the wait then
        // requires loading to finish.
        assertTrue(AudioPlayer2.isActive())
        waitUntil("playing") { AudioPlayer2.isActive() && !AudioPlayer2.isLoading() }
    }

    @Test
    fun rankingPageSharesTheRanking() {
        loginAs()
        val (main, list) = openFeed()
        list.layoutAll()
        // I have an entry in topic 2, so its ranking opens: the server's route to the ranking page
        val title = list.items().indexOfFirst { it is WrapperPickTitleInfo && it.activityWithPicks?.getActivityId() == 2L }
        list.findViewHolderForAdapterPosition(title)!!.itemView.findViewById<View>(R.id.rankLayout).performClick()
        // The rank tap opens the ranking in BlueWebActivity.
        val web = main.opened(BlueWebActivity::class.java)
        // the page's script asks to share the ranking (the bridge call a WebView makes)
        web.share("share", """{"id":2,"type":"activityRank"}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = web.supportFragmentManager.findFragmentByTag("FeedShareBottomDialog") as ShareBottomDialog
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy tap is repeated on each poll until a clip appears on the clipboard.
        waitUntil("the ranking's link copied") { sheet.view!!.findViewById<View>(R.id.copy_link).performClick(); clipboard.primaryClip != null }
        // The link must end with the id 2 sent in the share JSON.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("/share/rank/2"))
    }
}
