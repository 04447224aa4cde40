/*
 * Describes one message-menu entry (icon resource, optional url, title, subtitle and a type code)
 * and makes it Parcelable. CREATOR reads fields back in exactly the order writeToParcel writes
 * them, so the two must change together.
 */
package cn.com.cybetix.pick.app.main.message.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class MainMessageBean(val drawableId: Int? = null, val url: String? = null, val title: String? = null, val subTitle: String? = null, val type: Int) :
    ParcelizeEntity {
    companion object {
        const val notification = 1
        const val read_phone_address = 2
        const val add_friend = 3
        @JvmField
        val CREATOR = object : Parcelable.Creator<MainMessageBean> {
            override fun createFromParcel(parcel: Parcel): MainMessageBean {
                // A leading flag tells whether drawableId was present: nonzero means the next int
                // is the id, and zero means it was null and no id follows.
                return MainMessageBean(
                    parcel.readInt().let { if(it != 0) parcel.readInt() else null },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<MainMessageBean?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The inner writeInt(1) runs while the argument is evaluated, before the outer write, so a
        // drawableId of 5 writes 1 then 5, and null writes a single 0.
        parcel.writeInt(drawableId?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
        parcel.writeString(url)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeInt(type)
    }

}
