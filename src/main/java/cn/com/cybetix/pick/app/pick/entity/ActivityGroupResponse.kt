/*
 * Carries an activity group's info together with one sub-activity and its picks, and converts both
 * to and from a Parcel. Each nullable child is written as an int flag (1 present, 0 absent)
 * followed by that child's own fields. The creator below must read the flags and children in the
 * same order.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class ActivityGroupResponse(
	var activityGroupInfo: PickActivityInfo? = null,
	var subActivity: ActivityInfoWithPicks? = null
) : ParcelizeEntity {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val tmpactivitygroupinfo = activityGroupInfo
        if (tmpactivitygroupinfo != null) {
            // The flag lets the reader tell a missing group from a present one before it hands the
            // parcel to PickActivityInfo's creator.
            parcel.writeInt(1)
            tmpactivitygroupinfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val tmpsubactivity = subActivity
        if (tmpsubactivity != null) {
            parcel.writeInt(1)
            tmpsubactivity.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ActivityGroupResponse> = ActivityGroupResponseCreator()
    }

    class ActivityGroupResponseCreator : Parcelable.Creator<ActivityGroupResponse> {
        override fun createFromParcel(parcel: Parcel) : ActivityGroupResponse {
            return ActivityGroupResponse(
                if (parcel.readInt() != 0) PickActivityInfo.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ActivityInfoWithPicks.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ActivityGroupResponse?> = arrayOfNulls(size)
    }
}
