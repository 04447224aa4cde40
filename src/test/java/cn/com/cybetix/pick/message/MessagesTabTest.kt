/*
 * Drives the messages screens under Robolectric against NimServer and the backend. Each IM test
 * first calls loginAs, then seeds chats or custom notifications on NimServer and builds the
 * screen. It then acts through the shared helpers tap, longPress, row and choose. Assertions read
 * the activities the app started through next(...) and poll asynchronous results with waitUntil,
 * because delivery, paging and list diffs finish after the triggering call returns.
 */
package cn.com.cybetix.pick.message

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.Chatter
import app.chat.model.CustomGreetingSettings
import app.push.NimMixPushHandler
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.message.NotificationActivity
import cn.com.cybetix.pick.app.message.NotificationAdapter
import cn.com.cybetix.pick.app.message.entity.Notification
import cn.com.cybetix.pick.app.message.StrangerHelloActivity
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.app.route.activity.RouteLoadingActivity
import cn.com.cybetix.pick.app.setting.texts
import cn.com.cybetix.pick.app.splash.SplashActivity
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.msg.MsgService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The messages tab, stranger greetings, the notification list and pushes. */
@RunWith(RobolectricTestRunner::class)
class MessagesTabTest {
    /**
     * A getter rather than a stored value, so every use reads the application Robolectric created
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A blocking query, so it can be polled inside waitUntil; the delete checks use it to confirm
     * the conversation is gone on the IM side as well as from the list.
     */
    private fun recents() = NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()

    @Test
    fun conversationRowOpensTheChatAndLongPressDeletesIt() {
        loginAs(XIAOMING)
        // Exactly one message arrives before the tab opens, which is why the row's count must read
        // 1.
        NimServer.sendText(FRIEND.toString(), "1001", "晚上好")
        val main = messagesTab().get()
        val list = rows(main)
        val row = rowWithText(list, "晚上好")
        assertEquals("1", row.findViewById<TextView>(R.id.tv_count).text)

        // The content view is tapped because tap aims at the centre of the view it is given, and
        // that point must fall inside the row.
        tap(list, row.findViewById(R.id.tv_content))
        // The chat receives a Chatter parcel under "extra_data", and its id must be the sender of
        // the message.
        assertEquals(FRIEND, next(ChatMessageP2PActivity::class.java).getParcelableExtra<Chatter>("extra_data")!!.id)

        // The row is looked up again rather than reusing row, so the press lands on whichever view
        // shows the text now.
        longPress(list, rowWithText(list, "晚上好").findViewById(R.id.tv_content))
        chooseMenuItem("删除")
        // Both conditions must hold in the same poll: the text gone from the list and the recent
        // contacts empty.
        waitUntil("conversation deleted") { !texts(list).contains("晚上好") && recents().isEmpty() }
        // Deleting the conversation also empties NimServer's stored history between the two
        // accounts.
        assertTrue(NimServer.history("1001", FRIEND.toString()).isEmpty())
    }

    @Test
    fun strangerGreetingsOpenTheChatAndCanBeDeleted() {
        loginAs(XIAOMING)
        NimServer.sendText(STRANGER.toString(), "1001", "你好呀")
        NimServer.sendText("1004", "1001", "认识一下")
        // The greetings are handed to the screen directly through createIntent, so this test does
        // not need the messages tab.
        val strangers = arrayListOf(RecentMessage(STRANGER.toString(), "你好呀", 2, 1), RecentMessage("1004", "认识一下", 1, 1))
        val screen = Robolectric.buildActivity(StrangerHelloActivity::class.java,
            StrangerHelloActivity.createIntent(app, strangers)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)

        tap(list, rowWithText(list, "你好呀").findViewById(R.id.tv_content))
        assertEquals(STRANGER, next(ChatMessageP2PActivity::class.java).getParcelableExtra<Chatter>("extra_data")!!.id)
        // Opening a greeting clears that conversation's unread count in the IM recent contacts.
        assertEquals(0, recents().first { it.contactId == STRANGER.toString() }.unreadCount)

        longPress(list, rowWithText(list, "认识一下").findViewById(R.id.tv_content))
        // Reporting goes through a menu item and then a reason dialog, and only the success toast
        // confirms it. The row stays, so it is long-pressed again below to delete it.
        chooseMenuItem("举报")
        choose("骚扰信息")
        toastIs("举报成功，我们会尽快处理")
        longPress(list, rowWithText(list, "认识一下").findViewById(R.id.tv_content))
        chooseMenuItem("删除")
        waitUntil("greeting deleted") { !texts(list).contains("认识一下") && recents().none { it.contactId == "1004" } }
    }

    @Test
    fun systemRowOpensTheNotificationListPagedFromTheBackend() {
        loginAs(XIAOMING)
        val main = messagesTab().get()
        val list = rows(main)
        // Position 1 is the system row; row waits until the list has laid that position out.
        tap(list, row(list, 1))
        // Robolectric only records the start, so the recorded intent is built into a real
        // NotificationActivity here.
        val screen = Robolectric.buildActivity(NotificationActivity::class.java, next(NotificationActivity::class.java)).setup().get()
        waitUntil("notification list") { screen.findViewById<RecyclerView>(R.id.recycler_view) != null }
        val items = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val apply = rowWithText(items, "Lily 申请加你为好友")
        assertTrue(texts(items).any { it.contains("小红 PICK了你的作品") })
        tap(items, apply)
        // The applicant's id travels under BaseActivity.extraData2Key. The default 0 makes a
        // missing extra fail the assertion.
        assertEquals(1004L, next(UserProfileActivity::class.java).getLongExtra(cn.com.cybetix.pick.base.BaseActivity.extraData2Key, 0))
    }

