/*
 * Builds a CursorLoader over MediaQuery's content URI that returns video rows whose MIME type is
 * in MimeType.ONLY_VIDEO_MIME_TYPE and whose size is positive. The companion object builds the
 * selection strings once, with one ? per MIME type, plus a matching argument array. The private
 * constructor means createLoader is the only way in, and it adds a minimum duration.
 */
package cn.com.cybetix.pick.app.album.video

import android.database.Cursor
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import app.media.query.MimeType
import app.media.query.MediaQuery
import cn.com.cybetix.pick.utils.AppUtils

class OnlyVideoLoaderImpl private constructor(selection:String,selectionArgs:Array<String>) : CursorLoader(AppUtils.getApplication(), MediaQuery.contentUri, MediaQuery.videoProjection, selection, selectionArgs, MediaQuery.sortOrder) {



  override fun loadInBackground(): Cursor? {
    return super.loadInBackground()
  }

  companion object{
    private val mimeTypes: Array<String>
      get() = MimeType.ONLY_VIDEO_MIME_TYPE

    private val defaultSelection=
    buildString {
      append("${MediaStore.Files.FileColumns.MEDIA_TYPE}=?")
      append(" AND ")
      append("(")
      // One "mime_type=? OR " is added for each type but the last, which is appended after the
      // loop, so two types give (mime_type=? OR mime_type=?).
      for (i in 0 until mimeTypes.size-1){
        append("${MediaStore.MediaColumns.MIME_TYPE}=?")
        append(" OR ")
      }
      append("${MediaStore.MediaColumns.MIME_TYPE}=?")
      append(")")
      append(" AND ")
      append("${MediaStore.MediaColumns.SIZE}>0")
    }
    /**
     * selectionArgs:
     * [MEDIA_TYPE_VIDEO], followed by the video mime types
     */
    private val defaultSelectionArgs= Array(1+mimeTypes.size){
      // Index 0 fills the MEDIA_TYPE placeholder and index i fills the i-th MIME placeholder, so
      // two types give [video type, m0, m1].
      if (it==0){MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()}else{
          mimeTypes[it-1]
      }}

    private val defaultSelectionAndVideoBucket=
      buildString {
        append("${MediaStore.Files.FileColumns.MEDIA_TYPE}=?")
        append(" AND ")
        append("(")
        for (i in 0 until mimeTypes.size-1){
          append("${MediaStore.MediaColumns.MIME_TYPE}=?")
          append(" OR ")
        }
        append("${MediaStore.MediaColumns.MIME_TYPE}=?")
        append(")")
        append(" AND ")
        // This placeholder comes after the MIME ones, so its args need the bucket id after the
        // mime types.
        append("${MediaStore.MediaColumns.BUCKET_ID}=?")
        append(" AND ")
        append("${MediaStore.MediaColumns.SIZE}>0")
      }

    fun createLoader(): CursorLoader {
        return OnlyVideoLoaderImpl(
          selection = buildString {
            append(defaultSelection)
            append(" AND ")
            // DURATION is in milliseconds, so clips under two seconds are excluded; with no
            // placeholder, the default args still line up.
            append("${MediaStore.Video.Media.DURATION} >=2000")
          },
          selectionArgs = defaultSelectionArgs
        )
      }
  }

}
