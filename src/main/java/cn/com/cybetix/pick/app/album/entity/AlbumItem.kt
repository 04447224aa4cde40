/*
 * Immutable record of one MediaStore file for the picker: id, display name, MIME type, path, size
 * and duration. It is read from a cursor row or passed through a Parcel. isVideo, which
 * AlbumViewHolder uses to route photo taps, is true only when the MIME type contains "video".
 */
package cn.com.cybetix.pick.app.album.entity

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

data class AlbumItem(
    val id: Long,
    val name: String?,
    val mimeType: String?,
    val path: String?,
    val size: Long,
    val duration: Long
) : ParcelizeEntity {

    /**
     * For example, "video/mp4" gives true, while null or the empty string gives false.
     */
    val isVideo: Boolean
        get() = mimeType?.contains("video") ?: false

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the constructor argument order used in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(mimeType)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeLong(duration)
    }

    class ParcelCreator : Parcelable.Creator<AlbumItem> {

        override fun createFromParcel(`in`: Parcel): AlbumItem {
            return AlbumItem(
                `in`.readLong(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readLong(),
                `in`.readLong()
            )
        }

        override fun newArray(size: Int): Array<AlbumItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumItem> = ParcelCreator()

        /**
         * A null name, MIME type or path becomes an empty string, so an item built here never
         * carries null in those fields; id, size and duration are read as longs.
         */
        fun fromCursor(cursor: Cursor?): AlbumItem {
            if (cursor == null) {
                throw NullPointerException("the cursor is null")
            }
            return AlbumItem(
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
                    ?: "",
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE))
                    ?: "",
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)) ?: "",
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION))
            )
        }
    }
}
