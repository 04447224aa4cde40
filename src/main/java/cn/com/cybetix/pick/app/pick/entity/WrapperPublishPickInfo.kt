/*
 * Parcelable holder for a pick being published, made of an optional WrapperPickInfo and an
 * optional Tracker. The parcel holds the presence flag, then the info's data when the flag is 1,
 * then the tracker. createFromParcel reads in exactly this order, so adding a field means changing
 * both methods together. activityWithPicks is taken from the info's activityInfoWithPicks
 * property.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import app.pick.model.Tracker
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class WrapperPublishPickInfo(
    override var wrapperPickInfo: WrapperPickInfo?,
    val tracker: Tracker?
) : PickActivityHolder,
    ParcelizeEntity {
    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityInfoWithPicks

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (wrapperPickInfo != null) {
            dest.writeInt(1)
            wrapperPickInfo!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // writeParcelable also accepts a null tracker, and readParcelable then returns null for
        // it.
        dest.writeParcelable(tracker, flags)
    }

    class ParcelCreator : Parcelable.Creator<WrapperPublishPickInfo> {
        override fun createFromParcel(source: Parcel): WrapperPublishPickInfo {
            return WrapperPublishPickInfo(
                wrapperPickInfo = if (source.readInt() != 0) {
                    WrapperPickInfo.CREATOR.createFromParcel(source)
                } else {
                    null
                },
                tracker = source.readParcelable(WrapperPublishPickInfo::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<out WrapperPublishPickInfo?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrapperPublishPickInfo> = ParcelCreator()
    }
}
