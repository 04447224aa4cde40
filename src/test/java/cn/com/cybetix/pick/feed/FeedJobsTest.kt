/*
 * Tests the feed tab of MainActivity against BackendServer: each test logs in, opens the feed,
 * reads the adapter's items, then taps views in laid-out rows and waits for the item objects to
 * change. The tall screen qualifier lets many rows be laid out at once, so view holders exist for
 * the rows the tests tap. The tests keep a WrapperPickInfo taken before an action and poll its
 * fields afterwards, so they depend on the list updating that object in place rather than
 * replacing it. Item kinds, topic ids, vote counts and prompt texts are the answers the backend
 * gives for these accounts.
 */
package cn.com.cybetix.pick.feed

import android.view.View
import app.pick.activity.LoadState
import app.pick.click.PickClickHandler
import app.pick.list.data.PickRepository
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.entity.ClusterInfo
import cn.com.cybetix.pick.app.pick.entity.PickBannerInfo
import cn.com.cybetix.pick.app.pick.entity.PickBannerMsgBean
import cn.com.cybetix.pick.app.pick.entity.PickFilterBean
import cn.com.cybetix.pick.app.pick.entity.WrapperGroupTitleBean
import cn.com.cybetix.pick.app.pick.entity.WrapperLimitTimeChallengeBean
import cn.com.cybetix.pick.app.pick.entity.WrapperPickChangeOneInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.setting.dialog
import cn.com.cybetix.pick.app.setting.findText
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The feed tab of MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h12000dp")
class FeedJobsTest {

    /**
     * Everything a pick-row test needs; the destructuring in the tests takes the fields in this
     * order.
     */
    private data class PickRow(val main: MainActivity, val list: RecyclerView, val row: Int, val wrapper: WrapperPickInfo)

    /** Logged in as 小明, the feed laid out: the pick row of a topic. */
    private fun openPickRow(activityId: Long): PickRow {
        /**
         * Lays the list out and settles before the row is looked up, so
         * findViewHolderForAdapterPosition(row) can return a holder; the wrapper is read at that
         * same position.
         */
        loginAs()
        val (main, list) = openFeed()
        list.layoutAll()
        settle()
        val row = list.pickRow(activityId)
        return PickRow(main, list, row, list.items()[row] as WrapperPickInfo)
    }

    @Test
    fun feedShowsWhatTheServerSendsAndRefreshes() {
        loginAs()
        val (main, list) = openFeed()
        val items = list.items()
        // The banner comes first and the filter second; the other item kinds only have to appear
        // somewhere.
        assertTrue(items[0] is PickBannerInfo)
        assertTrue(items[1] is PickFilterBean)
        assertTrue(items.any { it is PickBannerMsgBean })
        assertTrue(items.any { it is ClusterInfo })
        assertTrue(items.any { it is WrapperLimitTimeChallengeBean })
        assertTrue(items.any { it is WrapperGroupTitleBean })
        // topics 7, 4 (group, showing 5), 3, 2, 1: each a pick row
        assertEquals(listOf(3L, 7L, 5L, 2L, 1L),
            items.filterIsInstance<WrapperPickInfo>().map { it.activityInfoWithPicks!!.getActivityId() })
        list.layoutAll()
        // Keeps the item object at topic 1's row; after the refresh, the wait checks by identity
        // that it is gone and that topic 1 has a row again, so the list was rebuilt from a new
        // answer.
        val first = list.items()[list.pickRow(1)]
        settle(1000)
        // Starts the header refresh from code, as a pull-down would.
        main.feed().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitUntil("the refreshed feed") { list.items().none { it === first } && list.pickRow(1) > 0 }
    }

    @Test
    fun lastPageEndsLoadingMore() {
        loginAs()
        val (main, list) = openFeed()
        settle()
        // A copy of the items, so the comparison below can see whether the list replaced any of
        // them.
        val before = list.items().toList()
        list.scrollToPosition(before.size - 1)
        settle(300)
        val refresh = main.feed().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        dragUp(refresh)
        settle(1500)
        // next_page was -1: no further page is asked for, the list stays as it was
        assertTrue(before.zip(list.items()).all { (a, b) -> a === b })
    }

