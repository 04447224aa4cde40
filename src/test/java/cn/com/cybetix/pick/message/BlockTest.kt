package cn.com.cybetix.pick.message

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.chat.model.Chatter
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.setting.texts
import cn.com.cybetix.pick.waitUntil
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** J38: block, unblock and report a user from the chat's "…" sheet and from the messages tab; a blocked user gets no messages. */
@RunWith(RobolectricTestRunner::class)
class BlockTest {

    /** Taps the view showing [text] in the dialog on screen. */
    private fun choose(text: String) {
        try {
            waitUntil("dialog with $text") {
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { find(it, text) } != null
            }
        } catch (e: AssertionError) {
            throw AssertionError("no $text: toast ${ShadowToast.getTextOfLatestToast()}, dialog ${ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }}")
        }
        find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun toastIs(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    private fun send(chat: ChatMessageP2PActivity, text: String) {
        chat.findViewById<EditText>(R.id.ed_content).setText(text)
        chat.findViewById<View>(R.id.btn_send_message).performClick()
    }

    @Test
    fun blockRefusesMessagesUnblockAndReport() {
        loginAs(XIAOMING)
        val chat = openChat(ChatMessageP2PActivity.createIntent(RuntimeEnvironment.getApplication(), Chatter(FRIEND, "小红", ""))).get()

        chat.findViewById<View>(R.id.btn_ok).performClick()
        choose("加入黑名单"); choose("加入")
        toastIs("已加入黑名单")
        send(chat, "还在吗")
        toastIs(chat.getString(R.string.chat_send_refused))
        assertTrue(NimServer.history(FRIEND.toString(), "1001").isEmpty())

        chat.findViewById<View>(R.id.btn_ok).performClick()
        choose("移出黑名单"); choose("移出")
        toastIs("已移出黑名单")

        chat.findViewById<View>(R.id.btn_ok).performClick()
        choose("举报")
        toastIs("举报成功，我们会尽快处理")
    }

    @Test
    fun aConversationIsReportedFromTheMessagesTabOnce() {
        loginAs(XIAOMING)
        NimServer.sendText(FRIEND.toString(), "1001", "晚上好")
        val list = rows(messagesTab().get())
        fun report() {
            longPress(list, rowWithText(list, "晚上好").findViewById(R.id.tv_content))
            chooseMenuItem("举报")
            choose("骚扰信息")
        }
        report()
        toastIs("举报成功，我们会尽快处理")
        report()
        toastIs("你已经举报过了，我们会尽快处理")
    }

    @Test
    fun aUserWhoBlockedMeGetsNothing() {
        loginAs(XIAOMING)
        NimServer.setBlacklisted(FRIEND.toString(), "1001", true)
        val chat = openChat(ChatMessageP2PActivity.createIntent(RuntimeEnvironment.getApplication(), Chatter(FRIEND, "小红", ""))).get()
        send(chat, "在吗")
        waitUntil("refused by the server") {
            NimServer.history("1001", FRIEND.toString()).any { it.content == "在吗" && it.status == MsgStatusEnum.fail }
        }
        assertTrue(NimServer.history(FRIEND.toString(), "1001").isEmpty())
    }
}
