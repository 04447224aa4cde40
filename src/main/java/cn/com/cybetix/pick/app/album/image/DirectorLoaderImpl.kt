/*
 * Queries image rows grouped by bucket and puts a synthetic "all" row first, so the album list
 * starts with a combined entry. The selection and its arguments are built once in the companion
 * from MimeType.MIME_TYPE. loadInBackground runs the base CursorLoader query, sums the per-bucket
 * counts and merges the extra row ahead of the results.
 */
package cn.com.cybetix.pick.app.album.image

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import cn.com.cybetix.pick.utils.AppUtils
import app.media.query.MimeType
import app.media.query.MediaQuery

class DirectorLoaderImpl private constructor(context: Context, selection: String?, selectionArgs: Array<String>?) :
    CursorLoader(context, MediaQuery.contentUri, MediaQuery.bucketCountProjection, selection, selectionArgs, MediaQuery.sortOrder) {

    override fun loadInBackground(): Cursor? {
        val result = super.loadInBackground()
        var count = 0
        var latestImage: String? = null
        if (result != null) {
            // Adds the _count column of every bucket row. For example, buckets with 5 and 7 give a
            // count of 12.
            while (result.moveToNext()) {
                count += result.getInt(result.getColumnIndex("_count"))
            }
            // The walk left the cursor past the end, so it is moved back to read the first row's
            // path; the sort order decides which image that is.
            if (result.moveToFirst()) {
                latestImage = result.getString(result.getColumnIndex("_data"))
            }
        }
        // Synthetic "all photos" entry with the total count, placed before the buckets
        val allAlbum = MatrixCursor(MediaQuery.imageProjection)
        // Values must match the column order of MediaQuery.imageProjection. The path falls back to
        // an empty string when there are no rows.
        allAlbum.addRow(
                arrayOf("-1", "-1", "image/jpeg", "全部照片",
                        latestImage ?: "", count.toString()))
        // If the query returned null, only the synthetic row is returned, with a count of 0.
        return if (result != null) MergeCursor(arrayOf<Cursor>(allAlbum, result)) else {
            allAlbum
        }
    }

    companion object {
        private val SELECTION_CLAUSE: String = run {
            val builder = StringBuilder()
            builder.append("media_type=? AND (")
            repeat(mimeTypes().size - 1) {
                builder.append("mime_type=? OR ")
            }
            // The parenthesis after _size>0 closes the group early so that GROUP BY (bucket_id is
            // appended to the WHERE text, giving one row per bucket.
            builder.append("mime_type=?) AND ").append("_size>0) GROUP BY (bucket_id")
            builder.toString()
        }

        private val SELECTION_ARGS: Array<String> = run {
            // Index 0 holds the media type and indexes 1..n hold the mime types, one for each "?"
            // in SELECTION_CLAUSE.
            val args = Array(mimeTypes().size + 1) { "" }
            args[0] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()
            System.arraycopy(mimeTypes(), 0, args, 1, mimeTypes().size)
            args
        }

        private fun mimeTypes(): Array<String> = MimeType.MIME_TYPE

        fun createLoader(): CursorLoader {
            val context: Context = AppUtils.getApp()
            return DirectorLoaderImpl(context, SELECTION_CLAUSE, SELECTION_ARGS)
        }
    }
}
