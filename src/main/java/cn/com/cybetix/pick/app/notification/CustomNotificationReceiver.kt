/*
 * Receives custom-notification broadcasts from the messaging SDK and turns them into system
 * notifications or app events. onReceive checks the action, pulls the CustomNotification extra and
 * hands it to dispatchNotification. For one system session, dispatchNotification parses a JSON
 * command into an EventBus post; for all other sessions it routes on the payload's pickNtype to
 * one of three show methods. Each show method runs the same sequence: create the channel, build
 * with createBuilder, fill the text with applyContent, attach the MainActivity PendingIntent, post
 * the group summary, then post the notification. Notification ids come from a counter in
 * SharedPreferences that applyContentIntent and postNotification share.
 */
package cn.com.cybetix.pick.app.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import app.main.state.MainActivityDataBuilder
import app.socket.message.SocketMessage
import app.socket.token.IntToken
import app.update.AppContext
import app.util2.ActivityLogger
import com.alibaba.fastjson.JSON
import com.netease.nimlib.sdk.msg.model.CustomNotification
import org.greenrobot.eventbus.EventBus

@Deprecated("")
class CustomNotificationReceiver : BroadcastReceiver() {
    companion object NotificationHelper {
        private var receiveAction = "cn.com.cybetix.pick.ACTION.RECEIVE_CUSTOM_NOTIFICATION"
        /**
         * Per-notification ids are taken from this range by nextNotifyId. The summary ids 1 and 2
         * lie below it, so a group summary never shares an id with an individual notification.
         */
        private var notifyIdMin = 100
        private var notifyIdMax = 999
        /**
         * Only notifications whose sessionId equals this value are treated as JSON control
         * messages rather than displayable pushes.
         */
        private var systemSessionId = "101"
        private var summaryNotifyId = 1
        private var messageNotifyId = 2
        private var relationGroup = "relation"
        private var contentGroup = "pickContent"
        /**
         * These action strings double as channel ids in createChannel and createBuilder. The two
         * group names keep relation and content notifications in separate bundles.
         */
        private var relationAction = "cn.com.cybetix.pick.RELATION"
        private var contentAction = "cn.com.cybetix.pick.content"
        private var friendRequestText = "好友申请"
        private var contentPickedText = "内容被PICK"

        fun dispatchNotification(context: Context, customNotification: CustomNotification) {
            ActivityLogger.logError("收到消息", customNotification.sessionId)
            if (systemSessionId == customNotification.sessionId) {
                val topic = customNotification.content
                val time = customNotification.time
                // The content is expected to be JSON that maps onto SocketMessage. A parse failure
                // here is not caught, so it propagates out of onReceive.
                val msg = JSON.parseObject(topic, SocketMessage::class.java)
                if ("refresh" == msg.command) {
                    if ("profile" == msg.content) {

                    }
                } else if ("badge" == msg.command) {
                    if ("follow_newfeed_count" == msg.content) {
                        // Only the follow-feed badge command has an effect: it posts a token with
                        // value 1 to the default EventBus for any IntToken subscriber.
                        EventBus.getDefault().post(IntToken.of(1))
                    }

                }

            } else {
                val data = customNotification.pushPayload
                // A missing or non-Int pickNtype becomes -1, which falls through to the else
                // branch. For example, pickNtype 4 goes to showActionNotification.
                val pickNType = data["pickNtype"] as? Int
                        ?: -1
                when (pickNType) {
                    0, 5, 6 -> {
                        showPlainNotification(context, customNotification)
                    }

                    1, 2 -> showPickNotification(context, customNotification)
                    3, 4 -> showActionNotification(context, customNotification)
                    else -> {
                        val text = data["text"] as String?
                        val messageCount = data["count"] as? Int
                                ?: 0
                        recordPick(text, messageCount, pickNType)
                    }


                }
            }

        }

        fun recordPick(text: String?, count: Int, type: Int) {
        }

        // Notification ids cycle from notifyIdMin up to notifyIdMax
        fun nextNotifyId(context: Context): Int {
            val preferences = getPreferences(context)
            // Traced: a stored 998 returns 998 and stores 999. The next call reads 999, sees 1000
            // > 999, and returns 100 while storing 101. A value below 100 also restarts at 100, so
            // returned ids run from 100 to 998.
            var notificationId = preferences.getInt("notify_id_key", notifyIdMin)
            if (notificationId + 1 > notifyIdMax) {
                notificationId = notifyIdMin
            } else if (notificationId < notifyIdMin) {
                notificationId = notifyIdMin
            }
            // The stored value is the id the next call will try, which is what applyContentIntent
            // reads as its request code before this method runs.
            preferences.edit().putInt("notify_id_key", notificationId + 1).apply()
            return notificationId
        }

        fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("pick_notification_id", Context.MODE_PRIVATE)
        }

        fun cancelNotifications(context: Context?) {
            try {
                val realContext = context ?: AppContext.getContext()
                // A null context falls back to the application context. Any failure, including a
                // null from AppContext, is swallowed. Only the two fixed summary ids are cancelled
                // here.
                val manager = realContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(summaryNotifyId)
                manager.cancel(messageNotifyId)
            } catch (e: Exception) {
            }

        }

