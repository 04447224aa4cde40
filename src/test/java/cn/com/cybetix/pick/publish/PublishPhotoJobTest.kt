/*
 * Robolectric tests for publishing a photo pick, with the GPUImageView and CameraView shadows
 * applied to their libraries through instrumentedPackages. The helpers chain in order: cameraFor
 * routes a topic to the camera screen, editorFor presses its shutter and opens the image editor
 * once the taken photo is on disk, and publishScreen presses publish and builds the publish
 * screen. That screen's onFunClickListener then posts. The tests cover a successful post, a
 * refused empty path, a photo chosen from a media store album, a post while the backend is
 * stopped, and the sharing prompt that tapping one's own new pick leads to.
 */
package cn.com.cybetix.pick.publish

import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.login
import account.api.AccountManager
import account.api.sms.SmsApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import app.net.RetrofitManager
import app.pick.list.data.PickRepository
import app.profile.api.UserProfileRepository
import app.route.RouteNavigator
import app.story.edit.StoragePaths
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.publish.PublishActivity
import cn.com.cybetix.pick.app.publish.image.ImageEditActivity
import cn.com.cybetix.pick.app.test.CameraTest2Activity
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import android.os.SystemClock
import android.view.MotionEvent
import android.content.ContentValues
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.app.album.StoryAlbumActivity
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.setting.dialog
import cn.com.cybetix.pick.app.setting.opened
import cn.com.cybetix.pick.app.setting.findText
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.feed.layoutAll
import cn.com.cybetix.pick.feed.openFeed
import cn.com.cybetix.pick.feed.pickRow
import device.MediaStoreProvider

