/*
 * Carries an optional WrapperPickInfo across Android parcels and exposes its activityWithPicks
 * through PickActivityHolder. writeToParcel writes a presence flag and then, only when the info
 * exists, the info's own parcel data. ParcelCreator reads the flag first and rebuilds the info
 * with WrapperPickInfo.CREATOR, so both sides must keep this order.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class WrapperPickTitleInfo(
    override val wrapperPickInfo: WrapperPickInfo? = null
) : ParcelizeEntity,
    PickActivityHolder {

    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityWithPicks

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (wrapperPickInfo != null) {
            // The flag lets the reader tell an absent info from present data, e.g. a null info
            // writes only 0.
            dest.writeInt(1)
            wrapperPickInfo.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class ParcelCreator : Parcelable.Creator<WrapperPickTitleInfo> {
        override fun createFromParcel(source: Parcel): WrapperPickTitleInfo {
            return WrapperPickTitleInfo(
                wrapperPickInfo = if (source.readInt() != 0) {
                    WrapperPickInfo.CREATOR.createFromParcel(source)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<out WrapperPickTitleInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object  {
        @JvmField
        val CREATOR: Parcelable.Creator<WrapperPickTitleInfo> = ParcelCreator()
    }
}
