/*
 * Carries no fields, so its parcel form is a single int that the creator turns back into either a
 * new bean or null. describeContents reports no special contents, and newArray only allocates an
 * empty array for the framework.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 *  <pre>
 *      desc    : 新人指引
 *  </pre>
 */
class PickNewUserGuideBean : ParcelizeEntity {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence marker, checked by the creator
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickNewUserGuideBean> = NewUserGuideCreator()
    }

    class NewUserGuideCreator : Parcelable.Creator<PickNewUserGuideBean> {
        override fun createFromParcel(source: Parcel): PickNewUserGuideBean? {
            val value = source.readInt()
            // Only 0 yields null; any other int, including the 1 that writeToParcel writes, yields
            // a fresh bean.
            return when (value) {
                0 -> null
                else -> {
                    PickNewUserGuideBean()
                }
            }
        }

        override fun newArray(size: Int): Array<PickNewUserGuideBean?> {
            return arrayOfNulls(size)
        }

    }
}
