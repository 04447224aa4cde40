/*
 * Builds analytics event property maps and sends them through Tracker instances. Pick, share,
 * friend, login, register, post and push events each put their own keys into a fresh map. Several
 * of them also call fillActivityProperties to add the shared activity fields. Most methods quietly
 * skip sending when a required object is null. The Tracker comes from a view holder's listener, a
 * publish wrapper, a caller argument, or is built on the spot.
 */
package app.pick.model

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPublishPickInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

object EventTracker {

    /** Callers written against a Java singleton reach the object as `EventTracker.instance`. */
    val instance: EventTracker get() = this

    /**
     * Sends nothing if the view holder has already been collected, it has no listener, or info is
     * null. topicID and activityID are both filled from the same activity id.
     */
    fun trackPickClick(viewHolder: WeakReference<BaseViewHolder>, info: PickInfo?, wrapperPickInfo: WrapperPickInfo, isSuccess: Boolean) {
        val holder = viewHolder.get()
        if (holder != null) {
            val listener = holder.listener
            if (listener != null && info != null) {
                val properties: MutableMap<String, Any?> = mutableMapOf()
                properties["topicID"] = wrapperPickInfo.activityInfoWithPicks?.getActivityId()
                properties["activityID"] = wrapperPickInfo.activityInfoWithPicks?.getActivityId()
                properties["pickID"] = info.pickId
                properties["userClick"] = info.userInfo?.userId
                properties["isSuccess"] = isSuccess
                fillActivityProperties(properties, wrapperPickInfo.activityInfoWithPicks)
                listener.trackEvent("clickPick", true, properties)
            }
        }
    }

