package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView

/**
 * Connects a page to its screen: the page calls the screen's @JavascriptInterface methods on the
 * object named [NAME], and the screen answers by calling a function of the page.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface")
class JsBridge(activity: Activity, private val webView: WebView) {

    init {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(activity, NAME)
    }

    /**
     * Calls the page's function [action] with [json] as its argument, or with none when [json]
     * is empty. Safe from any thread.
     */
    fun sendCallback(action: String, json: String) {
        val script = if (json.isEmpty()) "$action()" else "$action($json)"
        webView.post { webView.evaluateJavascript(script, null) }
    }

    companion object {
        const val NAME = "PickJsBridge"
    }
}