        /**
         * Shows a content-channel notification titled PICK whose text is the payload's text, or
         * its content when text is empty. A tap opens MainActivity in content mode, with pickNtype
         * as the position and gotoAction as the title. Nothing is shown unless both apnsText and
         * that text are non-empty, and every exception is swallowed.
         */
        fun showActionNotification(context: Context, customNotification: CustomNotification) {
            val data = customNotification.pushPayload
            try {
                val pickNType = data["pickNtype"] as? Int
                        ?: -1
                var content = data["text"] as? String
                        ?: ""
                if (TextUtils.isEmpty(content)) {
                    content = data["content"] as? String
                            ?: ""
                }
                val messageCount = data["count"] as? Int
                        ?: 0
                val gotoAction = data["gotoAction"] as? String
                        ?: ""
                if (!TextUtils.isEmpty(customNotification.apnsText) && !TextUtils.isEmpty(content)) {
                    createChannel(context, contentAction, contentPickedText)
                    val builder = createBuilder(context, contentAction)
                    builder.setGroup(contentGroup)
                    applyContent(context, builder, messageCount, "PICK", content, null)
                    val mainActivityData = MainActivityDataBuilder()
                    mainActivityData.setKind(MainActivity.contentKind)
                    mainActivityData.setPosition(pickNType)
                    mainActivityData.setTitle(gotoAction)
                    val mainIntent = MainActivity.getContentBuilder(context, mainActivityData.build())
                    // The PendingIntent must be attached before postNotification, because
                    // postNotification advances the stored id that applyContentIntent reads.
                    applyContentIntent(context, builder, mainIntent)
                    // This call also sets the child's group alert behavior, so it must run before
                    // postNotification builds the notification.
                    postGroupSummary(context, messageNotifyId, contentAction, contentGroup, builder)
                    postNotification(context, builder)
                }

                recordPick("PICK", messageCount, pickNType)

            } catch (e: Exception) {
            }

        }

        /**
         * Unlike showActionNotification, the payload's text becomes the title (PICK by default),
         * the body comes from content alone, and a tap opens MainActivity in user mode. Both
         * methods post their summary under messageNotifyId, so their notifications share one
         * summary.
         */
        fun showPlainNotification(context: Context, customNotification: CustomNotification) {
            val data = customNotification.pushPayload
            try {
                val pickNType = data["pickNtype"] as? Int
                        ?: -1
                var bigTitle = data["text"] as? String
                        ?: "PICK"
                var content = data["content"] as? String
                        ?: ""
                val messageCount = data["count"] as? Int
                        ?: 0
                val gotoAction = data["gotoAction"] as? String
                        ?: ""

                if (!TextUtils.isEmpty(customNotification.apnsText) && !TextUtils.isEmpty(content)) {
                    createChannel(context, contentAction, contentPickedText)
                    val builder = createBuilder(context, contentAction)
                    builder.setGroup(contentGroup)
                    applyContent(context, builder, messageCount, bigTitle, content, null)
                    val mainActivityData = MainActivityDataBuilder()
                    mainActivityData.setKind(MainActivity.userKind)
                    mainActivityData.setPosition(pickNType)
                    mainActivityData.setTitle(gotoAction)
                    val mainIntent = MainActivity.getContentBuilder(context, mainActivityData.build())

                    applyContentIntent(context, builder, mainIntent)
                    postGroupSummary(context, messageNotifyId, contentAction, contentGroup, builder)
                    postNotification(context, builder)
                }

                recordPick(bigTitle, messageCount, pickNType)

            } catch (e: Exception) {
            }

        }

        /**
         * Posts to the relation channel and group under summaryNotifyId and adds applyFullScreen.
         * count is cast without a default, so a payload without an Int count throws. The catch
         * swallows that, and neither the notification nor recordPick happens.
         */
        fun showPickNotification(context: Context, customNotification: CustomNotification) {
            val data = customNotification.pushPayload
            try {
                val pickNType = data["pickNtype"] as? Int
                        ?: -1
                var content = data["text"] as? String
                        ?: ""
                if (TextUtils.isEmpty(content)) {
                    content = data["content"] as? String
                            ?: ""
                }
                val messageCount = data["count"] as Int
                if (!TextUtils.isEmpty(customNotification.apnsText) && !TextUtils.isEmpty(content)) {

                    createChannel(context, relationAction, friendRequestText)
                    val builder = createBuilder(context, relationAction)
                    builder.setGroup(relationGroup)
                    applyContent(context, builder, messageCount, "PICK", content, null)
                    val mainActivityData = MainActivityDataBuilder()
                    mainActivityData.setKind(MainActivity.contentKind)
                    mainActivityData.setPosition(pickNType)
                    val mainIntent = MainActivity.getContentBuilder(context, mainActivityData.build())
                    applyContentIntent(context, builder, mainIntent)
                    applyFullScreen(builder)

                    postGroupSummary(context, summaryNotifyId, relationAction, relationGroup, builder)
                    postNotification(context, builder)
                }
                recordPick("PICK", messageCount, pickNType)

            } catch (e: Exception) {
            }

        }

