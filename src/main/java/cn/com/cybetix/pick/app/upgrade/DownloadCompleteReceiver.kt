/*
 * Listens for a DownloadManager completion broadcast and installs the downloaded APK once that
 * download has succeeded. Each receiver is bound to one download id and to the file path the
 * download writes to. Broadcasts for other ids, null inputs, and failed or missing downloads are
 * ignored, and installApk can also be called on its own.
 */
package cn.com.cybetix.pick.app.upgrade

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import cn.com.cybetix.pick.utils.AppUtils
import java.io.File

class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val path: String
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // -1 is the fallback when the extra is absent, so such an intent matches only if
        // downloadId is itself -1.
        val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        if (id != downloadId) {
            return
        }
        if (context == null) {
            return
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor. A null cursor, an empty cursor, or any status other than
        // STATUS_SUCCESSFUL counts as not succeeded.
        val succeeded = manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            cursor.moveToFirst() &&
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        } ?: false
        if (!succeeded) {
            return
        }
        installApk(context, File(path))
    }

    companion object {
        fun installApk(context: Context, file: File) {
            val install = Intent(Intent.ACTION_VIEW)
            val uri: Uri
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file)
            } else {
                install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                uri = FileProvider.getUriForFile(
                    AppUtils.getApp(), "cn.com.cybetix.pick.fileProvider", file
                )
            }
            install.setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK is required because context may be a receiver or application context rather
            // than an Activity; addFlags keeps the read grant set above.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(install)
        }
    }
}
