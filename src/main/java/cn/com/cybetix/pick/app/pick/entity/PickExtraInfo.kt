/*
 * Wraps a single flag, rankClickAble, and writes it to a Parcel as one int so it can be passed as
 * a Parcelable.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * @Description: Pick Extra Info
 **/
class PickExtraInfo(
    val rankClickAble: Boolean = false,
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The int stands in for the boolean: true is written as 1 and false as 0.
        writeInt(if (rankClickAble) 1 else 0)
    }

    private class PickExtraInfoCreator : Parcelable.Creator<PickExtraInfo> {

        override fun createFromParcel(parcel: Parcel): PickExtraInfo = with(parcel) {
            return PickExtraInfo(
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PickExtraInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickExtraInfo> = PickExtraInfoCreator()
    }
}
