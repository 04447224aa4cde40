/*
 * Uses the same parcel layout as the title wrapper: an int flag, then WrapperPickInfo's data only
 * when the flag is 1, read back in that order by ParcelCreator. Here wrapperPickInfo is mutable,
 * and activityWithPicks always reflects whatever value it currently holds.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class WrapperPickUserGuideInfo(
    override var wrapperPickInfo: WrapperPickInfo?
): ParcelizeEntity,
    PickActivityHolder {
    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityWithPicks

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (wrapperPickInfo != null) {
            dest.writeInt(1)
            // The !! is needed because a mutable property cannot be smart-cast after the null
            // check.
            wrapperPickInfo!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class ParcelCreator : Parcelable.Creator<WrapperPickUserGuideInfo> {
        override fun createFromParcel(source: Parcel): WrapperPickUserGuideInfo {
            return WrapperPickUserGuideInfo(
                wrapperPickInfo = if (source.readInt() != 0) {
                    // Any non-zero flag counts as present, and 0 yields a null info.
                    WrapperPickInfo.CREATOR.createFromParcel(source)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<out WrapperPickUserGuideInfo?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrapperPickUserGuideInfo> = ParcelCreator()
    }
}
