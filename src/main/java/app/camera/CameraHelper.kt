/*
 * Launches the system camera to capture a photo into a new, randomly named PNG in the app's
 * external cache directory, and records that file's absolute path in savePath and returns it, so
 * the caller can read the image once the result for requestCode comes back.
 */
package app.camera

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.json.ContextHolder
import app.route.RouteNavigator
import cn.com.cybetix.pick.utils.AppUtils
import java.io.File
import java.util.UUID

/**
 * 相机唤起工具类
 */
object CameraHelper {
    var savePath: String = ""
    fun takePhoto(intentContext: ContextHolder, requestCode: Int): String {
        val externalCache = AppUtils.getApplication().externalCacheDir
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val saveUri: Uri
        // A random UUID name keeps each capture from overwriting an earlier file.
        val file = File(externalCache, UUID.randomUUID().toString() + ".png")
        file.parentFile?.mkdirs()
        val savePath = file.absolutePath
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            saveUri = FileProvider.getUriForFile(AppUtils.getApp(), AppUtils.getAppPackageName() + ".fileProvider", file)
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            saveUri = Uri.fromFile(file)
        }
        // The shared field holds only the most recent path, so a second call before the first
        // result arrives replaces it.
        this.savePath = savePath
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri)
        RouteNavigator.startIntentWithOptions(intentContext.activity, null, intentContext.fragment, takePhotoIntent, requestCode, null)
        return savePath
    }
}
