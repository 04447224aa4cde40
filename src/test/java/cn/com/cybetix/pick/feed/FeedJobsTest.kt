package cn.com.cybetix.pick.feed

import android.view.View
import app.pick.list.data.PickRepository
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.entity.ClusterInfo
import cn.com.cybetix.pick.app.pick.entity.PickBannerInfo
import cn.com.cybetix.pick.app.pick.entity.PickBannerMsgBean
import cn.com.cybetix.pick.app.pick.entity.PickFilterBean
import cn.com.cybetix.pick.app.pick.entity.WrapperGroupTitleBean
import cn.com.cybetix.pick.app.pick.entity.WrapperLimitTimeChallengeBean
import cn.com.cybetix.pick.app.pick.entity.WrapperPickChangeOneInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.waitUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J14-J17: the feed tab of MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h12000dp")
class FeedJobsTest {

    @Test
    fun feedShowsWhatTheServerSendsAndRefreshes() {
        loginAs()
        val (main, list) = openFeed()
        val items = list.items()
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
        val first = list.items()[list.pickRow(1)]
        settle(1000)
        main.feed().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitUntil("the refreshed feed") { list.items().none { it === first } && list.pickRow(1) > 0 }
    }

    @Test
    fun lastPageEndsLoadingMore() {
        loginAs()
        val (main, list) = openFeed()
        settle()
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
        loginAs()
        val (_, list) = openFeed()
        list.layoutAll()
        settle()
        val row = list.pickRow(1)
        val wrapper = list.items()[row] as WrapperPickInfo
        val (winner, loser) = wrapper.activityInfoWithPicks!!.pickList!!.let { it[0] to it[1] }
        val before = await(PickRepository.getProfilePick(winner.pickId)).pickInfo!!.totalPickedCount
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        holder.primaryPickViewHolder!!.contentFrame!!.performClick()
        waitUntil("the next challenger") { wrapper.activityInfoWithPicks!!.pickList!![1].pickId != loser.pickId }
        assertEquals(winner.pickId, wrapper.activityInfoWithPicks!!.pickList!![0].pickId)
        assertTrue(wrapper.activityInfoWithPicks!!.pickList!![1].pickId > 0)
        assertEquals(before + 1, await(PickRepository.getProfilePick(winner.pickId)).pickInfo!!.totalPickedCount)
    }

    @Test
    fun tappingOwnPickIsRefused() {
        loginAs()
        val (_, list) = openFeed()
        list.layoutAll()
        settle()
        val row = list.pickRow(2)
        val wrapper = list.items()[row] as WrapperPickInfo
        val own = wrapper.activityInfoWithPicks!!.pickList!!.indexOfFirst { it.userInfo?.isSelf() == true }
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        val side = if (own == 0) holder.primaryPickViewHolder else holder.secondaryPickViewHolder
        side!!.contentFrame!!.performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "不能PICK自己哦，分享给好友吧" }
    }

    @Test
    fun deletedChallengerIsChanged() {
        // 小红 deletes her pick of topic 1, which 小明's pair there shows on the left
        loginAs("+8613800000001")
        val (_, firstList) = openFeed()
        val theirs = (firstList.items()[firstList.pickRow(1)] as WrapperPickInfo).activityInfoWithPicks!!.pickList!![0]
        loginAs("+8613800000002")
        await(PickRepository.deletePick(theirs.pickId))
        loginAs("+8613800000001")
        val (main, list) = openFeed()
        list.layoutAll()
        settle()
        val row = list.pickRow(1)
        val wrapper = list.items()[row] as WrapperPickInfo
        val picks = wrapper.activityInfoWithPicks!!.pickList!!
        assertTrue(picks[0].isDeleted)
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        assertEquals(View.VISIBLE, holder.primaryPickViewHolder!!.deletedText!!.visibility)
        // the other side is voted with the deleted one gone: changePick brings a new challenger
        holder.secondaryPickViewHolder!!.contentFrame!!.performClick()
        waitUntil("the replacement") { !wrapper.activityInfoWithPicks!!.pickList!![0].isDeleted }
        assertNotEquals(theirs.pickId, wrapper.activityInfoWithPicks!!.pickList!![0].pickId)
        assertTrue(main.isFinishing.not())
    }

    @Test
    fun changeOneSwapsTheGroupsTopic() {
        loginAs()
        val (_, list) = openFeed()
        list.layoutAll()
        val row = list.items().indexOfFirst { it is WrapperPickChangeOneInfo }
        val wrapper = list.items()[list.pickRow(5)] as WrapperPickInfo
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.iv_change_one_bg).performClick()
        waitUntil("the other sub-topic") { wrapper.activityInfoWithPicks!!.getActivityId() == 6L }
        assertEquals(4L, wrapper.activityInfoWithPicks!!.getGroupActivityId())
    }

    @Test
    fun failedSlotIsLoadedAgainOnRetry() {
        loginAs()
        val (_, list) = openFeed()
        val row = list.pickRow(1)
        val wrapper = list.items()[row] as WrapperPickInfo
        // a vote that failed late marks the slot and rebinds the row (PickClickHandler's error path)
        wrapper.activityInfoWithPicks!!.pickList!![0].isLoadingError = 1
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        holder.bindAt(-1, wrapper)
        val retry = holder.itemView.findAll(R.id.vs_retry_text).first { it.isShown }
        retry.performClick()
        waitUntil("the slot loaded again") { wrapper.activityInfoWithPicks!!.pickList!![0].isLoadingError == 0 }
        list.layoutAll()
        assertTrue(list.findViewHolderForAdapterPosition(row)!!.itemView.findAll(R.id.vs_retry_text)
            .none { it.isShown })
    }
}