    /**
     * pageName falls back to PickListType.others when params or its shareFrom is null. The Tracker
     * is named after pageName, and its currentPageName is then reported as shareFrom.
     */
    fun trackShare(params: ShareBottomDialog.ShareParams?, shareType: SharePlatform) {
        var pageName = params?.shareFrom ?: PickListType.others.toString()
        val listener = Tracker(pageName)

        if (params != null) {
            // type 1 shares an activity, types 2 to 4 share a pick
            when (params.type) {
                1 -> {
                    val activityInfo = params.activityInfo
                    if (activityInfo != null) {
                        val properties: MutableMap<String, Any?> = mutableMapOf()
                        // Unlike the pick branch, this branch keeps the mediaType and the other
                        // activity fields set by fillActivityProperties.
                        fillActivityProperties(properties, activityInfo)
                        properties["topicID"] = params.activityId
                        properties["shareFrom"] = listener.currentPageName
                        properties["sharePlatform"] = shareType.toString()
                        listener.sendEvent("shareTopic", properties)
                    }
                }

                2, 3, 4 -> {
                    val pickInfo = params.pickInfo
                    if (pickInfo != null) {
                        val properties: MutableMap<String, Any?> = mutableMapOf()
                        properties["topicID"] = params.activityId
                        properties["userPost"] = pickInfo.userInfo?.userId
                        properties["shareFrom"] = listener.currentPageName
                        properties["sharePlatform"] = shareType.toString()
                        // For example, actPickType 11 gives "audio" and 5 gives an empty string.
                        properties["mediaType"] =
                                when (pickInfo.actPickType) {
                                    0, 1 -> "photo"
                                    10, 11 -> "audio"
                                    else -> ""
                                }
                        // Only one of these three event names is sent, chosen by the share type. A
                        // type outside 1 to 4 sends nothing at all.
                        when (params.type) {
                            2 -> {
                                listener.sendEvent("shareMedia", properties)
                            }
                            3 -> {
                                listener.sendEvent("shareScore", properties)
                            }
                            4 -> {
                                listener.sendEvent("shareRank", properties)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends nothing when either the user or the tracker is null. The two friend methods below
     * follow the same rule.
     */
    fun trackFriendConfirm(listener: Tracker?, userInfo: UserInfo?) {
        if (userInfo != null && listener != null) {
            val properties: MutableMap<String, Any?> = mutableMapOf()
            properties["friendID"] = userInfo.userId
            listener.trackEvent("friendConfirm", true, properties)
        }
    }

    //友情发送申请
    fun trackFriendApplication(listener: Tracker?, userInfo: UserInfo?) {
        if (userInfo != null && listener != null) {
            val properties: MutableMap<String, Any?> = mutableMapOf()
            properties["friendID"] = userInfo.userId
            listener.trackEvent("friendApplication", true, properties)
        }
    }

    //解除友情
    fun trackFriendBreak(listener: Tracker?, userInfo: UserInfo?) {
        if (userInfo != null && listener != null) {
            val properties: MutableMap<String, Any?> = mutableMapOf()
            properties["friendID"] = userInfo.userId
            listener.trackEvent("friendBreak", true, properties)
        }
    }

    fun trackLoginStart(listener: Tracker, accountType: Int) {
        val properties: MutableMap<String, Any?> = mutableMapOf()
        // 1: WeChat, 5: QQ, anything else: phone
        properties["loginType"] =
                when (accountType) {
                    1 -> AccountType.wechat
                    5 -> AccountType.QQ
                    else -> AccountType.phone
                }.toString()
        listener.trackEvent("loginStart", true, properties)
    }

    fun trackLoginFinish(listener: Tracker, isSuccess: Boolean) {
        val properties: MutableMap<String, Any?> = mutableMapOf()
        properties["isSuccess"] = isSuccess
        listener.trackEvent("loginFinish", true, properties)
    }

    fun trackRegisterStart(listener: Tracker, accountType: Int) {
        val properties: MutableMap<String, Any?> = mutableMapOf()
        // 1: WeChat, 5: QQ, anything else: phone
        properties["registerType"] =
                when (accountType) {
                    1 -> AccountType.wechat
                    5 -> AccountType.QQ
                    else -> AccountType.phone
                }.toString()
        listener.trackEvent("registerStart", true, properties)
    }

    fun trackRegisterFinish(listener: Tracker, isSuccess: Boolean) {
        val properties: MutableMap<String, Any?> = mutableMapOf()
        properties["isSuccess"] = isSuccess
        listener.trackEvent("registerFinish", true, properties)
    }

    /**
     * The event is sent only when the wrapper, its tracker and its activity are all non-null.
     */
    fun trackPostPick(publishPickInfoProxy: WrapperPublishPickInfo?, isSuccess: Boolean) {
        if (publishPickInfoProxy != null) {
            val tracker = publishPickInfoProxy.tracker
            if (tracker != null) {
                val activityWithPicksInfo = publishPickInfoProxy.activityWithPicks
                if (activityWithPicksInfo != null) {
                    val properties: MutableMap<String, Any?> = mutableMapOf()
                    fillActivityProperties(properties, activityWithPicksInfo)
                    properties["topicID"] = activityWithPicksInfo.getActivityId()
                    properties["isSuccess"] = isSuccess
                    tracker.trackEvent("postPick", true, properties)
                }
            }
        }
    }

    /**
     * A null proxy leaves the map unchanged. If only activityInfo is null, timeLimit becomes
     * false, genderLimit becomes true, and mediaType and postType become null. genderLimit is
     * false only when targetGender equals 2.
     */
    fun fillActivityProperties(map: MutableMap<String, Any?>, activityProxy: ActivityInfoWithPicks?) {
        activityProxy?.apply {
            map["timeLimit"] = activityInfo?.isLimitTimeActivity() ?: false
            // isContainGroup is called on the proxy itself, so it does not depend on activityInfo.
            map["groupTopic"] = isContainGroup()
            map["genderLimit"] = !(activityInfo?.targetGender == 2)
            map["mediaType"] = activityInfo?.getMediaTypeString()
            map["postType"] = activityInfo?.getPostTypeString()
        }
    }

    // push
    fun trackPushClient(client: Int) {
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["pushType"] = client
        // A new Tracker is built for each call. pushType is the raw client number.
        Tracker().sendEvent("pushClient", map)
    }

    /**
     * Does nothing when the new Tracker has no pingback. Any exception from logout is printed and
     * swallowed, so callers never see it.
     */
    fun flushPending() {
        try {
            Tracker().pingback?.logout()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
