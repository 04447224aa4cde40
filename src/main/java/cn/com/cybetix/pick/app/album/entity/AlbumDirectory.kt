/*
 * Describes one media folder (bucket) for the album picker: an id and a name plus a mutable cover
 * path and item count. It is built from a MediaStore cursor row or restored from a Parcel. Two
 * sentinel ids mark the synthetic all-photos and all-videos entries, which isAll and isAllVideo
 * check. All is a shared instance of the all-photos entry with no cover and a count of 0.
 */
package cn.com.cybetix.pick.app.album.entity

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class AlbumDirectory(
    val id: String?,
    val name: String?,
    coverPath: String? = null,
    count: Long = 0
) : ParcelizeEntity {

    /**
     * Declared var, unlike id and name; the constructor arguments only seed these two.
     */
    var coverPath: String? = null
    var count: Long = 0

    init {
        this.coverPath = coverPath
        this.count = count
    }

    val isAll: Boolean
        get() = DIRECTORY_ID_ALL == id

    val isAllVideo: Boolean
        get() = DIRECTORY_ID_VIDEO == id

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel: id, name, coverPath, count.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(coverPath)
        parcel.writeLong(count)
    }

    class ParcelCreator : Parcelable.Creator<AlbumDirectory> {

        override fun createFromParcel(`in`: Parcel): AlbumDirectory {
            return AlbumDirectory(
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readLong()
            )
        }

        override fun newArray(size: Int): Array<AlbumDirectory?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        const val DIRECTORY_ID_ALL = "-1"
        const val DIRECTORY_ID_VIDEO = "-2"
        const val DIRECTORY_NAME_ALL = "全部照片"
        const val DIRECTORY_NAME_ALL_VIDEO = "全部视频"
        const val DIRECTORY_NAME_MIME = "image/jpeg"
        const val DIRECTORY_NAME_MIME_VIDEO = "video/mp4"

        /**
         * One shared instance; because coverPath and count are mutable, a change made through it
         * is seen by every holder of All.
         */
        val All = AlbumDirectory(DIRECTORY_ID_ALL, DIRECTORY_NAME_ALL)

        @JvmField
        val CREATOR: Parcelable.Creator<AlbumDirectory> = ParcelCreator()

        /**
         * Maps the current row: bucket id, bucket display name, the DATA column as cover path and
         * _COUNT as count, so the query must project all four columns.
         */
        fun fromCursor(cursor: Cursor?): AlbumDirectory {
            if (cursor == null) {
                throw NullPointerException("the cursor is null")
            }
            return AlbumDirectory(
                cursor.getString(
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)
                ),
                cursor.getString(
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                ),
                cursor.getString(
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                ),
                cursor.getLong(
                    cursor.getColumnIndex(MediaStore.Images.ImageColumns._COUNT)
                )
            )
        }
    }
}
