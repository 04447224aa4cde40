/*
 * Checks the server for a newer build, shows the matching upgrade dialog and downloads the APK
 * through the system DownloadManager. showUpgradeDialog first stores the server's buildNumber
 * under key_new_version, and getNewVersion reads it back, so each "updated" check compares a
 * stored marker against that value. Markers and the new version both default to 10005, and
 * getStoredCode raises lower markers to 10005. As a result, nothing counts as newer until a
 * response with a higher build number has been stored.
 */
package app.upgrade

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import app.net.RetrofitManager
import app.util2.ToastUtils
import cn.com.cybetix.pick.app.upgrade.DownloadCompleteReceiver
import cn.com.cybetix.pick.app.upgrade.UpgradeResponse
import cn.com.cybetix.pick.utils.AppUtils
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import io.reactivex.Observable
import java.io.File
import kotlin.math.max

object UpgradeManager
{
	fun requestUpgrade(): Observable<UpgradeResponse> =
		RetrofitManager.buildService(UpgradeService::class.java).checkVersion("1.0.5")

	fun isAboutUpdated(context: Context) = isStoredCodeOlder(context, "key_in_about_code")

	fun isSettingUpdated(context: Context) = isStoredCodeOlder(context, "key_in_setting_code")

	// Marks the latest known build as seen for the settings screen, so isSettingUpdated stays
	// false until a higher buildNumber is stored.
	fun saveSettingCode(context: Context) {
		getPreferences(context).edit().putInt("key_in_setting_code", getNewVersion(context)).apply()
	}

	fun showUpgradeDialog(context: Context, response: UpgradeResponse, isManual: Boolean) {
		try {
			// Written before any branch, so the comparisons below and later calls to getNewVersion
			// see this response's build.
			getPreferences(context).edit().putInt("key_new_version", response.buildNumber).apply()
			// The forced case is checked first, so it wins even on a manual check. For example,
			// updateType 10 with buildNumber 10006 shows a dialog whose only choices are upgrade
			// then exit, or exit.
			if (response.updateType == 10 && 10005 < response.buildNumber) { // 强制升级提示窗
				AlertDialog.Builder(context).run {
					setTitle(response.title)
					setMessage(response.tips)
					setPositiveButton("升级", UpgradeClickListener(context, response))
					setNegativeButton("退出", ExitClickListener)
					show2()
				}
			} else if (isManual) { // 手动升级提示窗
				// A manual check with no higher build gets a toast instead of a dialog.
				if (10005 < response.buildNumber) {
					AlertDialog.Builder(context).run {
						setTitle(response.title)
						setMessage(response.tips)
						setPositiveButton("升级", ManualUpgradeClickListener(context, response))
						setNegativeButton("取消", null)
						show2()
					}
				} else {
					ToastUtils.showFormat("已是最新版本")
				}
			} else if (response.updateTipDisplay == 1 && isStoredCodeOlder(context, "key_show_dialog_code")) { // 每个新版本只提示一次
				// The marker is saved before the dialog shows, so a dismissed prompt is not shown
				// again for the same build. For example, marker 10005 and new 10006 gives a prompt
				// and sets the marker to 10006, and on the next check 10006 < 10006 is false.
				getPreferences(context).edit().putInt("key_show_dialog_code", response.buildNumber).apply()
				AlertDialog.Builder(context).run {
					setTitle(response.title)
					setMessage(response.tips)
					setPositiveButton("升级", PromptUpgradeClickListener(context, response))
					setNegativeButton("取消", null)
					show2()
				}
			}
			// Posted whichever branch ran, even when no dialog or toast appeared, but skipped if
			// an exception was thrown above.
			org.greenrobot.eventbus.EventBus.getDefault().post(UpgradeEvent())
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun downloadApk(context: Context, response: UpgradeResponse) {
		try {
			// Including buildNumber in the name keeps downloads of different builds apart.
			val fileName = "pick_${response.buildNumber}.apk"
			val downloadRequest = DownloadManager.Request(Uri.parse(response.url)).setDestinationInExternalPublicDir("/cybetix/pick/", fileName)
				.setVisibleInDownloadsUi(true)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setTitle("PICK 升级下载")
			downloadRequest.allowScanningByMediaScanner()
			val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
			val downloadId = downloadManager.enqueue(downloadRequest)
			// Rebuilds the same path as the download destination so the receiver gets the file's
			// expected location.
			val file = File(Environment.getExternalStoragePublicDirectory("/cybetix/pick/"), fileName)
			val apkPath = file.path
			// Registered on the application context, with the enqueued id, so it is not tied to
			// the dialog's context.
			context.applicationContext.registerReceiver(
				DownloadCompleteReceiver(downloadId, apkPath),
				IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
			)

			ToastUtils.showFormat("开始下载")
		} catch (e: Exception) {
			e.printStackTrace()
			ToastUtils.showFormat("下载失败")
		}
	}

	object ExitClickListener : DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface, which: Int) {
			AppUtils.exitApp()
		}
	}

	class UpgradeClickListener(private val context: Context, private val response: UpgradeResponse) : DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface, which: Int) {
			downloadApk(context, response)
			// The download was already enqueued with the system DownloadManager before the app
			// exits.
			AppUtils.exitApp()
		}
	}

	class ManualUpgradeClickListener(private val context: Context, private val response: UpgradeResponse) : DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface, which: Int) {
			downloadApk(context, response)
		}
	}

	class PromptUpgradeClickListener(private val context: Context, private val response: UpgradeResponse) : DialogInterface.OnClickListener
	{
		override fun onClick(dialog: DialogInterface, which: Int) {
			downloadApk(context, response)
		}
	}

	fun getPreferences(context: Context): SharedPreferences {
		return context.getSharedPreferences("soda_account", Context.MODE_PRIVATE)
	}

	fun getNewVersion(context: Context): Int {
		return getPreferences(context).getInt("key_new_version", 10005)
	}

	fun getStoredCode(context: Context, versionCodeKey: String): Int {
		val localVersionCode = getPreferences(context).getInt(versionCodeKey, 10005)
		// A lower or missing stored value is raised to the floor, for example 10003 becomes 10005.
		return max(localVersionCode, 10005)
	}

	fun isStoredCodeOlder(context: Context, versionCodeKey: String): Boolean {
		return getStoredCode(context, versionCodeKey) < getNewVersion(context)
	}
}
