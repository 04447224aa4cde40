package app.media.query

/**
 * The file types the album screens list.
 */
object MimeType {
    /** Images. */
    val MIME_TYPE = arrayOf("image/jpeg", "image/png", "image/gif")

    /** Videos. */
    val ONLY_VIDEO_MIME_TYPE = arrayOf("video/mp4", "video/3gpp", "video/quicktime")
}
