/*
 * Carries the list type and optional title through an Intent extra as a Parcelable, written and
 * read field by field.
 */
package cn.com.cybetix.pick.app.pick.activitylist

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class PickListData(
    val type: String?,
    val title: String? = null,
) : ParcelizeEntity {

    companion object CREATOR : Parcelable.Creator<PickListData> {
        override fun createFromParcel(parcel: Parcel): PickListData {
            // Reads type and then title, the same order writeToParcel writes them; changing either
            // order would swap the fields.
            return PickListData(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PickListData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(title)
    }
}
