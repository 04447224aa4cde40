/*
 * Builds the CursorLoader for the media shown in one album directory. The companion chooses one of
 * three queries: all images when the directory is the "all" entry, OnlyVideoLoaderImpl when it is
 * the all-video entry, and otherwise a filter on the directory's bucket id. Selections and
 * arguments are built from MimeType.MIME_TYPE, with one "?" placeholder per mime type.
 */
package cn.com.cybetix.pick.app.album.image

import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import cn.com.cybetix.pick.app.album.entity.AlbumDirectory
import cn.com.cybetix.pick.app.album.video.OnlyVideoLoaderImpl
import cn.com.cybetix.pick.utils.AppUtils
import app.media.query.MimeType
import app.media.query.MediaQuery

class MediaLoaderImpl private constructor(selection: String?, selectionArgs: Array<String>?) : CursorLoader(AppUtils.getApp(), MediaQuery.contentUri, MediaQuery.videoProjection, selection, selectionArgs, MediaQuery.sortOrder) {

    companion object Companion {
        private val SELECTION_CLAUSE: String = run {
            val builder = StringBuilder()
            builder.append("media_type=? AND (")
            // Writes one "mime_type=? OR " for each mime type except the last, which is closed
            // below. With 3 types the result is "media_type=? AND (mime_type=? OR mime_type=? OR
            // mime_type=?) AND _size>0".
            repeat(mimeTypes().size - 1) {
                builder.append("mime_type=? OR ")
            }
            builder.append("mime_type=?) AND ").append("_size>0")
            builder.toString()
        }
        private val SELECTION_ARGS: Array<String> = run {
            // Sized as the mime types plus one for the media type in the first placeholder; with 3
            // types this gives 4 arguments.
            val args = Array(mimeTypes().size + 1) { "" }
            args[0] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()
            System.arraycopy(mimeTypes(), 0, args, 1, mimeTypes().size)
            args
        }
        /**
         * Same as SELECTION_CLAUSE plus a bucket_id placeholder, which comes after the mime types.
         * The arguments built in createLoader must follow that order.
         */
        private val BUCKET_SELECTION_CLAUSE: String = run {
            val builder = StringBuilder()
            builder.append("media_type=? AND (")
            repeat(mimeTypes().size - 1) {
                builder.append("mime_type=? OR ")
            }
            builder.append("mime_type=?) AND ").append("bucket_id=? AND ").append("_size>0")
            builder.toString()
        }

        fun createLoader(directory: AlbumDirectory?): CursorLoader {
            // isAll is checked first, so a directory flagged both ways gets the all-images query.
            if (directory != null && directory.isAll) {
                return MediaLoaderImpl(SELECTION_CLAUSE, SELECTION_ARGS)
            }
            return if (directory != null && directory.isAllVideo) {
                OnlyVideoLoaderImpl.createLoader()
            } else {
                // Media type, the mime types, then the bucket id as the last argument
                val args = Array(mimeTypes().size + 2) { "" }
                args[0] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()
                System.arraycopy(mimeTypes(), 0, args, 1, mimeTypes().size)
                // A null directory yields an empty bucket id. With 3 mime types the array has 5
                // entries, and the bucket id goes in index 4.
                val bucketId = directory?.id ?: ""
                args[args.size - 1] = bucketId

                MediaLoaderImpl(BUCKET_SELECTION_CLAUSE, args)
            }
        }

        private fun mimeTypes(): Array<String> = MimeType.MIME_TYPE
    }

}
