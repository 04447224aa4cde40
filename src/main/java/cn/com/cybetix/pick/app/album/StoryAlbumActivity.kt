/*
 * Story variant of the album picker. On confirm it takes the first selected item and empties the
 * shared selection list. If that item is an image, it copies the file to the temporary photo path
 * and opens the image editor on the copy, forwarding any RECORD_EXTRA_INFO parcelable from the
 * launching intent.
 */
package cn.com.cybetix.pick.app.album

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import app.route.RouteNavigator
import app.story.edit.StoragePaths
import app.emoji.io.FileUtils
import cn.com.cybetix.pick.app.publish.image.ImageEditActivity

class StoryAlbumActivity : AlbumActivity() {

    override fun returnSelectedItems() {
        // The item is read before the clear below, so it survives it; with no selection the method
        // returns without changing anything.
        var item = selectionManager?.getItems()?.getOrNull(0) ?: return
        val items = selectionManager?.getItems()
        if (items != null && items.size > 0) {
            items.clear()
        }

        // Items whose MIME type does not start with "image", such as videos, only get the
        // selection cleared.
        if (item.mimeType?.startsWith("image") == true) {
            FileUtils.copyFile(item.path, StoragePaths.takePhotoTmpPath)
            val imageEditIntent =
                ImageEditActivity.createIntent(activity, StoragePaths.takePhotoTmpPath)
            val storyDataInfo: Parcelable? =
                intent.getParcelableExtra("RECORD_EXTRA_INFO")
            if (storyDataInfo != null) {
                imageEditIntent.putExtra("RECORD_EXTRA_INFO", storyDataInfo)
            }

            RouteNavigator.startIntent(activity, imageEditIntent)
        }
    }


    companion object {

        /**
         * Only the max count goes into the intent; a caller that wants RECORD_EXTRA_INFO to reach
         * the editor has to add it itself.
         */
        fun createIntent(context: Context, maxCount: Int): Intent {
            val intent = Intent(context, StoryAlbumActivity::class.java)
            intent.putExtra(AlbumActivity.getExtraMaxCountKey(), maxCount)
            return intent
        }

    }


}
