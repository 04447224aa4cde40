/*
 * Holds a photo's width, height, color string and URL, and flattens them into an Android Parcel so
 * the object can be passed wherever a Parcelable is accepted. CREATOR rebuilds it by reading the
 * fields back in exactly the order writeToParcel wrote them.
 */
package cn.com.cybetix.pick.app.pick.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * @Description: Photo Info
 **/
data class PhotoInfo(
    val width: Float? = 0f,
    val height: Float? = 0f,
    val color: String? = null,
    val url: String? = null
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Parcel has no nullable float, so each size is preceded by an int flag. A present size
        // writes 1 and then the float; a null size writes only 0, so width=null costs just one
        // int.
        if (width != null) {
            writeInt(1)
            writeFloat(width)
        } else {
            writeInt(0)
        }
        if (height != null) {
            writeInt(1)
            writeFloat(height)
        } else {
            writeInt(0)
        }
        writeString(color)
        writeString(url)
    }

    private class PhotoInfoCreator : Parcelable.Creator<PhotoInfo> {
        /**
         * Reads in write order: a flag for each size, reading the float only when that flag is
         * nonzero, then the two strings, which writeString and readString carry as null on their
         * own.
         */
        override fun createFromParcel(parcel: Parcel): PhotoInfo = with(parcel) {
            return PhotoInfo(
                if (readInt() != 0) readFloat() else null,
                if (readInt() != 0) readFloat() else null,
                readString(),
                readString(),
            )
        }

        override fun newArray(size: Int): Array<PhotoInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoInfo> = PhotoInfoCreator()
    }
}
