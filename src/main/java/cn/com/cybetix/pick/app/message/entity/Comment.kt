package cn.com.cybetix.pick.app.message.entity

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.setting.data.Time
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * @param id             comment ID
 * @param createdTime    创建时间
 * @param belongCommentId 所属的comment id
 * @param parentComment  所属comment
 * @param level          comment等级
 * @param replyToUserInfo 回复给某人
 * @param subComment      子级comment。
 * @param text           文本
 */
@Parcelize
data class Comment(
        val id: Long,
        @SerializedName("feedid")
        val feedId: Long,
        @SerializedName("belong_comment_id")
        val belongCommentId: Long,

        @SerializedName("comment_level")
        val level: Int,
        @SerializedName("created_at")
        val createdTime: Time?,
        @SerializedName("reply_to_user_info")
        val replyToUserInfo: UserInfo?,
        @SerializedName("sub_comment")
        var subComment: ArrayList<Comment>?,
        val text: String?,
        val pics: List<Photo>?,
        val type: Int,

        @SerializedName("topic_id")
        val topicId: Int,
        @SerializedName("user_info")
        val userInfo: UserInfo?) : ParcelizeEntity {
    /**
     * Declared outside the constructor, so it is not parcelled, not copied by copy(), and not part
     * of the data-class fields. It is null again after the object is read back from a Parcel.
     */
    @IgnoredOnParcel
    var parentComment: Comment? = null

    /**
     * Two comments are equal when id and text match; feedId, subComment, userInfo and the other
     * fields are ignored here.
     */
    override fun equals(other: Any?): Boolean =
            other is Comment && other.id == id && other.text == text

    /**
     * Built from the same fields as equals, id and text; a null text contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

}
