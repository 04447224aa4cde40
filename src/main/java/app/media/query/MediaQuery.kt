package app.media.query

import android.net.Uri
import android.provider.MediaStore

/**
 * The MediaStore query of the album screens: one table for images and videos, newest first.
 */
object MediaQuery {

    val contentUri: Uri = MediaStore.Files.getContentUri("external")

    /** One row per album (bucket) with its number of files; the query groups by bucket. */
    val bucketCountProjection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        "bucket_id",
        MediaStore.Files.FileColumns.MIME_TYPE,
        "bucket_display_name",
        MediaStore.Files.FileColumns.DATA,
        "COUNT(*) AS _count"
    )

    /** The album columns as they appear in a result of [bucketCountProjection]. */
    val imageProjection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        "bucket_id",
        MediaStore.Files.FileColumns.MIME_TYPE,
        "bucket_display_name",
        MediaStore.Files.FileColumns.DATA,
        "_count"
    )

    /** One row per image or video file. */
    val videoProjection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.SIZE,
        "duration"
    )

    val sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
}
