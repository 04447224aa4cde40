/*
 * Bundles a video id, an upload address and an upload authorization so they can be passed in
 * Android parcels. All three strings are written and read in the same order, so CREATOR must
 * mirror writeToParcel.
 */
package co.com.cybetix.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class VideoUploadAuth(
    val videoId: String,
    val uploadAddress: String,
    val uploadAuth: String
) : ParcelizeEntity {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(videoId)
        dest.writeString(uploadAddress)
        dest.writeString(uploadAuth)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VideoUploadAuth> {

        override fun createFromParcel(`in`: Parcel): VideoUploadAuth {
            // Each !! throws if a string comes back null, so a rebuilt instance never holds null
            // fields.
            return VideoUploadAuth(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!)
        }

        override fun newArray(size: Int): Array<VideoUploadAuth?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR = Creator()

    }

}
