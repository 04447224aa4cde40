package cn.com.cybetix.pick

import android.app.Activity
import android.content.pm.PackageManager
import android.view.ViewGroup
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.wxapi.WXEntryActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Every activity of the manifest starts and shows its layout, or closes itself. The splash screen and the WeChat
 * entry have no layout of their own; the screens that need the data their callers give are opened with it by the job tests, and so is the
 * image editor, whose GPU view needs the test's stand-in for the renderer.
 */
@RunWith(RobolectricTestRunner::class)
class ManifestActivitiesTest {
    private val needData = setOf("SMSVerifyActivity", "ChatMessagePhotoActivity", "ProfileEditAvatarActivity",
        "ProfileEditNameActivity", "ImageEditActivity")

    @Test
    fun everyActivityInflatesItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val failures = mutableListOf<String>()
        for (info in activities) {
            if (!info.name.startsWith(app.packageName) || info.name.substringAfterLast('.') in needData) continue
            try {
                @Suppress("UNCHECKED_CAST")
                val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>).setup().get()
                val content = activity.findViewById<ViewGroup>(android.R.id.content)
                val noLayout = activity is BaseActivity && activity.layoutId == null || activity is WXEntryActivity
                if (!activity.isFinishing && !noLayout && content.childCount == 0) failures.add(info.name + ": no content")
            } catch (e: Throwable) {
                failures.add(info.name + ": " + e)
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
