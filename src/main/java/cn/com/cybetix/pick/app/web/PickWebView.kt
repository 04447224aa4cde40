/*
 * A WebView that configures itself on construction and sends page events to one Callback: titles,
 * finished loads and load errors. Subresource errors are filtered out, so only main-frame failures
 * and every SSL error reach onLoadError. Every link is intercepted. Web URLs on the current host
 * load in place, web URLs on other hosts go to an outside app, and links CommonUtils.isUrl rejects
 * are dropped.
 */
package cn.com.cybetix.pick.app.web

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util2.CommonUtils
import cn.com.cybetix.pick.utils.AppUtils

open class PickWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  WebView(wrapContext(context), attrs, defStyleAttr) {
  /**
   * Holds a single listener. The host activity sets it after inflation, so events before then
   * reach no one.
   */
  var callback: Callback? = null

  init {
    // Runs in every constructor of the @JvmOverloads chain, including XML inflation.
    initWebView()
  }

  fun initWebView() {
    requestFocusFromTouch()
    webChromeClient = object : WebChromeClient() {
      override fun onReceivedTitle(view: WebView?, title: String) {
        super.onReceivedTitle(view, title)
        view?.let {
          callback?.onTitleReceived(title)
        }
      }
    }
    webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.let {
          // The title is sent again on finish, before the load notice, so a listener has the final
          // title when onPageLoaded runs.
          callback?.onTitleReceived(it.title)
          callback?.onPageLoaded(it, url)
        }
      }

      override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
      ) {
        super.onReceivedError(view, request, error)
        // Failures of images, scripts and other subresources are ignored; only the main document
        // triggers onLoadError.
        if (request?.isForMainFrame == true) {
          callback?.onLoadError()
        }
      }

      override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
      ) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (request?.isForMainFrame == true) {
          callback?.onLoadError()
        }
      }

      override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
      ) {
        // The base WebViewClient cancels the request. Every SSL error is reported, whatever frame
        // it came from.
        super.onReceivedSslError(view, handler, error)
        callback?.onLoadError()
      }

      override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
      ): Boolean {
        val url = request?.url?.toString()
        // Links CommonUtils.isUrl rejects are swallowed: nothing loads and nothing opens.
        if (CommonUtils.instance.isUrl(url)) {
          // Only the page's own site loads under the bridge; another site opens in the browser.
          if (request?.url?.host == Uri.parse(view?.url ?: "").host) {
            view?.loadUrl(url)
          } else {
            // A missing handler app or any other start failure is caught and dropped. The new-task
            // flag is needed because the view's context may not be an activity (see wrapContext).
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, request?.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
          }
        }
        // Returning true means the web view never follows a link by itself; each one goes through
        // the branches above.
        return true
      }
    }
    val settings = settings
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // This mode exists from API 21 and lets a secure page load some non-secure content.
      settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    settings.javaScriptEnabled = true
    settings.pluginState = WebSettings.PluginState.ON
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.setSupportZoom(false)
    settings.displayZoomControls = false
    settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    settings.supportMultipleWindows()
    settings.setSupportMultipleWindows(true)
    settings.domStorageEnabled = true
    settings.databaseEnabled = true
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    settings.setAppCacheEnabled(true)
    val cacheDirPath: String = AppUtils.getApp().cacheDir.absolutePath
    settings.setAppCachePath(cacheDirPath)
    settings.allowContentAccess = true
    settings.setNeedInitialFocus(true)
    settings.loadsImagesAutomatically = true
    settings.setNeedInitialFocus(true)
    settings.defaultTextEncodingName = "UTF-8"
  }

  /**
   * BaseWebActivity implements this. onTitleReceived can fire more than once for one load, from
   * the chrome client and again on finish.
   */
  interface Callback {
    fun onTitleReceived(title: String?)

    fun onPageLoaded(view: WebView, url: String?)

    fun onLoadError()
  }

  companion object {
    /**
     * api22及以下版本改用空 Configuration 创建的 Context
     * @param context Context
     * @return Context
     */
    fun wrapContext(context: Context): Context {
      // On these versions the returned context is not an activity, which is why outside links add
      // FLAG_ACTIVITY_NEW_TASK.
      return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
        context.createConfigurationContext(Configuration())
      } else {
        context
      }
    }
  }
}
