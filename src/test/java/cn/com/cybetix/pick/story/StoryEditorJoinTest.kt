/*
 * A single Robolectric test: a 16-byte file at the app's story photo path is passed to
 * StoryEditor.startEditor, and the PublishVideoEditActivity that starts must hold that path as its
 * media file. Tapping the editor's publish text must then start PublishActivity with the same path
 * under BaseActivity.extraDataKey. The test checks only where the path travels, not the file's
 * content.
 */
package cn.com.cybetix.pick.story

import android.app.Activity
import app.story.edit.StoryEditor
import cn.com.cybetix.pick.app.publish.PublishActivity
import cn.com.cybetix.pick.app.setting.opened
import cn.com.cybetix.pick.app.setting.tap
import cn.com.cybetix.pick.base.BaseActivity
import co.com.cybetix.pick.activity.PublishVideoEditActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoryEditorJoinTest {

    @Test
    fun theStoryEditorOpensOnThePhotoAndPublishesIt() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val photo = File(host.filesDir, "Soda/story/take_photo_tmp.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(16)) }
        StoryEditor.startEditor(host, photo.path, 0)
        val editor = host.opened(PublishVideoEditActivity::class.java)
        assertEquals(photo.path, editor.mediaInfo!!.filePath)
        editor.tap("发布")
        val publish = shadowOf(editor).nextStartedActivity
        assertEquals(PublishActivity::class.java.name, publish.component!!.className)
        assertEquals(photo.path, publish.getStringExtra(BaseActivity.extraDataKey))
    }
}
