/*
 * Carries one media item's path, thumbnail, name, timing and layout fields between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order and with the same types, because a Parcel stores no field names. CREATOR rebuilds items
 * through that constructor.
 */
package app.story.media.editor

import android.os.Parcel
import android.os.Parcelable

/**
 * One media item handed to the editor under "key_media_info".
 */
class MediaInfo() : Parcelable {
    var filePath: String? = null
    var thumbPath: String? = null
    var displayName: String? = null
    var duration: Long = 0L
    var crop_mode: Int = 0
    var createTime: Long = 0L
    var material_type: Boolean = false
    var rotation: Int = 0
    var sizeType: Int = 0
    var type: String? = null

    constructor(parcel: Parcel) : this() {
        filePath = parcel.readString()
        thumbPath = parcel.readString()
        displayName = parcel.readString()
        duration = parcel.readLong()
        crop_mode = parcel.readInt()
        createTime = parcel.readLong()
        // material_type travels as an int, 1 or 0. Reading treats any nonzero value as true.
        material_type = parcel.readInt() != 0
        rotation = parcel.readInt()
        sizeType = parcel.readInt()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeString(thumbPath)
        parcel.writeString(displayName)
        parcel.writeLong(duration)
        parcel.writeInt(crop_mode)
        parcel.writeLong(createTime)
        parcel.writeInt(if (material_type) 1 else 0)
        parcel.writeInt(rotation)
        parcel.writeInt(sizeType)
        parcel.writeString(type)
    }

    /**
     * Returns 0 because the item holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaInfo> {
        override fun createFromParcel(parcel: Parcel): MediaInfo = MediaInfo(parcel)

        override fun newArray(size: Int): Array<MediaInfo?> = arrayOfNulls(size)
    }
}
