/*
 * A WebView whose setOverScrollMode tolerates failures caused by a missing or unloadable WebView
 * provider. Those throwables are logged as warnings through ActivityLogger and swallowed, while
 * any other throwable is rethrown unchanged.
 */
package cn.com.cybetix.pick.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView

import app.util2.ActivityLogger

class SDWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun setOverScrollMode(mode: Int) {
        try {
            super.setOverScrollMode(mode)
        } catch (e: Throwable) {
            val tag = "SDWebView"
            // Logs the cause's text when there is one, otherwise the throwable's own.
            val message = if (e.cause == null) e.toString() else e.cause.toString()
            val stackTrace = Log.getStackTraceString(e)
            // The stack trace text includes nested causes, so these provider errors match even
            // when wrapped in another exception.
            if (stackTrace.contains("android.content.pm.PackageManager\$NameNotFoundException") ||
                stackTrace.contains("java.lang.RuntimeException: Cannot load WebView") ||
                stackTrace.contains("android.webkit.WebViewFactory\$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")
            ) {
                ActivityLogger.instance.logWarning(tag, message)
            } else {
                throw e
            }
        }
    }
}
