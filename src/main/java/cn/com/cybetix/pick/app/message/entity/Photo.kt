/*
 * Describes one picture in big, small and medium sizes, along with the big image's main color, the
 * pixel dimensions and local Exif text, bound to JSON keys through Gson SerializedName. It travels
 * between Android components as a Parcelable. writeToParcel flattens the fields in a fixed order,
 * and PhotoCreator, exposed as CREATOR, rebuilds an instance by reading them back in that same
 * order.
 */
package cn.com.cybetix.pick.app.message.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.app.pick.SDColor
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import com.google.gson.annotations.SerializedName

/**
 * 图片实体类
 */
data class Photo(
        @SerializedName("big_color")
        var bigColor: SDColor?, // 大图主色
        @SerializedName("big_height")
        val bigHeight: Int, // 大图高
        @SerializedName("big_width")
        val bigWidth: Int, // 大图宽
        @SerializedName("big_pic")
        val bigUrl: String?, // 大图
        @SerializedName("small_height")
        val smallHeight: Int, // 小图高
        @SerializedName("small_width")
        val smallWidth: Int, // 小图宽
        @SerializedName("small_pic")
        val smallUrl: String?, // 小图
        @SerializedName("medium_pic")
        val normalUrl: String?, // 中图
        // 本地添加字段
        @SerializedName("local_exif")
        val localExif: String? // Exif
) : ParcelizeEntity {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nullable color is written as a 1 or 0 marker, followed by SDColor's own data only
        // when the color is present. The reader checks that marker before calling SDColor.CREATOR.
        bigColor?.apply { parcel.writeInt(1);this.writeToParcel(parcel, 0) } ?: parcel.writeInt(0)
        parcel.writeInt(bigHeight)
        parcel.writeInt(bigWidth)
        parcel.writeString(bigUrl)
        parcel.writeInt(smallHeight)
        parcel.writeInt(smallWidth)
        parcel.writeString(smallUrl)
        parcel.writeString(normalUrl)
        parcel.writeString(localExif)
    }

    class PhotoCreator : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo {
            // The reads follow the exact write order, so moving any read or any write shifts every
            // later value.
            return Photo(
                    bigColor = if (parcel.readInt() != 0) SDColor.CREATOR.createFromParcel(parcel) else null,
                    bigHeight = parcel.readInt(),
                    bigWidth = parcel.readInt(),
                    bigUrl = parcel.readString(),
                    smallHeight = parcel.readInt(),
                    smallWidth = parcel.readInt(),
                    smallUrl = parcel.readString(),
                    normalUrl = parcel.readString(),
                    localExif = parcel.readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static Java field, which is the form the Parcelable machinery
         * looks for.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = PhotoCreator()
    }
}
