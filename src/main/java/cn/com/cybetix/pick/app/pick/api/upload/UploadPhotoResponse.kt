/*
 * Holds the result of a photo upload: string identifiers and URLs, two integer dimensions and a
 * mutable local_exif string, defaulting to null or 0. It converts to JSON through
 * ParcelizeEntity.JsonHelper, or passes through a Parcel, where writeToParcel and Creator share
 * one fixed sequence of ten values. isEmpty judges the whole instance by content_url alone,
 * whatever the other fields hold.
 */
package cn.com.cybetix.pick.app.pick.api.upload

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

data class UploadPhotoResponse(
        val ossKey:String? = null,
        val id:String? = null,
        val big_color:String? = null,
        var imageHeight:Int = 0,
        var imageWidth:Int = 0,
        val updateTime:String? = null,
        val uploadModule:String? = null,
        val content_url:String? = null,
        val cover_url:String? = null,
        var local_exif:String? = null
): ParcelizeEntity{

    /**
     * TextUtils.isEmpty is true for a null or zero-length content_url, so a response with id and
     * ossKey set but no content_url still counts as empty.
     */
    fun isEmpty():Boolean{
        return TextUtils.isEmpty(content_url)
    }

    override fun toJson(): String{
        return ParcelizeEntity.JsonHelper.toJson(this)
    }

    override fun describeContents(): Int =0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ossKey)
        parcel.writeString(id)
        parcel.writeString(big_color)
        // The two ints sit between the third and fourth strings, and Creator must read them at the
        // same place or later strings would be misread.
        parcel.writeInt(imageHeight)
        parcel.writeInt(imageWidth)
        parcel.writeString(updateTime)
        parcel.writeString(uploadModule)
        parcel.writeString(content_url)
        parcel.writeString(cover_url)
        parcel.writeString(local_exif)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UploadPhotoResponse> = Creator()
    }

    class Creator : Parcelable.Creator<UploadPhotoResponse> {
        override fun createFromParcel(source: Parcel): UploadPhotoResponse {
            // The positional arguments follow the write order, so any change to the constructor's
            // parameter order must be matched in writeToParcel.
            return UploadPhotoResponse(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<UploadPhotoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
