/*
 * Holds a list of picks, plus the activity they belong to and an optional group. Its getters fall
 * back to defaults when activityInfo is missing. The parcel layout is: list flag, size and each
 * pick; then activity flag and data; then group flag and data. The creator rebuilds them in that
 * order.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField

/**
 * 活动信息和多个视频
 * **/
data class ActivityInfoWithPicks(
	@JSONField(name = "picks") var pickList: ArrayList<PickInfo>? = null,
	var activityInfo: PickActivityInfo? = null,
	var groupInfo: PickActivityInfo? = null
) : ParcelizeEntity {

	/**
	 * Returns -1 when there is no activityInfo or when its activityId is null.
	 */
	fun getActivityId() : Long {
		return activityInfo?.activityId ?: -1L
	}

	fun getTitleName() : String? {
		return activityInfo?.activityTitle
	}

	fun getSubTitle() : String? {
		return activityInfo?.activityDesc
	}

	fun getMediaType() : Int {
		return activityInfo?.mediaType?: 0
	}
	/**
	 * Integer division drops the units digit, so a mediaType of 23 gives 20 and 7 gives 0.
	 */
	fun getActPickType(): Int {
		return getMediaType()/10*10
	}

	fun getPickCount() : Int {
		return activityInfo?.pickCount?: 0
	}

	fun getHasPosted() : Boolean {
		return activityInfo?.hasPosted ?: false
	}

	fun getGroupActivityId() : Long {
		return groupInfo?.activityId ?: -1L
	}

	/**
	 * Defaults to true, so a missing activityInfo does not block posting.
	 */
	fun getCanPost() : Boolean {
		return activityInfo?.canPost ?: true
	}

	fun isContainGroup() = groupInfo != null
	/**
	 * True when a group is attached or when the activity reports itself as time-limited. A null
	 * activityInfo counts as not limited.
	 */
	fun isContainGroupOrLimited() = isContainGroup() || activityInfo?.isLimitTimeActivity() == true

	/**
	 * Does nothing when activityInfo is null, so getCanPost then still returns true. setHasPosted
	 * below behaves the same way.
	 */
	fun setCanPost(canPost: Boolean) {
		activityInfo?.canPost = canPost
	}

	fun setHasPosted(hasPosted: Boolean) {
		activityInfo?.hasPosted = hasPosted
	}

	override fun describeContents() = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		val tmppicklist = pickList
		if (tmppicklist != null) {
			parcel.writeInt(1)
			// The size is written before the items so the reader knows how many picks to read.
			parcel.writeInt(tmppicklist.size)
			val __list = tmppicklist.iterator()
			while (__list.hasNext()) {
				val pick = __list.next()
				pick.writeToParcel(parcel, 0)
			}
		} else {
			parcel.writeInt(0)
		}
		val tmpactivityinfo = activityInfo
		if (tmpactivityinfo != null) {
			parcel.writeInt(1)
			tmpactivityinfo.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		val tmpgroupinfo = groupInfo
		if (tmpgroupinfo != null) {
			parcel.writeInt(1)
			tmpgroupinfo.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<ActivityInfoWithPicks> = ActivityInfoWithPicksCreator()
	}

	class ActivityInfoWithPicksCreator : Parcelable.Creator<ActivityInfoWithPicks> {
		override fun createFromParcel(parcel: Parcel) : ActivityInfoWithPicks? {
			val _pickList : ArrayList<PickInfo>?
			if (parcel.readInt() != 0) {
				val _listSize = parcel.readInt()
				_pickList = ArrayList(_listSize)
				var _cur : PickInfo
				var _i = _listSize
				// Counts down from the stored size, and each pass consumes one pick's bytes.
				while (_i-- != 0) {
					_cur = PickInfo.CREATOR.createFromParcel(parcel)
					_pickList.add(_cur)
				}
			} else {
				_pickList = null
			}
			// Only the list goes through the constructor. activityInfo and groupInfo are assigned
			// afterwards, and their flags are read in the order writeToParcel wrote them.
			return with(ActivityInfoWithPicks(_pickList)) {
				activityInfo = if (parcel.readInt() != 0) PickActivityInfo.CREATOR.createFromParcel(parcel) else null
				groupInfo =  if (parcel.readInt() != 0) PickActivityInfo.CREATOR.createFromParcel(parcel) else null
				return this
			}
		}

		override fun newArray(size: Int): Array<ActivityInfoWithPicks?> = arrayOfNulls(size)
	}
}
