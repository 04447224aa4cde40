/*
 * Chats with FRIEND as XIAOMING through ChatMessageP2PActivity and checks each result both on
 * screen and in NimServer.history("1001", FRIEND), where the sent messages appear with their
 * delivery status. The functions below the class are top-level and also used by the other message
 * tests in this package: next(type) drains the application's started-activity queue up to a wanted
 * class, openChat builds the chat screen, and rowWithText, press and chooseMenuItem act on the
 * visible list, the voice button and the long-press menu. Storage and audio permissions are
 * granted before the album, save and voice steps.
 */
package cn.com.cybetix.pick.message

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.Chatter
import app.util2.CommonUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.AlbumActivity
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.message.ChatMessageP2PAdapter
import cn.com.cybetix.pick.app.message.ChatMessagePhotoActivity
import cn.com.cybetix.pick.app.message.viewholder.MyPhotoMessageViewHolder
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.app.setting.texts
import cn.com.cybetix.pick.waitUntil
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Chat with a seeded friend, then the messages tab. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the friend's profile and taps its message button, as a user does. */
    private fun openChatFromProfile(from: Activity, userId: Long): ActivityController<ChatMessageP2PActivity> {
        // launch starts the profile from [from]; next() picks that start out of the application's
        // queue.
        UserProfileActivity.launch(from, userId)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, next(UserProfileActivity::class.java)).setup().get()
        waitUntil("message button") { profile.findViewById<View>(R.id.ll_message_small)?.isShown == true }
        profile.findViewById<View>(R.id.ll_message_small).performClick()
        return openChat(next(ChatMessageP2PActivity::class.java))
    }

    private fun send(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.ed_content).setText(text)
        chat.findViewById<View>(R.id.btn_send_message).performClick()
    }

    /**
     * The tests look for their sent messages and their status here.
     */
    private fun history() = NimServer.history("1001", FRIEND.toString())

    @Test
    fun chatWithFriendThenConversationListShowsUnread() {
        loginAs(XIAOMING)
        val main = messagesTab().get()
        val chat = openChatFromProfile(main, FRIEND)

        send(chat.get(), "你好[微笑]")
        waitUntil("text delivered") { history().any { it.content == "你好[微笑]" && it.status == MsgStatusEnum.success } }

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A real 64-byte file, so the album result below points at an existing path.
        val photo = File(app.cacheDir, "p.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // With an empty input the send button opens the album instead of sending.
        chat.get().findViewById<View>(R.id.btn_send_message).performClick()   // empty input: "more" opens the album
        // receiveResult hands the chat the result the album would return for the intent next()
        // found.
        shadowOf(chat.get()).receiveResult(next(AlbumActivity::class.java), Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            AlbumActivity.getExtraDataKey(), arrayListOf(AlbumItem(1, "p.jpg", "image/jpeg", photo.path, 64, 0))))
        waitUntil("photo delivered") { history().any { it.msgType == MsgTypeEnum.image && it.status == MsgStatusEnum.success } }

        NimServer.sendText(FRIEND.toString(), "1001", "收到")
        waitUntil("reply shown") { texts(chat.get().findViewById(R.id.recycler_view)).contains("收到") }

        // The chat is destroyed before the friend writes, and the conversation row must then show
        // the message with tv_count 1.
        chat.pause().stop().destroy()
        NimServer.sendText(FRIEND.toString(), "1001", "在吗")
        val rows = rows(main)
        waitUntil("conversation with one unread") {
            // Position 2 is fixed, so this conversation must be the third row; a null holder keeps
            // the wait polling.
            rows.findViewHolderForAdapterPosition(2)?.itemView?.let {
                it.findViewById<TextView>(R.id.tv_content).text == "在吗" && it.findViewById<TextView>(R.id.tv_count).text == "1"
            } == true
        }
    }

    @Test
    fun blankTextIsNotSentAndTheAlbumTakesNinePhotos() {
        loginAs(XIAOMING)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val chat = openChat(ChatMessageP2PActivity.createIntent(app, Chatter(FRIEND, "小红", ""))).get()
        // Blank text behaves like empty input: the album opens and nothing reaches history.
        send(chat, "   ")
        val albumIntent = next(AlbumActivity::class.java)
        assertTrue(history().isEmpty())

        val album = Robolectric.buildActivity(AlbumActivity::class.java, albumIntent).setup().get()
        // Ten different items are clicked; the selection keeps 9 and the latest toast must mention
        // 9.
        for (i in 1..10) album.selectionManager!!.onItemClick(i, AlbumItem(i.toLong(), "$i.jpg", "image/jpeg", "/p/$i.jpg", 1, 0))
        assertEquals(9, album.selectionManager!!.getItems()!!.size)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("9"))
    }

    @Test
    fun historyPagesBackCopyDeletePhotoViewerAndVoice() {
        loginAs(XIAOMING)
        // Seeds m0 to m24 from the friend, so the first page of at least 20 rows cannot reach the
        // oldest, m0.
        repeat(25) { NimServer.sendText(FRIEND.toString(), "1001", "m$it") }
        val photo = File(app.cacheDir, "q.png").apply { writeBytes(ByteArray(32) { 7 }) }
        val chat = openChat(ChatMessageP2PActivity.createIntent(app, Chatter(FRIEND, "小红", ""))).get()
        val list = chat.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("first page") { list.adapter!!.itemCount >= 20 }
        assertFalse(texts(list).contains("m0"))
        longPress(list, rowWithText(list, "m24").findViewById(R.id.tv_content)); chooseMenuItem("复制")
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("m24", clip.primaryClip!!.getItemAt(0).text.toString())
        // Deleting removes the message both from the list and from NimServer's history.
        longPress(list, rowWithText(list, "m24").findViewById(R.id.tv_content)); chooseMenuItem("删除")
        waitUntil("deleted") { !texts(list).contains("m24") && history().none { it.content == "m24" } }
        // autoRefresh loads the older page; the check reads the adapter's messages because m0 may
        // not be on screen.
        chat.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitUntil("older page") { (list.adapter as ChatMessageP2PAdapter).getMessages().any { it?.message?.content == "m0" } }

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        chat.findViewById<View>(R.id.btn_send_message).performClick()
        shadowOf(chat).receiveResult(next(AlbumActivity::class.java), Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            AlbumActivity.getExtraDataKey(), arrayListOf(AlbumItem(1, "q.png", "image/png", photo.path, 32, 0))))
        waitUntil("photo sent") { history().any { it.msgType == MsgTypeEnum.image && it.status == MsgStatusEnum.success } }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)   // the photo is saved under it
        val messages = list.adapter as ChatMessageP2PAdapter
        var at = -1
        // Each poll finds the image message's index, scrolls to it and waits until its holder is a
        // laid-out MyPhotoMessageViewHolder with a height, so the tap below lands on a real view.
        waitUntil("photo row laid out") {
            at = messages.getMessages().indexOfFirst { it.message.msgType == MsgTypeEnum.image }
            if (at >= 0) list.scrollToPosition(at)
            (list.findViewHolderForAdapterPosition(at) as? MyPhotoMessageViewHolder)?.itemView?.let { it.isLaidOut && it.height > 0 } == true
        }
        // Tapping item_context on the photo row starts ChatMessagePhotoActivity.
        tap(list, list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById(R.id.item_context))
        val viewer = Robolectric.buildActivity(ChatMessagePhotoActivity::class.java, next(ChatMessagePhotoActivity::class.java)).setup().get()
        waitUntil("save button") { viewer.findViewById<View>(R.id.btn_ok)?.isShown == true }
        viewer.findViewById<View>(R.id.btn_ok).performClick()
        // The save toast must contain a path with "/cybetix/pick/".
        waitUntil("saved") { ShadowToast.getTextOfLatestToast()?.contains("/cybetix/pick/") == true }
        val sent = messages.getMessages()[at].message.attachment as ImageAttachment
        // Any file in the folder of getPickFile(sent.fileName) with the same bytes as the sent
        // photo counts, so the saved copy's name does not matter.
        assertTrue(CommonUtils.getPickFile(sent.fileName).parentFile!!.listFiles()!!.any { it.readBytes().contentEquals(File(sent.path).readBytes()) })

        // btn_sound switches to voice mode; holding btn_voice for 1.5 s records and sends an audio
        // message.
        chat.findViewById<View>(R.id.btn_sound).performClick()
        waitUntil("voice mode") { chat.findViewById<View>(R.id.btn_voice).isShown }
        press(chat.findViewById(R.id.btn_voice), 1500)
        waitUntil("voice delivered") { history().any { it.msgType == MsgTypeEnum.audio && it.status == MsgStatusEnum.success } }
    }
}

