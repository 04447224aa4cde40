/*
 * Holds a video's duration, dimensions, bit rate and capture frame rate so they can be passed in
 * Android parcels. writeToParcel writes the five fields in constructor order, and Creator reads
 * them back in that same order. Any reordered or added field must change both places together. The
 * static CREATOR field is what the Parcelable machinery looks up.
 */
package co.com.cybetix.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

data class VideoBaseData constructor(
    val duration: Long,
    val width: Int,
    val height: Int,
    val videoBitRate: Int,
    val videoCaptureFramerate: Int
) : ParcelizeEntity {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(duration)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(videoBitRate)
        dest.writeInt(videoCaptureFramerate)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VideoBaseData> {

        override fun createFromParcel(`in`: Parcel): VideoBaseData {
            // The reads must match the write order: one long for duration, then four ints for
            // width, height, bit rate and frame rate.
            return VideoBaseData(`in`.readLong(),
                `in`.readInt(),
                `in`.readInt(),
                `in`.readInt(),
                `in`.readInt())
        }

        override fun newArray(size: Int): Array<VideoBaseData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR = Creator()

    }

}