        @Suppress("DEPRECATION")
        @TargetApi(26)
        fun createChannel(context: Context, channelName: String, channelDescription: String) {
            // Channels exist only from Android 8.0. Creating a channel again with an existing id
            // is accepted, which lets this run before every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelName, channelDescription, NotificationManager.IMPORTANCE_DEFAULT)// 初始化通知渠道
                channel.enableLights(true)// 开启指示灯，如果设备有的话。
                channel.lightColor = Color.GREEN// 设置指示灯颜色
                channel.enableVibration(true)// 开启震动
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)// 创建通知渠道
            }
        }

        fun applyFullScreen(builder: NotificationCompat.Builder): NotificationCompat.Builder {
            builder.setFullScreenIntent(null, true)
            // The public version is a snapshot of the builder at this call. Later builder changes,
            // such as the group alert behavior set in postGroupSummary, are not in it.
            builder.setPublicVersion(builder.build())//设备锁屏时显示content信息
            return builder
        }

        /**
         * Sets the ticker, title, text and expanded style. With messageCount 0 the ticker is the
         * plain tip string; otherwise it is the formatted tip, so a count of 3 gives
         * notify_pick_tip_n formatted with 3.
         */
        @Suppress("DEPRECATION")
        fun applyContent(context: Context, builder: NotificationCompat.Builder, messageCount: Int, title: String, content: String, bitmapSource: BitmapSource?): NotificationCompat.Builder {
            //设置滚动文字
            builder.setTicker(if (messageCount == 0) context.getString(R.string.notify_pick_tip) else context.getString(R.string.notify_pick_tip_n, messageCount))
            if (bitmapSource != null) {
                bitmapSource.getBitmap()
                throw NullPointerException()
            } else {
                // An empty title or content is left unset rather than set to an empty string, and
                // the same checks guard the BigTextStyle below.
                if (!TextUtils.isEmpty(title)) {
                    builder.setContentTitle(title)
                }
                if (!TextUtils.isEmpty(content)) {
                    builder.setContentText(content)
                }
            }
            // BigTextStyle lets the expanded notification show the full content instead of the
            // single truncated line from setContentText.
            val style = NotificationCompat.BigTextStyle()
            if (!TextUtils.isEmpty(title)) {
                style.setBigContentTitle(title)
            }
            if (!TextUtils.isEmpty(content)) {
                style.bigText(content)
            }
            builder.setStyle(style)
            return builder
        }


        fun postNotification(context: Context, builder: NotificationCompat.Builder) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Each post takes a fresh id, so notifications stack rather than replace each other.
            // Once the counter wraps back to 100, older ids are reused.
            var notificationId = nextNotifyId(context)
            manager.notify(notificationId, builder.build())
        }

        fun applyContentIntent(context: Context, builder: NotificationCompat.Builder, mainIntent: Intent): NotificationCompat.Builder {

            // The request code follows the pending notification id, so each notification keeps
            // its own PendingIntent and extras under FLAG_UPDATE_CURRENT.
            builder.setContentIntent(PendingIntent.getActivity(context,
                    getPreferences(context).getInt("notify_id_key", notifyIdMin),

                    mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT))
            return builder
        }

        fun postGroupSummary(context: Context, messageId: Int, channelId: String, groupName: String, builder: NotificationCompat.Builder) {

            // Group summaries are posted only on API 24 and above. Below that, only the individual
            // notification appears.
            if (Build.VERSION.SDK_INT > 23) {

                val group = NotificationCompat.Builder(context, channelId)
            group.setSmallIcon(R.drawable.notify_small)
            group.setGroupSummary(true)
            group.setGroup(groupName)
            group.setAutoCancel(true)
            group.setDefaults(0)
            // GROUP_ALERT_SUMMARY makes only the summary alert for the group, and the summary
            // requests no defaults of its own through setDefaults(0).
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The fixed id means each new post replaces the group's previous summary rather than
            // adding another.
            manager.notify(messageId, group.build())
        }
        }

        fun createBuilder(context: Context, channelId: String): NotificationCompat.Builder {
            val builder = NotificationCompat.Builder(context, channelId)
            builder.setAutoCancel(true)
            builder.setSmallIcon(R.drawable.notify_small)
            // DEFAULT_ALL asks for sound, vibration and lights, though on Android 8.0 and above
            // the channel's settings apply instead. Auto-cancel removes the notification when it
            // is tapped.
            builder.setDefaults(Notification.DEFAULT_ALL)
            return builder
        }
    }

    override fun onReceive(context: Context, intent: Intent) {

        // Broadcasts with any other action are ignored.
        if (!CustomNotificationReceiver.receiveAction.equals(intent.action)) {
            return
        }
        // The extra must hold a CustomNotification. A missing extra or a value of another type
        // makes this cast throw.
        val customNotification = intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG") as CustomNotification
        dispatchNotification(context, customNotification)
    }

    class BitmapSource {
        fun getBitmap(): Bitmap {
            throw NullPointerException()
        }
    }
}
