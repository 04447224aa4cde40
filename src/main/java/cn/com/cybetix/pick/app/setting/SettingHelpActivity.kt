/*
 * Shows a help page in a WebView, with a tinted status bar and a white navigation bar, and
 * attaches a JsBridge to it. Back presses step back through the WebView history and close the
 * activity only when there is no earlier page. onDestroy hands the WebView to WebViewUtils for
 * teardown.
 */
package cn.com.cybetix.pick.app.setting

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.utils.ActivityDisposable
import app.util2.JsBridge
import app.util2.WindowUtils
import app.util2.WebViewUtils
import app.ui.loading.LoadingDialog
import kotlinx.android.synthetic.main.activity_setting_help.*

class SettingHelpActivity : AppCompatActivity() {

  override fun onBackPressed() {
    if (web_view.canGoBack()) {
      web_view.goBack()
    } else {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_setting_help)

    WindowUtils.setStatusBarColorAndStyle(this, ContextCompat.getColor(this, R.color.white_a90))
    WindowUtils.setNavigationBarColor(this, Color.WHITE)

    WebViewUtils.initWebView(web_view)
    web_view.loadUrl("https://www.company.example/app/agreement/android")
    // The bridge is built after the page load has started, and the JsBridge instance is not stored
    // in a field.
    JsBridge(this, web_view)
  }


  override fun onDestroy() {
    super.onDestroy()
    dialog?.dismiss()
    WebViewUtils.destroyWebView(web_view)
  }

  private val disposable by lazy { ActivityDisposable(this) }
  private var dialog: LoadingDialog? = null
}
