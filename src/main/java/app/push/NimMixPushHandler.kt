/*
 * Handles clicks on NIM mix-push notifications and clears them. A click first passes the payload's
 * goto_action to NimSessionManager. Then, if the payload names a session, it opens the
 * notification entrance activity with a single empty message for that session. The entrance comes
 * from the status bar config, or else the app's launch activity.
 */
package app.push

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import app.im.notify.NimSessionManager
import app.update.AppContext
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

class NimMixPushHandler(val statusBarConfig: StatusBarNotificationConfig) : MixPushMessageHandler {

    override fun onNotificationClicked(context: Context?, payload: Map<String?, String?>?): Boolean {
        Log.i("收到消息", "点击通知栏")
        var success = false
        payload?.let {
            it["soda_n_type"]?.toIntOrNull()

            // Exceptions from the goto_action handling are dropped, so the session launch below
            // still runs.
            try {
                NimSessionManager.handleText(it["goto_action"])
            } catch (e: Exception) {
            }

            val sessionId = payload["sessionID"]
            val sessionType = payload["sessionType"]

            if (sessionId != null && sessionType != null) {
                // A sessionType that is not numeric throws NumberFormatException, and the
                // exception propagates out of this method.
                val sessionTypeInt = Integer.valueOf(sessionType)
                val imMessageList = mutableListOf<IMMessage>()
                // The extra carries one empty message with time 0, which only identifies the
                // session and its type.
                imMessageList.add(MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionTypeInt), 0))
                val intent = Intent()
                if (context != null) {
                    intent.component = resolveEntranceComponent(context)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing entrance instance. NEW_TASK is
                    // needed because the context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.action = Intent.ACTION_VIEW
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The cast holds because mutableListOf creates a java.util.ArrayList on the
                    // JVM.
                    intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", imMessageList as ArrayList<IMMessage>)

                    context.startActivity(intent)
                }
                // Set whenever both session fields are present, even if context is null and no
                // activity was started.
                success = true
            }
        }
        return success
    }

    /**
     * A configured notificationEntrance class takes precedence. Otherwise the launch intent's
     * component is used, and the !! throws if the package has no launch intent.
     */
    fun resolveEntranceComponent(context: Context): ComponentName? {
        val entranceClass = statusBarConfig.notificationEntrance

        if (entranceClass != null) {
            return ComponentName(context, entranceClass)
        }

        val packageIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        return packageIntent!!.component
    }

    override fun cleanMixPushNotifications(pushType: Int): Boolean {
        // Every notification the app has posted is cancelled, whatever pushType is passed.
        val notificationManager = AppContext.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        return true
    }
}
