/*
 * Holds five integer counters for a pick and writes them to a Parcel as five plain ints with no
 * flags, since none of them can be null.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * @Description: Pick Flat Count
 **/
class PickFlatCount(
    val pickId: Int = 0,
    val operatedCount: Int = 0,
    var pickedCount: Int = 0,
    val unPickedCount: Int = 0,
    val pickUsCount: Int = 0,
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The write order must match the creator, which passes its five reads by position: pickId,
        // operatedCount, pickedCount, unPickedCount, pickUsCount.
        writeInt(pickId)
        writeInt(operatedCount)
        writeInt(pickedCount)
        writeInt(unPickedCount)
        writeInt(pickUsCount)
    }

    private class PickFlatCountCreator : Parcelable.Creator<PickFlatCount> {
        override fun createFromParcel(parcel: Parcel): PickFlatCount = with(parcel) {
            // The reads follow the constructor's parameter order, so reordering those parameters
            // without changing writeToParcel would silently swap counts.
            return PickFlatCount(
                readInt(),
                readInt(),
                readInt(),
                readInt(),
                readInt(),
            )
        }

        override fun newArray(size: Int): Array<PickFlatCount?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickFlatCount> = PickFlatCountCreator()
    }
}
