/*
 * Robolectric tests that sign in, go from a bare host activity to a user's profile, open its first
 * pick and work the detail screen's options sheet. openFirstPick must run before options, which
 * reads the sheet from the detail screen it returns. On the caller's own pick the sheet has delete
 * but no complaint, and a confirmed delete finishes the detail screen and removes the pick both on
 * the server and in the open profile list. On another user's pick it has complaint but no delete,
 * and a second report is answered as a repeat.
 */
package cn.com.cybetix.pick.publish

import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.login
import account.api.AccountManager
import account.api.sms.SmsApi
import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.RetrofitManager
import app.profile.api.UserProfileRepository
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Deleting my own pick and reporting someone else's from a pick's options sheet. */
@RunWith(RobolectricTestRunner::class)
class PickOptionsJobsTest {

    /**
     * A bare Activity, created on first use, that only launches the profile; what it starts is
     * read back through shadowOf(host).
     */
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }


    /**
     * Reads the server's list of the user's picks through the repository, blocking in await, so a
     * test can compare before and after without the screen; a missing pickResponse or data gives
     * an empty list.
     */
    private fun picksOf(userId: Long): List<ProfilePickInfo> =
        await(UserProfileRepository.loadUserDetail(userId, 0, null)).pickResponse?.data ?: emptyList()

    /** A user's profile as the app opens it, then the detail of the first pick in it. */
    private fun openFirstPick(userId: Long): Pair<RecyclerView, PickDetailActivity> {
        Thread.sleep(1_100) // the app drops a second start of the same screen within a second
        UserProfileActivity.launch(host, userId)
        // launch only records the intent on the host; building the activity from that intent is
        // what creates the profile screen.
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = profile.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the adapter row at position 1, the one tapped as the first pick, has a click
        // listener, so the click below reaches it.
        waitUntil("picks of $userId") { list.findViewHolderForAdapterPosition(1)?.itemView?.hasOnClickListeners() == true }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(PickDetailActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        return list to detail
    }

    /** Taps the detail's options button and returns the rows of the sheet it shows. */
    private fun options(detail: PickDetailActivity): List<TextView> {
        val rv = detail.findViewById<RecyclerView>(R.id.rv_recycle_view)
        waitUntil("pick shown") { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivAction).performClick()
        val sheet = ShadowDialog.getLatestDialog() as Dialog
        val rows = sheet.findViewById<RecyclerView>(R.id.recycleView)
        // The sheet's list is measured and laid out by hand in a 1000 by 1000 area, so its rows
        // have view holders when they are read.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        return (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
    }

    /**
     * Gives null when no row has the resource's text; an empty sheet would throw on rows[0].
     */
    private fun row(rows: List<TextView>, text: Int) = rows.firstOrNull { it.text.toString() == rows[0].context.getString(text) }

    @Test
    fun deletesMyOwnPick() {
        login("+8613800000001")
        val before = picksOf(1001).map { it.pickInfo!!.pickId }
        val (profileList, detail) = openFirstPick(1001)
        // The pick's id comes from the profile adapter's data, taken as its first ProfilePickInfo,
        // which the test treats as the row that was opened.
        val pickId = (profileList.adapter as cn.com.cybetix.pick.app.main.profile.ProfileAdapter).getDataCopy()
            .filterIsInstance<ProfilePickInfo>().first().pickInfo!!.pickId
        val rows = options(detail)
        assertEquals(null, row(rows, R.string.dialog_item_complaint))
        row(rows, R.string.referee_action_delete_text)!!.performClick()
        (ShadowDialog.getLatestDialog() as cn.com.cybetix.pick.widget.dialog.AlertDialog).positiveButton.performClick()
        waitUntil("deleted") { detail.isFinishing }
        assertEquals("pick已删除", ShadowToast.getTextOfLatestToast())
        // Subtraction removes just this id, so the server must still list every other pick, in the
        // same order.
        assertEquals(before - pickId, picksOf(1001).map { it.pickInfo!!.pickId })
        waitUntil("gone from my profile") {
            (profileList.adapter as cn.com.cybetix.pick.app.main.profile.ProfileAdapter).getDataCopy()
                .none { it is ProfilePickInfo && it.pickInfo?.pickId == pickId }
        }
    }

    @Test
    fun reportsSomeoneElsesPick() {
        login("+8613800000001")
        val (_, detail) = openFirstPick(1003)
        val rows = options(detail)
        assertEquals(null, row(rows, R.string.referee_action_delete_text))
        row(rows, R.string.dialog_item_complaint)!!.performClick()
        toastIs("举报成功，我们会尽快处理")
        // The server keeps the report: a second one is answered as a repeat.
        options(detail).let { row(it, R.string.dialog_item_complaint)!!.performClick() }
        toastIs("你已经举报过了，我们会尽快处理")
    }
}
