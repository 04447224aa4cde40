/*
 * Holds one pick activity's details, filled from JSON by fastjson and passed between Android
 * components as a Parcelable. fastjson's alternate key names let responses that use different
 * field names fill the same property. The helper methods derive display strings and flags from
 * mediaType, activityType, endTimestamp and canPost. writeToParcel and
 * ParcelCreator.createFromParcel must handle the same fields in the same order, because the parcel
 * carries no field names.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.base.entity.parcelCreator
import com.alibaba.fastjson.annotation.JSONField

/**
 * requestPickTime defaults to the time the object is built, but unparcelling restores the written
 * value instead of taking a new time.
 */
data class PickActivityInfo(
    //有些接口返回为activityTitle，有些为title，为了解析的兼容
    @JSONField(alternateNames = ["activityTitle", "title"])
    var activityTitle: String? = null,
    //同上
    @JSONField(alternateNames = ["activityDesc", "subTitle"])
    var activityDesc: String? = null,
    val mediaType: Int = 0,
    @JSONField(name = "id")
    val activityId: Long = 0,
    val pickCount: Int = 0,
    val participatorCount: Int = 0,
    val contentDesc: String? = null,
    val contentName: String? = null,
    val contentAuthor: String? = null,
    val mediaResourceUrl: String? = null,
    @JSONField(alternateNames = ["activityGroupType", "activityType"])
    var activityType: Int = 0,
    val endTimestamp: Long = 0,
    var requestPickTime: Long = System.currentTimeMillis(),
    val countDown: Long = 0,
    val bgPic: String? = null,
    //同上
    @JSONField(alternateNames = ["headerBg", "groupPic"])
    var headerBg: String? = null,
    //同上
    @JSONField(alternateNames = ["bottomBg", "groupBottomPic"])
    var bottomBg: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val targetGender: Int = 0,
    var canPost: Boolean = true,
    var canPostToast: String? = null,
    var hasPosted: Boolean = false,
    val lastUpdateTime: String? = null,
    val rankGotoAction: RouteActionBean? = null,
    var ranKClickAble: Boolean = false,
    var rankClickAbleTips: String? = null,
    var activityTips: String? = null
) : ParcelizeEntity {

    /**
     * These codes are compared against activityType. isLimitTimeActivity counts
     * LIMIT_TIME_ACTIVITY (11) and GROUP_LIMIT_TIME_ACTIVITY (6) as limited.
     */
    companion object {
        const val SINGLE_ACTIVITY = 0
        const val CHILD_ACTIVITY = 21
        const val GROUP_ACTIVITY = 5
        const val GROUP_LIMIT_TIME_ACTIVITY = 6
        const val LIMIT_TIME_ACTIVITY = 11
        @JvmField
        val CREATOR: Parcelable.Creator<PickActivityInfo> = ParcelCreator()
    }

    //组合当前的歌曲名 - 歌手名
    fun getAuthAndSongName() = if (!TextUtils.isEmpty(contentAuthor?.trim()) && !TextUtils.isEmpty(contentName?.trim())
    ) "${contentName ?: ""} - ${contentAuthor ?: ""}" else "${
        contentName?.trim().orEmpty()
    }${contentAuthor?.trim().orEmpty()}"

    //获得多媒体类型的字符串formatter
    fun getMediaTypeString() = when (mediaType) {
        // Codes 0 and 1 give "photo" and codes 10 and 11 give "audio". Any other code yields an
        // empty string.
        0, 1 -> "photo"
        10, 11 -> "audio"
        else -> ""
    }

    //获得发布渠道的字符串formatter
    fun getPostTypeString() = when (mediaType) {
        // This splits the same four codes more finely: photo into album or camera, and audio into
        // sing or say.
        0 -> "photoAlbum"
        1 -> "photoCamera"
        10 -> "audioSing"
        11 -> "audioSay"
        else -> ""
    }

    //判断是否是限时活动，是为true
    fun isLimitTimeActivity() = activityType == LIMIT_TIME_ACTIVITY || activityType == GROUP_LIMIT_TIME_ACTIVITY

    /**
     * This is true for exactly the two codes that getMediaTypeString labels "audio".
     */
    fun isMusic() = mediaType == 10 || mediaType == 11

    /**
     * canPost must always be true. A limit-time activity also needs an endTimestamp that has not
     * passed. For example, activityType 11 with endTimestamp one second in the past gives false,
     * while activityType 0 ignores endTimestamp entirely.
     */
    fun isPublishButtonEnable() =
        (!isLimitTimeActivity() || endTimestamp >= System.currentTimeMillis()) && canPost

    override fun describeContents() = 0

    /**
     * Booleans are written as 1 or 0 and read back with != 0. When adding a property, insert it at
     * the same position here and in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(activityTitle)
        writeString(activityDesc)
        writeInt(mediaType)
        writeLong(activityId)
        writeInt(pickCount)
        writeInt(participatorCount)
        writeString(contentDesc)
        writeString(contentName)
        writeString(contentAuthor)
        writeString(mediaResourceUrl)
        writeInt(activityType)
        writeLong(endTimestamp)
        writeLong(requestPickTime)
        writeLong(countDown)
        writeString(bgPic)
        writeString(headerBg)
        writeString(bottomBg)
        writeString(startTime)
        writeString(endTime)
        writeInt(targetGender)
        writeInt(if (canPost) 1 else 0)
        writeString(canPostToast)
        writeInt(if (hasPosted) 1 else 0)
        writeString(lastUpdateTime)

        // rankGotoAction is nullable, so a presence flag comes first: 1 followed by the bean's own
        // data, or 0 alone. The reader checks this flag before parsing a RouteActionBean.
        rankGotoAction?.let {
            writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: writeInt(0)

        writeInt(if (ranKClickAble) 1 else 0)
        writeString(rankClickAbleTips)
        writeString(activityTips)
    }

    class ParcelCreator : Parcelable.Creator<PickActivityInfo> {
        override fun createFromParcel(source: Parcel): PickActivityInfo = source.run {
            // The arguments are positional in constructor order, so this read sequence must mirror
            // the write sequence exactly. Otherwise later fields read bytes meant for other
            // fields.
            PickActivityInfo(
                readString(),
                readString(),
                readInt(),
                readLong(),
                readInt(),
                readInt(),
                readString(),
                readString(),
                readString(),
                readString(),
                readInt(),
                readLong(),
                readLong(),
                readLong(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readInt(),
                readInt() != 0,
                readString(),
                readInt() != 0,
                readString(),
                if (readInt() != 0) parcelCreator<RouteActionBean>().createFromParcel(this) else null,
                readInt() != 0,
                readString(),
                readString()
            )
        }

        /**
         * newArray returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<PickActivityInfo?> = arrayOfNulls(size)

    }
}
