/*
 * Extends the editor screen so that a publish action opens the publish screen with an image path.
 * onCreate first keeps the first media item from the launching intent. It then registers a publish
 * callback that checks two candidate paths in turn and uses the first one that is non-empty and
 * exists on disk. The callback also copies any RECORD_EXTRA_INFO extra from the launching intent
 * to the new intent.
 */
package co.com.cybetix.pick.activity

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils

import app.route.RouteNavigator

import cn.com.cybetix.pick.app.publish.PublishActivity

import com.aliyun.svideo.editor.editor.EditorActivity

import app.story.media.editor.MediaInfo

import java.io.File

class PublishVideoEditActivity : EditorActivity() {

    var mediaInfo: MediaInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mediaInfoList = intent.getParcelableArrayListExtra<MediaInfo>("key_media_info")
        // getOrNull leaves mediaInfo null when the extra is absent or the list is empty, instead
        // of throwing.
        this.mediaInfo = mediaInfoList?.getOrNull(0)
        d?.setPublishCallBack {
            // Prefer the editor's cover image, fall back to the original media file
            val imagePath: String
            imagePath = if (!TextUtils.isEmpty(d?.imagePath) && File(d?.imagePath ?: "").exists()) {
                d?.imagePath ?: return@setPublishCallBack
            } else if (!TextUtils.isEmpty(mediaInfo?.filePath) && File(mediaInfo?.filePath ?: "").exists()) {
                mediaInfo?.filePath ?: return@setPublishCallBack
            } else {
                // If neither file exists, the callback returns without navigating anywhere.
                return@setPublishCallBack
            }

            val intent = PublishActivity.newIntent(this, imagePath)
            // getIntent() is called explicitly because the local val intent shadows the activity's
            // intent property inside this lambda.
            val extra = getIntent().getParcelableExtra<Parcelable>("RECORD_EXTRA_INFO")
            if (extra != null && intent != null) {
                intent.putExtra("RECORD_EXTRA_INFO", extra)
            }
            RouteNavigator.startIntent(this, intent)
        }
    }

}
