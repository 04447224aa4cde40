package cn.com.cybetix.pick.publish

import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.login
import account.api.AccountManager
import account.api.sms.SmsApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcelable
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

/** Issue 13, J24: a photo pick goes from a topic's join button through the editor and upload into the topic. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGPUImageView::class], instrumentedPackages = ["jp.co.cyberagent.android.gpuimage"])
class PublishPhotoJobTest {

    private val host: androidx.fragment.app.FragmentActivity by lazy {
        Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
    }


    /** The topic's join button: publishPick opens the camera screen with the topic; the photo then comes
     *  on as the album hands it on (a copy at the take-photo path) to the editor. */
    private fun editorFor(activityId: Long, photo: Boolean = true): ImageEditActivity {
        val topic = await(PickRepository.getActivityDetail(activityId))
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(*cn.com.cybetix.pick.sys.PermissionModel.allPermissions)
        assertTrue(RouteNavigator.publishPick(host, topic, null))
        var camera: Intent? = null
        waitUntil("camera opened") { shadowOf(host).nextStartedActivity?.also { camera = it } != null }
        assertEquals(CameraTest2Activity::class.java.name, camera!!.component!!.className)
        File(StoragePaths.takePhotoTmpPath).apply { parentFile!!.mkdirs() }.outputStream().use {
            val frame = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)
            frame.eraseColor(Color.rgb(0x33, 0x99, 0xCC))
            frame.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val intent = ImageEditActivity.createIntent(host, StoragePaths.takePhotoTmpPath)
            .putExtra("RECORD_EXTRA_INFO", camera!!.getParcelableExtra<Parcelable>("RECORD_EXTRA_INFO"))
        return Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get()
    }

    private fun publishScreen(editor: ImageEditActivity): PublishActivity {
        editor.findViewById<View>(R.id.btn_publish).performClick()
        var next: Intent? = null
        waitUntil("publish screen") { shadowOf(editor).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(PublishActivity::class.java, next).setup().get()
    }

    @Test
    fun j24_publishesAPhotoPickIntoATopic() {
        login("+8613800000001")
        val publish = publishScreen(editorFor(1))
        publish.onFunClickListener(publish.findViewById(R.id.fl_fun) ?: publish.window.decorView)
        var main: Intent? = null
        waitUntil("main opened") { shadowOf(publish).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertTrue("the topic has my pick", await(PickRepository.getActivityDetail(1)).getHasPosted())
        val mine = await(UserProfileRepository.loadUserDetail(1001, 0, null)).pickResponse!!.data!!
        assertTrue("my profile has it", mine.any { it.pickActivityInfo?.activityId == 1L })
    }

    @Test
    fun j24_anEmptyPickIsNotPosted() {
        login("+8613800000001")
        val publish = Robolectric.buildActivity(PublishActivity::class.java, PublishActivity.newIntent(host, "")).setup().get()
        publish.onFunClickListener(publish.window.decorView)
        waitUntil("upload refused") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(publish).nextStartedActivity)
    }
}
