/*
 * Shows the same web page host without a title bar. It paints the status bar, navigation bar, web
 * view and loading view in a color taken from the launch data. A loading view is shown during
 * onCreate and hidden when the page finishes. A load error turns it into an error view only while
 * content is visible, and onRetry reloads the page.
 */
package cn.com.cybetix.pick.app.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.util2.ColorParser
import app.util2.ResourceUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.base.BaseActivity
import org.jetbrains.anko.backgroundColor

class BlueWebActivity : BaseWebActivity() {
    companion object {
        fun launch(
            context: Context,
            url: String,
            title: String?,
            webColor: String?,
            content: ActivityInfoWithPicks?
        ) {
            context.startActivity(
                Intent(
                    context,
                    BlueWebActivity::class.java
                ).apply {
                    putExtra(
                        BaseActivity.extraDataKey,
                        BaseWebActivity.WebData(url, title, webColor, content)
                    )

                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar?.visibility = View.GONE
        // White from resources is handed to the parser as the default when webColor cannot give a
        // color.
        val parseColor =
            ColorParser.instance.parseColor(webData?.webColor, ResourceUtils.getColor(R.color.white))
        WindowUtils.setStatusBarColorAndStyle(this, parseColor)
        WindowUtils.setNavigationBarColor(this, parseColor)
        // If webView is still null here, the background and loading-view steps below are skipped.
        webView?.let {
            it.backgroundColor = parseColor
        }
        // The loading view is attached over the web view and gets the same color, so the page area
        // keeps one tone while loading.
        webView?.let { addLoadingView(it) }
        loadingEmptyLayoutUI2.loadingView?.let {
            it.backgroundColor = parseColor
        }
        loadingEmptyLayoutUI2.showLoading()
    }

    override fun onRetry() {
        super.onRetry()
        // When the reload finishes, onPageLoaded runs again and hides the loading view.
        webView?.reload()
    }

    override fun onPageLoaded(webView: WebView, url: String?) {
        super.onPageLoaded(webView, url)
        loadingEmptyLayoutUI2.hideLoading()
    }

    override fun onLoadError() {
        super.onLoadError()
        // The error view is shown only while the content view is visible; otherwise the error
        // causes no change here.
        if (loadingEmptyLayoutUI2.contentView?.visibility == View.VISIBLE) {
            loadingEmptyLayoutUI2.showError()
        }
    }
}