/** A photo pick goes from a topic's join button through the camera or the album, the editor and upload into the topic. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGPUImageView::class, ShadowCameraView::class],
    instrumentedPackages = ["jp.co.cyberagent.android.gpuimage", "com.otaliastudios.cameraview"])
class PublishPhotoJobTest {

    /**
     * A bare FragmentActivity, created on first use, that only starts the route; what it starts is
     * read through shadowOf(host).
     */
    private val host: androidx.fragment.app.FragmentActivity by lazy {
        Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
    }


    /** The topic's join button: publishPick opens the camera screen with the topic. */
    private fun cameraFor(activityId: Long): CameraTest2Activity {
        // The topic is fetched from the backend first, because publishPick takes the topic object
        // rather than its id.
        val topic = await(PickRepository.getActivityDetail(activityId))
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(*cn.com.cybetix.pick.sys.PermissionModel.allPermissions)
        assertTrue(RouteNavigator.publishPick(host, topic, null))
        var camera: Intent? = null
        // Polls until the host has started an activity and keeps that intent, since
        // nextStartedActivity removes it when read.
        waitUntil("camera opened") { shadowOf(host).nextStartedActivity?.also { camera = it } != null }
        assertEquals(CameraTest2Activity::class.java.name, camera!!.component!!.className)
        return Robolectric.buildActivity(CameraTest2Activity::class.java, camera).setup().get()
    }

    /** The camera screen's shutter: the frame goes on to the editor. */
    private fun editorFor(activityId: Long): ImageEditActivity {
        val camera = cameraFor(activityId)
        val shutter = camera.findViewById<View>(R.id.captureButton)
        val t = SystemClock.uptimeMillis()
        // The shutter gets a down and an up event at the same point (5, 5), 80 ms apart, through
        // dispatchTouchEvent rather than performClick, so its touch handling sees a complete short
        // tap.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // ShadowCameraView posts the picture to a later main-thread pass, so the editor is opened
        // only after the taken photo has been written to takePhotoTmpPath.
        waitUntil("the picture taken") { File(StoragePaths.takePhotoTmpPath).exists() }
        return camera.opened(ImageEditActivity::class.java)
    }

    private fun publishScreen(editor: ImageEditActivity): PublishActivity {
        editor.findViewById<View>(R.id.btn_publish).performClick()
        var next: Intent? = null
        waitUntil("publish screen") { shadowOf(editor).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(PublishActivity::class.java, next).setup().get()
    }

    @Test
    fun publishesAPhotoPickIntoATopic() {
        login("+8613800000001")
        val publish = publishScreen(editorFor(1))
        // The handler only receives a view; when the layout has no fl_fun, the window's decor view
        // is passed instead.
        publish.onFunClickListener(publish.findViewById(R.id.fl_fun) ?: publish.window.decorView)
        var main: Intent? = null
        waitUntil("main opened") { shadowOf(publish).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // Success is checked on the server, not on the screen: topic 1 reports that the caller has
        // posted, and profile 1001's picks include one in topic 1.
        assertTrue("the topic has my pick", await(PickRepository.getActivityDetail(1)).getHasPosted())
        val mine = await(UserProfileRepository.loadUserDetail(1001, 0, null)).pickResponse!!.data!!
        assertTrue("my profile has it", mine.any { it.pickActivityInfo?.activityId == 1L })
    }

    @Test
    fun anEmptyPickIsNotPosted() {
        login("+8613800000001")
        val publish = Robolectric.buildActivity(PublishActivity::class.java, PublishActivity.newIntent(host, "")).setup().get()
        publish.onFunClickListener(publish.window.decorView)
        // Waits for any toast, then requires it to be the upload-failed one and no activity to
        // have been started.
        waitUntil("upload refused") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(publish).nextStartedActivity)
    }

    /** The camera screen's album button: the photo comes from the device's media store, the album's own loaders list it. */
    @Test
    fun choosesThePhotoFromTheAlbum() {
        login("+8613800000001")
        // MediaStoreProvider is registered under the media store authority, so both this insert
        // and the album's loaders query the same provider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cat.png").apply { parentFile!!.mkdirs() }
        // A real 90 by 120 PNG is written, so the file under DCIM/Camera exists and can be
        // decoded.
        photo.outputStream().use { Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        host.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_data", photo.path); put("mime_type", "image/png") })
        val camera = cameraFor(1)
        assertTrue("a photo topic's album button shows", camera.findViewById<View>(R.id.album).isShown)
        camera.findViewById<View>(R.id.album).performClick()
        val album = camera.opened(StoryAlbumActivity::class.java)
        // the album opens on its video folder; the title's folder list offers all photos
        waitUntil("the folders") { album.titleBar!!.tvTitle!!.text == "全部视频" }
        album.titleBar!!.tvTitle!!.performClick()
        // The folder list is the single ListView anywhere in the content of the latest popup
        // window; single() fails if there are none or several.
        val folders = shadowOf(album.application).latestPopupWindow!!.contentView.lists().single()
        assertEquals(1L, (folders.adapter.getItem(0) as android.database.Cursor).getLong(5))
        folders.performItemClick(null, 0, 0)
        val grid = album.findViewById<RecyclerView>(R.id.recycler_view)
        // The grid must hold exactly one item, the photo inserted above, and the wait also needs
        // that item's view holder bound before the tap.
        waitUntil("the photo in the grid") { grid.adapter!!.itemCount == 1 && grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_photo).performClick()
        val publish = publishScreen(album.opened(ImageEditActivity::class.java))
        publish.onFunClickListener(publish.window.decorView)
        waitUntil("main opened") { shadowOf(publish).nextStartedActivity != null }
        assertTrue("the topic has my pick", await(PickRepository.getActivityDetail(1)).getHasPosted())
    }

    @Test
    fun anUploadWithoutNetworkLeavesThePickUnposted() {
        login("+8613800000001")
        val publish = publishScreen(editorFor(1))
        // The backend is stopped only after the editor and publish screen are built, so only the
        // upload meets the missing network.
        BackendServer.stop()
        publish.onFunClickListener(publish.window.decorView)
        // The failure shows ERROR02, and the publish screen stays open with nothing started.
        toastIs(publish.getString(R.string.ERROR02))
        assertEquals(null, shadowOf(publish).nextStartedActivity)
        assertTrue(!publish.isFinishing)
    }

    /** My own pick, just published into a topic where it is the only one, offers sharing instead of a vote. */
    @Test
    @Config(qualifiers = "h12000dp")
    fun tappingMyJustPublishedPickOffersSharing() {
        // Users 02 and 04 each delete their pick, 10007 and 10008, under their own login; the test
        // relies on this to leave the new pick alone in topic 3.
        for ((mobile, pick) in listOf("+8613800000002" to 10007L, "+8613800000004" to 10008L)) {
            login(mobile)
            await(PickRepository.deletePick(pick))
        }
        login("+8613800000001")
        // The feed is opened before publishing and read afterwards; the h12000dp qualifier from
        // @Config gives it a very tall screen.
        val (main, list) = openFeed()
        val publish = publishScreen(editorFor(3))
        publish.onFunClickListener(publish.window.decorView)
        waitUntil("main opened") { shadowOf(publish).nextStartedActivity != null }
        list.layoutAll()
        val row = list.pickRow(3)
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.pick_button).performClick()
        // The holder is fetched again after the pick button is pressed instead of being kept from
        // before.
        val holder = list.findViewHolderForAdapterPosition(row) as BasePickOutViewHolder
        holder.primaryPickViewHolder!!.contentFrame!!.performClick()
        // Tapping one's own pick brings up a refusal dialog instead of a vote, and its text is
        // searched for anywhere in the dialog's decor view.
        val refusal = dialog() as AlertDialog
        assertTrue(refusal.window!!.decorView.findText("无法自己 PICK 自己已参加的内容") != null)
        refusal.positiveButton.performClick()
        // Idling the main looper lets the share dialog's fragment transaction run before the
        // fragment manager is asked for it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("FeedShareBottomDialog") is ShareBottomDialog)
    }

    /**
     * A depth-first walk that collects every ListView in a view tree, starting with this view;
     * views that are neither lists nor groups add nothing.
     */
    private fun View.lists(): List<ListView> =
        if (this is ListView) listOf(this) else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).lists() } else emptyList()
}
