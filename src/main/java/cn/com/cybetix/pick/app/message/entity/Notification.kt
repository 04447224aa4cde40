/*
 * Holds one message-center notification as an immutable data class whose fields are bound to
 * server JSON keys through fastjson JSONField names. Fields without an annotation use their
 * property name as the key.
 */
package cn.com.cybetix.pick.app.message.entity

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.setting.data.Time
import app.json.JsonSerializable
import com.alibaba.fastjson.annotation.JSONField

/**
 * Most reference fields are nullable, so callers must handle a missing time, author, user, reply
 * target, comment, text or pick detail. The two deleted flags and showCount are primitives and
 * cannot be null.
 */
data class Notification(
        @JSONField(name = "notification_id")
        val id: Long, // 通知主键
        @JSONField(name = "action_type")
        val type: Int, // 通知类型
        @JSONField(name = "action_time")
        val time: Time?, // 通知时间
        val author: UserInfo?, // 发布者
        @JSONField(name = "user_info")
        val userInfo: UserInfo?,// 相关用户
        @JSONField(name = "reply_to")
        val replyToUser:UserInfo?, //回复对象
        @JSONField(name = "contentDeleted")
        val isDeleted: Boolean, //是否被删除
        @JSONField(name = "replyDeleted")
        val isReplyDeleted:Boolean, //回复的评论是否被删除
        @JSONField(name = "showed")
        val showCount: Int, // 是否已读

        val comment: Comment?, // 评论
        val text : String?, //留言
        val pickDetail:ProfilePickInfo?// 相关的粉拾
) : JsonSerializable{
    /**
     * These are the values for the type field. A type outside 0 through 6 has no named constant
     * here.
     */
    companion object {
        const val NOTIFICATION_PICK = 0
        const val NOTIFICATION_FRIEND_APPLY = 1 //粉友申请
        const val NOTIFICATION_FRIEND_APPLY_PASSED = 2 //通过
        const val NOTIFICATION_PICK_TIMES = 3 // 摇一摇次数提醒
        const val NOTIFICATION_PICK_PEOPLE = 4 // 被人提交粉拾
        const val NOTIFICATION_PICK_ACTIVITY = 5 // 官方活动
        const val NOTIFICATION_PICK_AGGREGATION = 6 // 粉拾聚合
    }
}