    @Test
    fun voteKeepsTheWinnerAndBringsTheNextChallenger() {
        val (_, list, row, wrapper) = openPickRow(1)
        // The left pick is index 0 and the challenger index 1.
        val (winner, loser) = wrapper.activityInfoWithPicks!!.pickList!!.let { it[0] to it[1] }
        val before = await(PickRepository.getProfilePick(winner.pickId)).pickInfo!!.totalPickedCount
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        // Tapping the left content frame votes for pickList[0].
        holder.primaryPickViewHolder!!.contentFrame!!.performClick()
        waitUntil("the next challenger") { wrapper.activityInfoWithPicks!!.pickList!![1].pickId != loser.pickId }
        assertEquals(winner.pickId, wrapper.activityInfoWithPicks!!.pickList!![0].pickId)
        assertTrue(wrapper.activityInfoWithPicks!!.pickList!![1].pickId > 0)
        // The winner's total, read from the server before and after the vote, is exactly one
        // higher.
        assertEquals(before + 1, await(PickRepository.getProfilePick(winner.pickId)).pickInfo!!.totalPickedCount)
    }

    @Test
    fun deletedChallengerIsChanged() {
        // 小红 deletes her pick of topic 1, which 小明's pair there shows on the left
        loginAs("+8613800000001")
        val (_, firstList) = openFeed()
        // The left pick of topic 1 as the first account sees it.
        val theirs = (firstList.items()[firstList.pickRow(1)] as WrapperPickInfo).activityInfoWithPicks!!.pickList!![0]
        loginAs("+8613800000002")
        // Deleted by the second account, whose pick it is.
        await(PickRepository.deletePick(theirs.pickId))
        loginAs("+8613800000001")
        val (main, list) = openFeed()
        list.layoutAll()
        settle()
        val row = list.pickRow(1)
        val wrapper = list.items()[row] as WrapperPickInfo
        val picks = wrapper.activityInfoWithPicks!!.pickList!!
        // The deleted pick stays in the pair, flagged, and its slot shows deletedText.
        assertTrue(picks[0].isDeleted)
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        assertEquals(View.VISIBLE, holder.primaryPickViewHolder!!.deletedText!!.visibility)
        // the other side is voted with the deleted one gone: changePick brings a new challenger
        holder.secondaryPickViewHolder!!.contentFrame!!.performClick()
        waitUntil("the replacement") { !wrapper.activityInfoWithPicks!!.pickList!![0].isDeleted }
        assertNotEquals(theirs.pickId, wrapper.activityInfoWithPicks!!.pickList!![0].pickId)
        // The feed screen is still open after the replacement.
        assertTrue(main.isFinishing.not())
    }

