/*
 * Carries a ShareGuideType with a title and subtitle and makes them Parcelable. The enum is
 * written by its constant name behind a 1/0 flag, followed by the two strings.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import app.pick.activity.ShareGuideType

/**
 * @Description: PickDialogInfo
 **/
class PickDialogInfo(
    var toastTypeEnum: ShareGuideType? = null,
    var title: String? = null,
    var subTitle: String? = null,
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        if (toastTypeEnum != null) {
            writeInt(1)
            // Stored as a name, so the reader must find a constant with the same name;
            // ShareGuideType.valueOf throws IllegalArgumentException for an unknown name.
            writeString(toastTypeEnum!!.name)
        } else {
            writeInt(0)
        }

        writeString(title)
        writeString(subTitle)
    }

    private class PickDialogInfoCreator : Parcelable.Creator<PickDialogInfo> {
        override fun createFromParcel(parcel: Parcel): PickDialogInfo = with(parcel) {
            return PickDialogInfo(
                if (readInt() != 0) {
                    // Reached only when the flag was 1, in which case a name string always
                    // follows.
                    ShareGuideType.valueOf(readString()!!)
                } else {
                    null
                },
                readString(),
                readString(),
            )
        }

        override fun newArray(size: Int): Array<PickDialogInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PickDialogInfo> = PickDialogInfoCreator()
    }
}
