/*
 * Logs in as XIAOMING and drives block, unblock and report through the chat's btn_ok sheet and the
 * messages tab, checking each step by the toast it shows. NimServer is seeded or read directly:
 * sendText creates a conversation, setBlacklisted makes the friend block this user, and history
 * shows what was stored for each side.
 */
package cn.com.cybetix.pick.message

import android.view.View
import android.widget.EditText
import app.chat.model.Chatter
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Block, unblock and report a user from the chat's "…" sheet and from the messages tab; a blocked user gets no messages. */
@RunWith(RobolectricTestRunner::class)
class BlockTest {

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
        // While blocked, the send is refused with chat_send_refused and history(FRIEND, "1001")
        // stays empty.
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
        // A local function, so the same long-press, menu item and reason run twice; the second
        // time the already-reported toast is expected.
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
        // Here the refusal comes from NimServer: the message is stored with status fail rather
        // than not sent at all.
        waitUntil("refused by the server") {
            NimServer.history("1001", FRIEND.toString()).any { it.content == "在吗" && it.status == MsgStatusEnum.fail }
        }
        assertTrue(NimServer.history(FRIEND.toString(), "1001").isEmpty())
    }
}