/** The next started activity of class [type] (waits for it; others started before it are skipped). */
fun next(type: Class<*>): Intent {
    // Reads the application's shadow, whose queue also holds starts made by activities of this
    // test.
    val shadow = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    waitUntil("${type.simpleName} started") {
        // Drains the queue until a match or until it is empty; every non-matching intent is thrown
        // away, and an empty queue breaks out so the wait polls again.
        while (found == null) {
            val intent = shadow.nextStartedActivity ?: break
            if (intent.component?.className == type.name) found = intent
        }
        found != null
    }
    return found!!
}

/** Starts the chat screen with [intent] and waits until its message list is up. */
fun openChat(intent: Intent): ActivityController<ChatMessageP2PActivity> {
    // setup() creates, starts and resumes the activity; the wait then polls until recycler_view is
    // found.
    val chat = Robolectric.buildActivity(ChatMessageP2PActivity::class.java, intent).setup()
    waitUntil("chat ready") { chat.get().findViewById<View>(R.id.recycler_view) != null }
    return chat
}

/**
 * Only attached children are searched, so the row must be on screen; a row matches when any of its
 * texts contains [text], and the first such child is returned.
 */
fun rowWithText(list: RecyclerView, text: String): View {
    fun has(v: View) = texts(v).any { it.contains(text) }
    waitUntil("row $text") { (0 until list.childCount).any { has(list.getChildAt(it)) } }
    return (0 until list.childCount).map { list.getChildAt(it) }.first { has(it) }
}

/** Holds a finger on the middle of [view] for [millis] ms (the voice button records while held). */
fun press(view: View, millis: Long) {
    // The event is built at the screen point and shifted back by the view's location, so its x and
    // y are the view's centre in the view's own coordinates.
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val t = SystemClock.uptimeMillis()
    fun send(action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)
        .apply { offsetLocation(-at[0].toFloat(), -at[1].toFloat()) })
    send(MotionEvent.ACTION_DOWN)
    // idleFor advances the looper's clock by [millis], so the up event, timed by SystemClock,
    // comes that much later than the down.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    send(MotionEvent.ACTION_UP)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Picks [text] in the open long-press menu. */
fun chooseMenuItem(text: String) {
    // The menu's content is either a ListView itself or a group holding one; the first ListView
    // child is used.
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    val list = popup.contentView as? android.widget.ListView
        ?: (popup.contentView as android.view.ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filterIsInstance<android.widget.ListView>().first() }
    // Items are matched by equality with [text], so the menu must hold exactly that string;
    // first() throws if it is missing.
    val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
    // performItemClick needs a row view, so the adapter builds one for that position.
    list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    Thread.sleep(200)                          // the list takes touches again 100 ms after the menu closes
    org.robolectric.shadows.ShadowLooper.idleMainLooper()
}
