/*
 * Collects feedback text and a contact field from two inputs and sends them through
 * GuidePrefs.sendFeedback when the submit button is tapped. Text under ten characters only shows a
 * toast. Otherwise a loading dialog stays up until the request finishes. On success it shows the
 * returned message and closes the screen. On failure it hides the dialog and passes the error to
 * ErrorHandler.
 */
package cn.com.cybetix.pick.app.setting

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.utils.ActivityDisposable
import app.net.ErrorHandler
import app.api.GuidePrefs
import app.util2.ToastUtils
import app.ui.loading.LoadingDialog

class SettingFeedBackActivity : BaseActivity() {

  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, SettingFeedBackActivity::class.java))
    }

  }

  override fun initViews() {
  }

  private fun submit() {
    val content = findViewById<EditText>(R.id.edit_content)!!.text.toString()
    // The contact value is sent as typed and is not checked, so it may be empty.
    val contact = findViewById<EditText>(R.id.edit_contact)!!.text.toString()
    // Feedback text needs at least 10 characters
    if (content.length < 10) {
      ToastUtils.showTextResource(R.string.toast_feedback_need_longer)
    } else {
      // The dialog is created on the first submit and reused, so tapping again after a failure
      // does not stack new dialogs.
      if (loadingDialog == null)
        loadingDialog = LoadingDialog(this)
      loadingDialog?.show()
      disposable.add(GuidePrefs.sendFeedback(content, contact)
          .subscribe({
            loadingDialog?.dismiss()
            ToastUtils.showFormat(it)
            finish()
          }, {
            loadingDialog?.hide()
            ErrorHandler.showError(this, it)
          }))
    }
  }

  override val layoutId: Int? get() {
    return R.layout.activity_setting_feed_back
  }

  override fun initListener() {
    super.initListener()
    findViewById<TextView>(R.id.btn_submit)!!.setOnClickListener { submit() }
  }

  private val disposable by lazy { ActivityDisposable(this) }

  private var loadingDialog: LoadingDialog? = null
}
