/*
 * Address with a type code, text parts and optional coordinates, mapped to JSON keys and passed
 * through a Parcel. The write and read order is one int, six strings, then each coordinate as a
 * flag with an optional double.
 */
package cn.com.cybetix.pick.app.account.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("addr_type")
    val type: Int,
    val address: String?,
    val city: String?,
    val country: String?,
    @SerializedName("country_flag")
    val countryFlag: String?,
    @SerializedName("poiname")
    val poiName: String?,
    val province: String?,
    val latitude: Double?,
    val longitude: Double?
) : ParcelizeEntity {

    companion object CREATOR : Parcelable.Creator<Address> {

        /**
         * These values tag the type field: a POI, internal, an external country or an external
         * city.
         */
        const val TYPE_POI              = 1
        const val TYPE_INTERNAL         = 2
        const val TYPE_EXTERNAL_COUNTRY = 3
        const val TYPE_EXTERNAL_CITY    = 4

        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        /**
         * Reads in exactly the order writeToParcel writes. Swapping any two reads would shift
         * every later field.
         */
        override fun createFromParcel(parcel: Parcel): Address = Address(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.run { if (readInt() == 0) null else readDouble() },
            parcel.run { if (readInt() == 0) null else readDouble() }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.type)
        parcel.writeString(this.address)
        parcel.writeString(this.city)
        parcel.writeString(this.country)
        parcel.writeString(this.countryFlag)
        parcel.writeString(this.poiName)
        parcel.writeString(this.province)
        // A null latitude writes only 0. A value such as 31.2 writes 1 and then 31.2, so the
        // reader calls readDouble only after a nonzero flag.
        latitude.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            }
        }
        // Longitude is written after latitude, and the reader expects that same order.
        longitude.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            }
        }
    }
}