    @Test
    fun changeOneSwapsTheGroupsTopic() {
        loginAs()
        val (_, list) = openFeed()
        list.layoutAll()
        // The change-one row's position; the wrapper at topic 5's row is the group's shown
        // sub-topic.
        val row = list.items().indexOfFirst { it is WrapperPickChangeOneInfo }
        val wrapper = list.items()[list.pickRow(5)] as WrapperPickInfo
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.iv_change_one_bg).performClick()
        // The same wrapper object now holds sub-topic 6 while its group stays 4: topic 5 swapped
        // for topic 6 within group 4.
        waitUntil("the other sub-topic") { wrapper.activityInfoWithPicks!!.getActivityId() == 6L }
        assertEquals(4L, wrapper.activityInfoWithPicks!!.getGroupActivityId())
    }

    @Test
    fun sharePromptsComeAtTheCountsTheServerGives() {
        val (main, list, row, wrapper) = openPickRow(1)
        val picks = { wrapper.activityInfoWithPicks!!.pickList!! }
        val holder = { list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder }
        // The left pick's id, which has to stay on the left through every vote.
        val streak = picks()[0].pickId
        // the left pick wins vote after vote (a tap the list's throttle drops is tapped again); each answer brings
        // the next challenger
        val tap = { if (wrapper.pickStatus == LoadState.IDLE) holder().primaryPickViewHolder!!.contentFrame!!.performClick() }
        // Notes the challenger and taps again on each poll while it is unchanged, which covers
        // taps the throttle dropped; one vote ends when slot 1 holds a new pick.
        fun vote() {
            val challenger = picks()[1].pickId
            waitUntil("the next challenger") { if (picks()[1].pickId == challenger) tap(); picks()[1].pickId != challenger }
        }
        repeat(5) { vote() }
        list.layoutAll()
        // After five votes, the share overlay shows over the right slot.
        assertTrue("5: the share overlay", holder().secondaryPickViewHolder!!.shareView!!.isShown)
        // Taps until the overlay's flag clears; the next assert shows these taps closed it without
        // changing the left pick.
        waitUntil("a tap only closes it") { tap(); !picks()[1].isShowShareLayout }
        assertEquals(streak, picks()[0].pickId)
        repeat(4) { vote() }
        // After nine votes, the tip dialog is the latest dialog.
        assertTrue("9: the tip", dialog().window!!.decorView.findText("再PICK一次就需要分享啦") != null)
        vote()
        // 10: the share dialog before the next vote; the topic's link shared, voting goes on
        var found: ShareBottomDialog? = null
        // The share dialog is a fragment found by its tag; polled because it comes after the tenth
        // vote's answer.
        waitUntil("the share dialog") { main.supportFragmentManager.findFragmentByTag("FeedShareBottomDialog")
            ?.also { found = it as ShareBottomDialog } != null }
        val share = found!!
        assertTrue(share.view!!.findText("已PICK他 10 次") != null)
        val copy = share.view!!.findViewById<View>(R.id.copy_link)
        val clipboard = main.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // Tapped on each poll until the clipboard holds a clip.
        waitUntil("the topic's link copied") { copy.performClick(); clipboard.primaryClip != null }
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("/share/"))
        // Voting can go on: the row is idle and the streak's pick is still on the left.
        assertEquals(LoadState.IDLE, wrapper.pickStatus)
        assertEquals(streak, picks()[0].pickId)
    }

    @Test
    fun ownPickIsRefusedAndALateRefusalLeavesTheOtherSlotToRetry() {
        val (_, list, row, wrapper) = openPickRow(2)
        // Index of this account's own pick in the pair, 0 or 1; tapOwn taps that slot's frame.
        val own = wrapper.activityInfoWithPicks!!.pickList!!.indexOfFirst { it.userInfo?.isSelf() == true }
        val tapOwn = { (list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder)
            .let { if (own == 0) it.primaryPickViewHolder else it.secondaryPickViewHolder }!!.contentFrame!!.performClick() }
        tapOwn()
        toastIs("不能PICK自己哦，分享给好友吧")
        // a slow network: the refusal reaches the screen after the vote's animation time, the other slot counts as failed
        tapOwn()
        // Real time runs past the click handler's delay plus 200 ms, so the refusal of this second
        // tap is handled only after that delay.
        Thread.sleep(PickClickHandler.getDelay() + 200)
        // The slot across from the own pick is marked failed: with own at 0, that is slot 1.
        waitUntil("the other slot failed") { wrapper.activityInfoWithPicks!!.pickList!![1 - own].isLoadingError == 1 }
        list.layoutAll()
        // single fails unless exactly one retry text in the row is shown.
        val retry = list.findViewHolderForAdapterPosition(row)!!.itemView.findAll(R.id.vs_retry_text).single { it.isShown }
        retry.performClick()
        // The retry loads the slot again, which clears its error.
        waitUntil("the slot loaded again") { wrapper.activityInfoWithPicks!!.pickList!![1 - own].isLoadingError == 0 }
        list.layoutAll()
        assertTrue(list.findViewHolderForAdapterPosition(row)!!.itemView.findAll(R.id.vs_retry_text)
            .none { it.isShown })
    }
}
