/*
 * Bundles an activity's picks with per-user pick state (load status, start response, count,
 * clicked id, previous pick and continuation bean) and serializes it to a Parcel. Each nullable
 * field goes out as a 1/0 marker followed by its value only when present, while myPickCount is
 * written bare, and the creator reads back in the same order. init gives pickStatus and
 * continuePickBean defaults, so a rebuilt bean never holds null for them, even when the parcel
 * carried 0.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.app.publish.entity.PublishPickResponse
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.base.entity.parcelCreator

import app.pick.activity.LoadState
import app.pick.activity.PickActivityHolder

class WrapperPickInfo(
    var activityInfoWithPicks: ActivityInfoWithPicks? = null,
    var pickStatus: LoadState? = null, //投票状态
    var startPickInfo: PublishPickResponse? = null,
    var myPickCount: Int = 0,
    var currentClickId: Long? = null,
    var oldPickInfo: PickInfo? = null,
    var continuePickBean: ContinuePickBean? = null
) : ParcelizeEntity, PickActivityHolder {

    /**
     * A ContinuePickBean read by the creator is kept here; only a missing bean is replaced by a
     * fresh one.
     */
    init {
        // a missing bean is replaced by a fresh one
        continuePickBean = continuePickBean ?: ContinuePickBean()
        // A 0 marker for the status in the parcel therefore comes back as IDLE, not null.
        if (pickStatus == null) {
            pickStatus = LoadState.IDLE
        }
    }

    override val activityWithPicks: ActivityInfoWithPicks? get() = activityInfoWithPicks

    /**
     * Rounds pickType to a multiple of ten by integer division: 23 gives 20 and 7 gives 0. Kotlin
     * division truncates toward zero, so -13 gives -10.
     */
    val actPickType get() = ((pickType) / 10) * 10

    /**
     * Falls back to 0 whenever the chain yields null, including when activityInfoWithPicks is
     * null.
     */
    val pickType get() = activityInfoWithPicks?.getMediaType() ?: 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (activityInfoWithPicks != null) {
            parcel.writeInt(1)
            activityInfoWithPicks!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // For pickStatus and continuePickBean, the 0 branch is reached only when they are set to
        // null after construction, since init fills both.
        if (pickStatus != null) {
            parcel.writeInt(1)
            parcel.writeString(pickStatus!!.name)
        } else {
            parcel.writeInt(0)
        }
        if (startPickInfo != null) {
            parcel.writeInt(1)
            startPickInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(myPickCount)
        if (currentClickId != null) {
            parcel.writeInt(1)
            parcel.writeLong(currentClickId!!)
        } else {
            parcel.writeInt(0)
        }
        if (oldPickInfo != null) {
            parcel.writeInt(1)
            oldPickInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (continuePickBean != null) {
            parcel.writeInt(1)
            continuePickBean!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrapperPickInfo> = WrapperPickInfoCreator()
    }

    class WrapperPickInfoCreator : Parcelable.Creator<WrapperPickInfo> {
        override fun createFromParcel(source: Parcel): WrapperPickInfo {
            // Arguments are evaluated left to right, so each marker read is followed by exactly
            // the value written after it; myPickCount is read without a marker.
            return WrapperPickInfo(if (source.readInt() != 0) ActivityInfoWithPicks.CREATOR.createFromParcel(source) else null,
                if (source.readInt() != 0) {
                    // An unknown name throws IllegalArgumentException from Enum.valueOf.
                    java.lang.Enum.valueOf(LoadState::class.java, source.readString())
                } else null,
                if (source.readInt() != 0) parcelCreator<PublishPickResponse>().createFromParcel(source) else null,
                source.readInt(),
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) PickInfo.CREATOR.createFromParcel(source) else null,
                if (source.readInt() != 0) ContinuePickBean.CREATOR.createFromParcel(source) else null
            )


        }

        override fun newArray(size: Int): Array<WrapperPickInfo?> {
            return arrayOfNulls(size)
        }

    }
}
