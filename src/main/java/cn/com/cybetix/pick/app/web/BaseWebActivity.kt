/*
 * Hosts a web page inside an activity. The launcher packs a URL, a title, an optional color and
 * activity info into a WebData extra, and initPreData unpacks it. initViews then binds the
 * PickWebView, builds a JsBridge over it and loads the URL. PickWebView reports titles, finished
 * loads and main-frame errors through the Callback this class implements, and subclasses can hook
 * loadPage, onPageLoaded and onLoadError. The @JavascriptInterface methods take an action name and
 * a data string from page script, and reply, copy, share or route.
 */
package cn.com.cybetix.pick.app.web

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.encode.GsonProvider
import app.route.RouteNavigator
import app.startup.ContentBody
import app.startup.StartupInitializer
import app.util2.JsBridge
import app.util2.JsonUtils
import app.util2.ToastUtils
import app.util2.WebViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.app.route.entity.RoutePayloadBean
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import kotlinx.android.parcel.Parcelize

/**
 * @Description H5页面基类
 */
open class BaseWebActivity : BaseActivity(),
  PickWebView.Callback {
  // 页面数据
  var webData: WebData? = null
  // 页面地址
  var pageUrl: String? = null
  // 页面标题
  var pageTitle: String? = null

  /**
   * Set in initViews and null before then; while it is null, onBackPressed falls back to the
   * activity's default.
   */
  var webView: PickWebView? = null
  /**
   * Used to send replies to page script and cleared in onDestroy, so a queryCommonParam call after
   * that sends nothing.
   */
  private var jsBridge: JsBridge? = null

  override val layoutId: Int? get() {
    return R.layout.activity_webview
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun setContentView(layoutResID: Int) {
    // A failed layout inflate is printed and then rethrown, so creation still stops.
    try {
      super.setContentView(layoutResID)
    } catch (e: Exception) {
      e.printStackTrace()
      throw e
    }
  }

  override fun initPreData() {
    // A missing extra leaves webData, pageUrl and pageTitle all null, and loadPage then passes a
    // null URL.
    webData = intent.getParcelableExtra(BaseActivity.extraDataKey)
    pageUrl = webData?.url
    pageTitle = webData?.title
  }

  override fun initViews() {
    webView = findViewById(R.id.wvContent)
    setTitle(pageTitle)
    webView?.callback = this
    // The !! throws if the layout has no wvContent view, because the bridge needs a real web view.
    jsBridge = JsBridge(this, webView!!);
    loadPage()
    // BlueWebActivity hides its title bar, so only other pages tint tvLeft's left compound
    // drawable (index 0) black.
    if(this !is BlueWebActivity) {
      titleBar?.tvLeft?.let {
        val drawables = it.getCompoundDrawables()
        val drawable = drawables?.getOrNull(0)
        drawable?.setTint(Color.BLACK);
      }
    }

  }

  /**
   * 开始加载
   */
  open fun loadPage() {
    // initViews calls this once, after the callback and bridge are set; subclasses override it to
    // change what is loaded.
    webView?.loadUrl(pageUrl)
  }

  override fun onTitleReceived(pageTitle: String?) {
    // For bundled asset pages, a title given at launch wins: a launch title "Help" stays even when
    // the document reports another. Every other page takes the title the web view reports.
    if (pageUrl?.startsWith("file:///android_asset/") == true) {
      if (TextUtils.isEmpty(this.webData?.title)) {
        setTitle(pageTitle)
      }
    } else {
      setTitle(pageTitle)
    }
  }

  /**
   * Empty hooks; BlueWebActivity overrides both to drive its loading view.
   */
  override fun onPageLoaded(webView: WebView, url: String?) {

  }

  override fun onLoadError() {

  }

  override fun onBackPressed() {
    val webView = this.webView
    if (webView == null) {
      super.onBackPressed()
      return
    }
    if (webView.canGoBack()) {
      val webBackForwardList = webView.copyBackForwardList()
      val backPageCount: Int
      // With no history list or a single entry, one step back is taken.
      if (webBackForwardList == null || webBackForwardList.size <= 1) {
        backPageCount = 1
      } else {
        // The scan counts back from the entry behind the current one. Each about:blank or
        // nullblank entry adds a step, a null entry is passed over without adding one, and the
        // first real page stops the scan. With history [A, blank, blank, B] and B current, count
        // reaches 3, and goBackOrForward(-3) lands on A.
        var i = webBackForwardList.currentIndex - 1
        var count = 1
        while (i >= 0) {
          val itemAtIndex = webBackForwardList.getItemAtIndex(i)
          if (itemAtIndex == null) {
            i--
            continue
          }
          if ("about:blank" == itemAtIndex.url ||
            "file:///android_asset/nullblank.html" == itemAtIndex.url
          ) {
            count++
            i--
            continue
          } else {
            break
          }
        }
        backPageCount = count
      }
      // The jump is used only for more than one step and only if the web view allows it. In
      // [blank, B], count is 2 but -2 is out of range, so a plain goBack runs.
      if (backPageCount > 1 && webView.canGoBackOrForward(-backPageCount)) {
        webView.goBackOrForward(-backPageCount)
      } else {
        webView.goBack()
      }
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Replies under the same action with a newly built StartupInitializer as JSON; data is not read.
   */
  @JavascriptInterface
  fun queryCommonParam(action: String, data: String) {
    jsBridge?.sendCallback(
      action,
      GsonProvider.gson.toJson(StartupInitializer())
    )
  }

  @JavascriptInterface
  fun closeWebview(action: String, data: String?) {
    // JavaScript interface calls arrive off the main thread, so back handling is posted to the UI
    // thread. It may step back in web history instead of closing.
    runOnUiThread { onBackPressed() }
  }

  @JavascriptInterface
  fun copytext(action: String, data: String) {
    try {
      // data must be JSON with a content field. Parse or clipboard failures are dropped with no
      // toast.
      val body = GsonProvider.prettyGson.fromJson(data, ContentBody::class.java)
      val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      val clipData = ClipData.newPlainText("", body.content)
      clipboardManager.setPrimaryClip(clipData)
      ToastUtils.showFormat("已复制")
    } catch (ignore: Exception) {

    }
  }

  /**
   * 分享
   */
  @JavascriptInterface
  fun share(action: String, data: String) {
    // Only a parsed payload with a positive id opens the share dialog; zero, a negative id or
    // unparseable data does nothing. The launch activity info is passed along.
    JsonUtils.instance.parseObject(data, RoutePayloadBean::class.java)?.let {
      it.id.takeIf { id -> id > 0 }?.let { id ->
        RouteNavigator.showShareDialog(
          this,
          contentId = id,
          shareFrom = it.type,
          activityInfoWithPicks = webData?.activityInfoWithPicks
        )
      }
    }
  }

  @JavascriptInterface
  fun goto_(action: String, data: String) {
    // Unparseable data is ignored; otherwise the parsed action goes to RouteNavigator.
    JsonUtils.instance.parseObject(data, RouteActionBean::class.java)?.let {
      RouteNavigator.navigate(this, it)
    }
  }

  override fun onDestroy() {
    WebViewUtils.destroyWebView(webView)
    jsBridge = null
    super.onDestroy()
  }

  companion object {
    /**
     * 启动器
     */
    fun launch(
      context: Context,
      url: String,
      title: String?,
      webColor: String?=null,
      content: ActivityInfoWithPicks?=null
    ) {
      // Always starts BaseWebActivity itself; BlueWebActivity has its own launcher that uses the
      // same extra key.
      context.startActivity(
        Intent(
          context,
          BaseWebActivity::class.java
        ).apply {
          putExtra(BaseActivity.extraDataKey, WebData(url, title, webColor, content))
        }
      )
    }
  }

  /**
   * Carries the launch extra. In this code webColor is read only by BlueWebActivity, and
   * activityInfoWithPicks only by share.
   */
  @Parcelize
  open class WebData(
    val url: String?,
    val title: String?,
    val webColor: String?=null,
    val activityInfoWithPicks: ActivityInfoWithPicks? = null
  ) : ParcelizeEntity
}
