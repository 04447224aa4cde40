/*
 * Collects stateless helpers for URL prefixes, list access, link-enabled text views, the current
 * Wi-Fi name and opening notification settings. ensureUrlPrefix and isUrl share one scheme list,
 * checked in the order https, http, rtsp, through ensurePrefix and startsWithAny. getNetworkName
 * reads the application context from AppUtils and picks its source by API level.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.text.method.LinkMovementMethod
import android.widget.TextView
import cn.com.cybetix.pick.utils.AppUtils
import java.io.File

object CommonUtils {

    /** The object itself, for callers that reach it as `CommonUtils.instance`. */
    @JvmField
    val instance: CommonUtils = this


    fun ensureUrlPrefix(text: String): String {
        return ensurePrefix(text, arrayOf("https://", "http://", "rtsp://"))
    }

    fun ensurePrefix(text: String, prefixes: kotlin.Array<String>): String {
        var prefixedUrl = text
        var prefixFound = false
        for (prefix in prefixes) {
            if (text.regionMatches(0, prefix, 0, prefix.length, true)) {
                prefixFound = true
                if (!text.regionMatches(0, prefix, 0, prefix.length)) {

                    prefixedUrl = prefix + text.substring(prefix.length)
                }
                break
            }
        }
        if (!prefixFound && prefixes.isNotEmpty()) {
            prefixedUrl = prefixes[0] + text
        }
        return prefixedUrl
    }

    /**
     * Compares case-insensitively and returns false for null text or an empty array.
     */
    fun startsWithAny(text: String?, prefixes: kotlin.Array<String>): Boolean {
        var isUrl = false
        for (i in prefixes.indices) {
            if (text != null && text.regionMatches(0, prefixes[i], 0, prefixes[i].length, true)) {
                isUrl = true
                break
            }
        }
        return isUrl
    }

    fun getNetworkName(): String? {
        var gateSsid: String? = null
        // API 27 reads the active connected network's extraInfo; API 28 and levels up to 26 read
        // the WifiManager SSID; API 29 and above fall through and return null.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT != 28) {
            if (Build.VERSION.SDK_INT == 27) {
                val context = AppUtils.getApp()
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (connectivityManager != null) {
                    val networkInfo = connectivityManager.activeNetworkInfo?.takeIf { it.isConnected }
                    val extraInfo = networkInfo?.extraInfo
                    if (extraInfo != null) {
                        // Quote characters are stripped, so a name reported inside double quotes
                        // comes back bare.
                        gateSsid = extraInfo.replace("\"", "")
                    }
                }
            }
        } else {
            val context = AppUtils.getApp().applicationContext
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            if (wifiManager != null) {
                val ssid = wifiManager.connectionInfo?.ssid
                if (ssid != null) {
                    gateSsid = ssid.replace("\"", "")
                }
            }
        }

        return gateSsid
    }

    fun enableLinkClicks(textView: TextView) {
        val method = textView.movementMethod
        // Any LinkMovementMethod, subclasses included, is left in place; otherwise links are made
        // clickable and LinkTouchMovement.instance is installed.
        if (method == null || method !is LinkMovementMethod) {
            if (!textView.linksClickable) {
                textView.linksClickable = true
            }
            textView.movementMethod = LinkTouchMovement.instance
        }
    }

    fun sizeOf(list: List<*>?) = list?.size ?: 0

    fun isListEmpty(list: List<*>?) = sizeOf(list) == 0

    fun isUrl(url: String?) = startsWithAny(url, arrayOf("https://", "http://", "rtsp://"))

    /**
     * Returns null for a null list or a position outside 0 until size instead of throwing.
     */
    fun <T> getItemOrNull(list: List<T>?, position: Int): T? = if (list == null) null else list.getOrNull(position)

    fun getPickFile(name: String): File {
        return File(StorageUtils.getExternalPathOrEmpty() + "/cybetix/pick/", name)
    }

    //跳转到应用设置
    fun Activity.gotoSetting() {
        val intent = Intent()
        // Android O and later take the package in the platform extra; Lollipop to Nougat use the
        // app_package and app_uid extras; older versions open the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
        }

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: Exception) {
            // If the settings screen cannot be started, fall back to the app details page for this
            // package; a second failure is swallowed.
            try {
                val uri = Uri.parse("package:$packageName")
                val i = Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    uri
                )
                startActivity(i)
            } catch (ignore: Exception) {
            }
        }
    }

}
