package app.story.media.editor

import android.content.Context
import android.content.Intent
import app.route.RouteNavigator
import co.com.cybetix.pick.activity.PublishVideoEditActivity

/**
 * Opens the media editor on the given items; the editor reads them under "key_media_info".
 */
object AliyunMediaBuild {

    fun start(context: Context, config: MediaActivityConfig, mediaInfos: ArrayList<MediaInfo>, requestCode: Int) {
        val intent = Intent(context, PublishVideoEditActivity::class.java)
        intent.putParcelableArrayListExtra("key_media_info", mediaInfos)
        RouteNavigator.startIntent(context, intent, requestCode)
    }
}
