/*
 * Two helpers. copyFileAsync copies a file on a background thread and reports through a
 * ResultCallback on the main thread, and parseRouteAction decodes a route description carried in a
 * Uri's host.
 */
package app.util2

import android.net.Uri
import android.util.Base64
import app.emoji.io.FileUtils
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object UriParser {

    /** The object itself, for callers that reach it as `UriParser.instance`. */
    @JvmField
    val instance: UriParser = this

    fun copyFileAsync(source: File?, dest: File?, callback: ResultCallback<File>?) {
        // 在后台线程复制文件，复制结果在主线程回调
        doAsync {
            val srcFile = source?.takeIf { it.exists() }
            // The destination is checked only when the source exists; if either is missing, the
            // onError(null) branch runs.
            val destFile = if (srcFile != null) dest?.takeIf { FileUtils.isValidFile(it) } else null
            if (srcFile != null && destFile != null) {
                val isSuccess = FileUtils.copyFile(srcFile, destFile)
                // With no callback the copy still runs, but nothing is reported.
                callback?.run {
                    uiThread {
                        if (isSuccess) {
                            onSuccess(destFile)
                        } else {
                            onError(null)
                        }
                    }
                }
            } else {
                // This error is also reported on the main thread.
                uiThread { callback?.onError(null) }
            }
        }
    }

    fun parseRouteAction(uri: Uri): RouteActionBean? {
        // host 形如 data=<Base64 编码的 JSON>
        var routeAction: RouteActionBean? = null
        // The host is split on "=" and the second piece is taken, so "data=abc" yields "abc". A
        // host without "=" returns null, and any decode or parse exception is swallowed, which
        // also returns null.
        uri.host?.split("=")?.getOrNull(1)?.let { data ->
            try {
                val dataStr = String(Base64.decode(data, Base64.DEFAULT))
                routeAction = JsonUtils.parseObject(dataStr, RouteActionBean::class.java)
            } catch (e: Exception) {}
        }
        return routeAction
    }

}
