/*
 * Screen where the user enters a phone number to bind, after login has produced a LoginResponse
 * passed in through the intent. The country code starts from the session value and can be replaced
 * by a PhoneCountryActivity result. Whenever the number or the code changes, they are validated
 * together to enable the OK button. sendSmsCode first honours the SMS countdown, then requests a
 * code and opens BindPhoneVerifyActivity with the reply and the LoginResponse.
 */
package cn.com.cybetix.pick.app.account.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.api.LoginResponse
import cn.com.cybetix.pick.app.account.api.sms.SMSResponse
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_phone.*
import account.api.CountryRepository
import account.api.AccountManager as AppSession
import account.api.sms.SmsCountdown
import app.net.ErrorHandler
import cn.com.cybetix.pick.ui.SimpleTextWatcher
import app.ui.loading.LoadingDialog
import app.util2.KeyboardUtils
import app.util2.ToastUtils

class BindPhoneActivity : BaseActivity() {
    private var loadingDialog: LoadingDialog? = null

    override val layoutId: Int
        get() = R.layout.activity_bind_phone

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Validity depends on both the number and the country, so the current number is rechecked
        // against the newly picked code.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            val country = PhoneCountryActivity.parseResult(data)
            tv_address.text = country
            btn_ok.isEnabled =
                CountryRepository.isValidNumber(ed_content.text.toString(), country)
        }
    }

    override fun onBackPressed() {
        // Only the negative button calls the real back handling, so the screen is left only after
        // the user confirms.
        AlertDialog.Builder(this)
            .setMessage(R.string.au_want_give_up_register)
            .setPositiveButton("继续注册", null)
            .setNegativeButton("放弃", { dialog, which ->
                super@BindPhoneActivity.onBackPressed()
            })
            .show2()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a loading dialog that may still be showing if the activity ends while a
        // request is pending.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Focus and keyboard wait until the enter animation finishes.
     */
    override fun onEnterAnimationComplete() {
        ed_content.requestFocus()
        KeyboardUtils.showSoftInput(ed_content)
    }
    private var loginResponse: LoginResponse? = null

    override fun initPreData() {
        super.initPreData()
        // Stays null if the activity was started without the extra; sendSmsCode then opens no
        // verify screen on success.
        loginResponse = intent.getParcelableExtra(EXTRA_DATA)
    }
    override fun initViews() {
        tv_address.text = AppSession.getCountryCode()
        tv_address.setOnClickListener {
            val intent = PhoneCountryActivity.createIntent(this)
            startActivityForResult(intent, REQ_PHONE_ADDRESS)
        }
        ed_content.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val isValid = CountryRepository
                    .isValidNumber(s.toString(), tv_address.text.toString())
                btn_ok.setEnabled(isValid)
                // Once a valid number is typed, the keyboard is hidden to reveal the enabled
                // button.
                if (isValid) {
                    KeyboardUtils.hideSoftInput(this@BindPhoneActivity)
                }
            }
        })
        // Consumes the GO action even when the number is invalid, so nothing else handles it.
        ed_content.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val address = tv_address.text.toString()
                val phoneNo = ed_content.text.toString()
                val isValidNumber =
                    CountryRepository.isValidNumber(phoneNo, address)
                if (isValidNumber) {
                    sendSmsCode()
                }
                return@OnEditorActionListener true
            }
            false
        })
        btn_ok.setOnClickListener { v ->
            sendSmsCode()
        }
    }

    private fun sendSmsCode() {
        // Example: 45300 ms remaining shows 45 seconds, because integer division drops the
        // remainder.
        val duration = SmsCountdown.getInstance().remainingMillis
        if (duration > 0) {
            ToastUtils.showFormat(getString(R.string.au_resend_sms_at_seconds, duration / 1000))
        } else {
            showLoadingDialog()
            var address = tv_address.text.toString()
            val content = ed_content.text.toString()
            val DEV_PHone = "997"

            // Input shorter than the prefix sends no request.
            content.takeIf { it.isNotEmpty() && it.length >= DEV_PHone.length }?.let {
                // Numbers starting with this prefix are sent without the country code
                if (DEV_PHone == content.substring(
                        0,
                        DEV_PHone.length
                    )
                ) {
                    // Example: content 9971234 gives fullPhoneNo 9971234. With a code text of 86
                    // and content 13800000000, the result is 8613800000000.
                    address = ""
                }
                val fullPhoneNo = address + content
                // Adding the subscription to disposableBag ties it to the activity's disposables.
                disposableBag?.add(
                    SmsCountdown.getInstance().requestCode(
                        fullPhoneNo,
                        11
                    ).subscribe(
                        Consumer<SMSResponse?> { smsResponse ->
                            loadingDialog?.hide()
                            val intent: Intent?;
                            if (loginResponse != null) {
                                // Passes the possibly blanked address, so the verify screen gets
                                // the same split that was sent.
                                intent = BindPhoneVerifyActivity.createIntent(this, address, content,
                                    smsResponse!!, loginResponse!!);
                                intent?.let {
                                    startActivityForResult(it, 22)
                                }
                            }
                        },
                        Consumer<Throwable?> { throwable ->
                            loadingDialog?.hide()
                            // Error reporting is delegated to ErrorHandler; the user stays on this
                            // screen to retry.
                            ErrorHandler.handleError(throwable)
                        }
                    )
                )
            }
        }
    }


    /**
     * The dialog is created lazily once and reused for each request.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.show()
    }

    companion object {
        const val EXTRA_DATA = "extra_data"
        const val REQ_PHONE_ADDRESS = 21
        /**
         * The LoginResponse is stored under EXTRA_DATA, which initPreData reads back.
         */
        fun createIntent(context: Context, response: LoginResponse): Intent {
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra(EXTRA_DATA, response)
            return intent
        }
    }
}
