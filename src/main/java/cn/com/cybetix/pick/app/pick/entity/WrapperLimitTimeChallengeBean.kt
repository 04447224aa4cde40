/*
 * Wraps an optional WrapperPickInfo for a limit-time challenge item and reads activity data
 * through to the wrapped object. wrapperPickInfo defaults to null, so the wrapper can be built
 * empty and filled in later.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import app.pick.activity.PickActivityHolder
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 *  <pre>
 *      desc    : 限时挑战
 *  </pre>
 */
class WrapperLimitTimeChallengeBean(
    override var wrapperPickInfo: WrapperPickInfo? = null
) : ParcelizeEntity, PickActivityHolder {


    override fun describeContents(): Int {
        return 0
    }


    override val activityWithPicks: ActivityInfoWithPicks? get() = wrapperPickInfo?.activityWithPicks

    /**
     * The nested write passes 0 as flags regardless of the flags received; a null wrapper writes
     * only the 0 marker, which the creator reads back as null.
     */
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
        val CREATOR: Parcelable.Creator<WrapperLimitTimeChallengeBean> =
            LimitTimeChallengeCreator()
    }

    class LimitTimeChallengeCreator : Parcelable.Creator<WrapperLimitTimeChallengeBean> {
        override fun createFromParcel(source: Parcel): WrapperLimitTimeChallengeBean {
            // Mirrors writeToParcel: 1 followed by the WrapperPickInfo layout, or 0 alone.
            return WrapperLimitTimeChallengeBean(if (source.readInt() != 0) WrapperPickInfo.CREATOR.createFromParcel(source) else null)
        }

        override fun newArray(size: Int): Array<WrapperLimitTimeChallengeBean?> {
            return arrayOfNulls(size)
        }
    }

}
