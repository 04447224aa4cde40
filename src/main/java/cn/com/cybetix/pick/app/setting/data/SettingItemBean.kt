/*
 * Carries one settings row's four integers (type, icon, title, text color) through a Parcel.
 * writeToParcel writes them in a fixed order and SettingItemBeanCreator reads them back in that
 * same order, so both sides must change together or values land in the wrong fields.
 */
package cn.com.cybetix.pick.app.setting.data

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class SettingItemBean constructor(
        val type: Int,
        val icon: Int,
        val title: Int,
        val textColor: Int
) : ParcelizeEntity {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(icon)
        parcel.writeInt(title)
        parcel.writeInt(textColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingItemBean> = SettingItemBeanCreator
    }
}

internal object SettingItemBeanCreator : Parcelable.Creator<SettingItemBean> {
    override fun createFromParcel(parcel: Parcel): SettingItemBean {
        return SettingItemBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt())
    }

    override fun newArray(size: Int): Array<SettingItemBean?> {
        return arrayOfNulls(size)
    }
}
