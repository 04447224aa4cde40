/*
 * Holds a named city that may contain nested cities, and sends the whole tree through an Android
 * Parcel. writeToParcel writes the name, a presence flag, a count and then each child in turn, and
 * CREATOR reads them back in the same order.
 */
package cn.com.cybetix.pick.app.account.city.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import java.util.ArrayList

class City(
    val name: String?,
    val cities: List<City>?
    ) : ParcelizeEntity {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
        // A 0 flag means the list is null, and a 1 flag means a count follows; an empty list is
        // written as 1 then 0 and comes back as an empty list, not null.
        cities.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                val len = it.size
                parcel.writeInt(len)
                // Each child writes its own subtree here, depth first, so createFromParcel has to
                // recurse in the same order.
                it.forEach { city -> city.writeToParcel(parcel, 0) }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<City> {

        override fun newArray(size: Int): Array<out City?> {
            return  arrayOfNulls(size)
        }

        override fun createFromParcel(p0: Parcel): City {
            val name = p0.readString()
            var cities: ArrayList<City>? = null
            if (p0.readInt() != 0) {
                var len = p0.readInt()
                cities = ArrayList(len)
                // Counts down from the stored size, so a length of 2 reads exactly two child
                // records.
                while (len != 0) {
                    cities.add(CREATOR.createFromParcel(p0))
                    len--
                }
            }
            return City(name, cities)
        }
    }
}
