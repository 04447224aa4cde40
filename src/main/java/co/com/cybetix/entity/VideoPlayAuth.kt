/*
 * Wraps one play authorization string so it can be passed in Android parcels. CREATOR rebuilds it
 * by reading back the single string that writeToParcel wrote.
 */
package co.com.cybetix.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class VideoPlayAuth(val playAuth: String) : ParcelizeEntity {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(playAuth)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VideoPlayAuth> {

        override fun createFromParcel(`in`: Parcel): VideoPlayAuth {
            // readString may return null, and the !! then throws instead of building an instance
            // with a null playAuth.
            return VideoPlayAuth(`in`.readString()!!)
        }

        override fun newArray(size: Int): Array<VideoPlayAuth?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR = Creator()

    }

}
