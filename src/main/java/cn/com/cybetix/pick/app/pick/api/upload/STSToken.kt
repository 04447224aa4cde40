/*
 * Carries eight nullable strings and converts them to JSON through ParcelizeEntity.JsonHelper, or
 * to and from a Parcel. Creator rebuilds an instance by reading the strings back in the order
 * writeToParcel wrote them. Neither side tags its fields, so adding, removing or reordering a
 * field on one side alone shifts every later value.
 */
package cn.com.cybetix.pick.app.pick.api.upload

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class STSToken(val accessKeyId:String?,
               val accessKeySecret:String?,
               val bucket:String?,
               val expiration:String?,
               val folder:String?,
               val securityToken:String?,
               val endPoint:String?,
               val host:String?) : ParcelizeEntity {
    override fun toJson(): String = ParcelizeEntity.JsonHelper.toJson(this)

    override fun describeContents(): Int =0

    /**
     * A null field is written as a Parcel null string and comes back as null, so no presence flags
     * are needed here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessKeyId)
        parcel.writeString(accessKeySecret)
        parcel.writeString(bucket)
        parcel.writeString(expiration)
        parcel.writeString(folder)
        parcel.writeString(securityToken)
        parcel.writeString(endPoint)
        parcel.writeString(host)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<STSToken> = Creator()
    }

    class Creator : Parcelable.Creator<STSToken> {
        override fun createFromParcel(source: Parcel): STSToken {
            // Kotlin evaluates the arguments left to right, and that is what pairs each readString
            // with its parameter; for example, the third read becomes bucket.
            return STSToken(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString())
        }

        override fun newArray(size: Int): Array<STSToken?> {
            return arrayOfNulls(size)
        }
    }
}
