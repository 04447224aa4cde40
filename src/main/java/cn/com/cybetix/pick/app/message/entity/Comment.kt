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
     * Null fields contribute 0; the running value is multiplied by 31 before each next field is
     * added.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + feedId.hashCode()
        result = 31 * result + belongCommentId.hashCode()
        result = 31 * result + level
        result = 31 * result + (createdTime?.hashCode() ?: 0)
        result = 31 * result + (replyToUserInfo?.hashCode() ?: 0)
        result = 31 * result + (subComment?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (pics?.hashCode() ?: 0)
        result = 31 * result + type
        result = 31 * result + topicId
        result = 31 * result + (userInfo?.hashCode() ?: 0)
        return result
    }

}
