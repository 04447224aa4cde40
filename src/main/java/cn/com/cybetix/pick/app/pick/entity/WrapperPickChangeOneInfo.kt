/*
 * Holds an optional WrapperPickInfo for a "change one" item and carries it through a Parcel as a
 * presence int plus, when nonzero, the wrapped object's fields. Activity data comes from the
 * wrapped object.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 *  <pre>
 *      desc    : 换一个
 *  </pre>
 */
class WrapperPickChangeOneInfo(override var wrapperPickInfo: WrapperPickInfo?) : ParcelizeEntity,
    PickActivityHolder {

    /**
     * Reads activityInfoWithPicks directly, which is the same value that WrapperPickInfo exposes
     * as activityWithPicks.
     */
    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityInfoWithPicks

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
        val CREATOR: Parcelable.Creator<WrapperPickChangeOneInfo> = PickChangeOneInfoCreator()
    }

    class PickChangeOneInfoCreator : Parcelable.Creator<WrapperPickChangeOneInfo> {
        override fun createFromParcel(source: Parcel): WrapperPickChangeOneInfo {
            // A zero flag gives a wrapper holding null; otherwise WrapperPickInfo.CREATOR consumes
            // the remaining fields in write order.
            return WrapperPickChangeOneInfo(if (source.readInt() != 0) WrapperPickInfo.CREATOR.createFromParcel(source) else null)
        }

        override fun newArray(size: Int): Array<WrapperPickChangeOneInfo?> {
            return arrayOfNulls(size)
        }
    }

}
