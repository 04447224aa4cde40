/*
 * Wraps a nullable WrapperPickInfo as a group title item and exposes its activity data through
 * PickActivityHolder. It is parcelled as a presence int followed, when present, by the wrapped
 * object's own layout.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 *  <pre>
 *      desc    : 分组标题
 *  </pre>
 */
class WrapperGroupTitleBean(
    override var wrapperPickInfo: WrapperPickInfo?
) : ParcelizeEntity, PickActivityHolder {


    override fun describeContents(): Int {
        return 0
    }


    /**
     * Computed on every read, so it follows later reassignment of wrapperPickInfo and is null when
     * that is null.
     */
    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityWithPicks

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
        val CREATOR: Parcelable.Creator<WrapperGroupTitleBean> = GroupTitleCreator()
    }

    class GroupTitleCreator : Parcelable.Creator<WrapperGroupTitleBean> {
        override fun createFromParcel(source: Parcel): WrapperGroupTitleBean {
            // The flag must be read first; a nonzero flag hands the rest of the parcel to
            // WrapperPickInfo.CREATOR, whose init fills in default status and continuation values.
            return WrapperGroupTitleBean(if (source.readInt() != 0) WrapperPickInfo.CREATOR.createFromParcel(source) else null)
        }

        override fun newArray(size: Int): Array<WrapperGroupTitleBean?> {
            return arrayOfNulls(size)
        }
    }

}
