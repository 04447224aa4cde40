/*
 * Holds an optional WrapperPickInfo and round-trips it through a Parcel as a presence int
 * followed, only when nonzero, by WrapperPickInfo's own layout. activityWithPicks reads through to
 * the wrapped object.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class WrapperPickBottomInfo(override var wrapperPickInfo: WrapperPickInfo?) : ParcelizeEntity,
    PickActivityHolder {

    /**
     * Null whenever wrapperPickInfo or its activity data is null; it is read fresh each time
     * rather than cached.
     */
    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityWithPicks



    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (wrapperPickInfo != null) {
            parcel.writeInt(1)
            wrapperPickInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrapperPickBottomInfo> = PickBottomInfoCreator()
    }

    class PickBottomInfoCreator : Parcelable.Creator<WrapperPickBottomInfo> {
        override fun createFromParcel(source: Parcel): WrapperPickBottomInfo {
            // Reading the int before delegating keeps the parcel position aligned with what
            // writeToParcel emitted.
            return WrapperPickBottomInfo(if (source.readInt() != 0) WrapperPickInfo.CREATOR.createFromParcel(source) else null)
        }

        override fun newArray(size: Int): Array<WrapperPickBottomInfo?> {
            return arrayOfNulls(size)
        }
    }
}