    /** A page whose diff is still running keeps its rows when the notification tip is switched on at once. */
    @Test
    fun theTipSwitchedOnDuringAPageUpdateKeepsThatPage() {
        // Only the id matters to this test; every other constructor argument is left empty or
        // false.
        fun notice(id: Long) = Notification(id, 1, null, null, null, null, false, false, 0, null, null, null)
        val adapter = NotificationAdapter()
        // Two updates are made back to back, so the second diff starts before the first has
        // necessarily been applied.
        adapter.updateNotifications(listOf(notice(1)), null)
        adapter.updateNotifications(listOf(notice(2)), null)
        adapter.setFooterVisible(true)
        // The footer flag can lag behind setFooterVisible, so the test polls until it reads true.
        waitUntil("the tip") { adapter.isFooterVisible() }
        // mapNotNull skips rows without a notification, such as the footer, so only the two pages'
        // ids remain, newest first.
        assertEquals(listOf(2L, 1L), adapter.differ.currentList.mapNotNull { it.notification?.id })
    }

    @Test
    fun theLauncherBadgeCountsUnreadChatsAndNotifications() {
        val launcher = ComponentName("com.example.launcher", "com.example.launcher.Badges")
        // Registers a receiver for the badge action, so a package manager query for that action
        // finds a match.
        shadowOf(app.packageManager).apply {
            addReceiverIfNotPresent(launcher)
            addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        }
        // Returns the latest broadcast that has a badge_count extra, or null if none has been sent
        // yet.
        fun badge() = shadowOf(app).broadcastIntents.lastOrNull { it.hasExtra("badge_count") }?.getIntExtra("badge_count", -1)
        loginAs(XIAOMING)
        repeat(2) { NimServer.sendText(FRIEND.toString(), "1001", "在吗$it") }
        waitUntil("two unread messages") { badge() == 2 }
        NimServer.sendCustomNotification("1004", "1001", "", "Lily 申请加你为好友",
            mapOf("pickNtype" to 1, "text" to "Lily 申请加你为好友", "count" to 3))
        // The notification's count extra of 3 is added to the 2 unread chats: 2 + 3 = 5.
        waitUntil("and three notifications") { badge() == 5 }
    }

    @Test
    fun pushesReachTheListTheNotificationShadeAndTheirRoutes() {
        val me = loginAs(XIAOMING)
        val tab = messagesTab()
        val list = rows(tab.get())

        // session "101" commands: the greeting entry settings
        NimServer.sendCustomNotification("101", "1001", """{"cmd":"badge","b":"friend_entry","c":"{\"a\":true,\"b\":\"3位好友在PICK\"}"}""")
        // CustomGreetingSettings.load is polled until the command from session "101" has been
        // applied and stored.
        waitUntil("greeting settings") { CustomGreetingSettings.load().let { it.show && it.text == "3位好友在PICK" } }

        // a friend application: shown in the shade and on the system row with its count
        NimServer.sendCustomNotification("1004", "1001", "", "Lily 申请加你为好友",
            mapOf("pickNtype" to 1, "text" to "Lily 申请加你为好友", "count" to 2))
        // The system row must show the text and the count 2 taken from the notification's count
        // extra.
        waitUntil("system row") {
            row(list, 1).let { texts(it).contains("Lily 申请加你为好友") && it.findViewById<TextView>(R.id.tv_count).text == "2" }
        }
        // content picked, with a route: tapping it opens the main screen, which follows the route
        NimServer.sendCustomNotification("1002", "1001", "", "小红 PICK了你的作品", mapOf("pickNtype" to 0,
            "text" to "PICK", "content" to "小红 PICK了你的作品", "count" to 1,
            "gotoAction" to """{"destination":"pick_detail","payload":{"id":1}}"""))
        val shade = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Only posts that carry an android.text extra are counted, so posts without body text do
        // not count toward the expected two.
        fun posted() = shade.allNotifications.filter { it.extras.getCharSequence("android.text") != null }
        waitUntil("two notifications") { posted().size == 2 }
        val posted = posted()
        // The shade keeps posting order: the application first, then the pick.
        assertEquals(listOf("Lily 申请加你为好友", "小红 PICK了你的作品"), posted.map { it.extras.getCharSequence("android.text").toString() })
        // The second post's content intent is delivered to the already built main activity as a
        // new intent, which makes it follow its pick_detail route.
        tab.newIntent(shadowOf(posted[1].contentIntent).savedIntent)
        next(PickDetailActivity::class.java)

        // a vendor push tapped: the splash screen opens the chat with its sender
        assertTrue(NimMixPushHandler(StatusBarNotificationConfig()).onNotificationClicked(app, mapOf("sessionID" to "1002", "sessionType" to "0")))
        val splash = next(SplashActivity::class.java)
        // Splash and then route loading are built in turn, each from the intent the previous
        // screen started.
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        val loading = Robolectric.buildActivity(RouteLoadingActivity::class.java, next(RouteLoadingActivity::class.java)).setup()
        waitUntil("chat opened") {
            // peekNextStartedActivity leaves the start queued, so next below can still take it.
            shadowOf(app).peekNextStartedActivity()?.component?.className == ChatMessageP2PActivity::class.java.name
        }
        assertEquals(FRIEND, next(ChatMessageP2PActivity::class.java).getParcelableExtra<Chatter>("extra_data")!!.id)
        assertTrue(me > 0 && loading.get() != null)
    }
}
