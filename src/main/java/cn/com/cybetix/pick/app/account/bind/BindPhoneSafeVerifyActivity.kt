/*
 * Runs a second SMS check while binding a phone during login, starting from the LoginResponse
 * passed in the launching intent. onCreate shows a dialog that, once confirmed, asks the shared
 * SmsCountdown singleton for a code, but only if its countdown has finished. The typed code then
 * goes to AccountManager.loginWithSmsCode along with the response's openId and access token;
 * success resets the countdown and passes control to LoginCompleter. Countdown ticks reach the
 * activity only between onResume and onPause, and they switch the hint line between a timer and a
 * resend link.
 */
package cn.com.cybetix.pick.app.account.bind

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.cybetix.pick.R
import account.api.AccountManager
import cn.com.cybetix.pick.app.account.api.LoginResponse
import account.api.sms.SmsCountdown
import app.login.complete.LoginCompleter
import app.net.ApiException
import app.net.ErrorHandler
import app.pick.model.EventTracker
import cn.com.cybetix.pick.ui.SimpleTextWatcher
import app.ui.loading.LoadingDialog
import app.util2.SpannableBuilder
import app.util2.ToastUtils
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.dialog.AlertDialog

import kotlinx.android.synthetic.main.activity_set_password.*

import org.jetbrains.anko.textResource

/**
 * 绑定手机号时的二次验证
 */
class BindPhoneSafeVerifyActivity : BaseActivity(), SmsCountdown.CountdownListener {
    companion object {
        private const val EXTRA_DATA = "extra_data"

        /**
         * Builds the only intent this activity reads; the response must be Parcelable for putExtra
         * to accept it.
         */
        fun newIntent(context: Context, response: LoginResponse): Intent {
            return Intent(context, BindPhoneSafeVerifyActivity::class.java).apply {
                putExtra(EXTRA_DATA, response)
            }
        }
    }

    /**
     * Stays null if the extra is missing; every later use falls back to an empty mobile or null
     * values.
     */
    private var loginResponse: LoginResponse? = null
    /**
     * Created lazily by startLoading and reused on later requests, so show and hide always act on
     * one dialog.
     */
    private var loadingDialog: LoadingDialog? = null

    // 上次发送验证码返回的注册模式
    private var registerMode: String? = null


    private val phoneSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            // Resend link: asks for a new code for realMobile with 11 as the second argument
            // instead of the usual countdownSeconds. A successful result is ignored, and only
            // errors are shown.
            disposableBag?.add(
                    SmsCountdown.getInstance().requestCode(
                            loginResponse?.realMobile ?: "",
                            11
                    )
                            .subscribe(
                                    {},
                                    { error -> ErrorHandler.showError(this@BindPhoneSafeVerifyActivity, error) }
                            )
            )
        }

        // Colours the link text only; the paint's underline setting is left as it is.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@BindPhoneSafeVerifyActivity, R.color.app_selected_blue)
        }
    }


    override fun initPreData() {
        // Read here because onCreate checks this field right after the base class has run its init
        // hooks.
        loginResponse = intent.getParcelableExtra(EXTRA_DATA)
    }

    override val layoutId: Int get() {
        return R.layout.activity_set_password
    }

    override fun initViews() {

    }

    override fun initListener() {
        ed_content.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Re-checks on every edit, so the OK button is enabled only while isCodeValid
                // holds.
                btn_ok.isEnabled = isCodeValid
            }
        })

        ed_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Lets the keyboard's Go key submit through the same click handler, so there is
                // one login path.
                return if (actionId == EditorInfo.IME_ACTION_GO) {
                    btn_ok.performClick()
                    true
                } else {
                    false
                }
            }
        })
    }

    override fun initAfterView() {
        super.initAfterView()

        // A missing response or thirdPartType is tracked as 0.
        EventTracker.instance.trackLoginStart(
                tracker2, (loginResponse?.thirdPartType ?: 0)
        )
    }

    private val isCodeValid: Boolean
        get() {
            val code = ed_content.text.toString()
            // Needs at least four characters: "123" keeps OK disabled, "1234" enables it.
            return !TextUtils.isEmpty(code) && code.length >= 4
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() does not return, so the rest of onCreate still runs with null-safe fallbacks.
        if (loginResponse == null) {
            finish()
        }

        btn_ok.setOnClickListener {
            val verifyCode = ed_content.text.toString()
            // Only reachable through the editor action, since the button stays disabled below four
            // characters.
            if (verifyCode.isEmpty()) {
                tv_error.run {
                    textResource = R.string.imeLoginError01
                    visibility = View.VISIBLE
                }
            } else {
                tv_error.visibility = View.INVISIBLE

                // The disposable joins the inherited disposableBag, which owns it; nothing happens
                // if the bag is null.
                val disposable = AccountManager
                        .loginWithSmsCode(
                                loginResponse?.realMobile ?: "", verifyCode,
                                loginResponse?.openId, 1,
                                loginResponse?.token?.accessToken
                        )
                        .subscribe(
                                {
                                    // Hides the loader before handing off, and the reset lets the
                                    // next flow request a code at once.
                                    loadingDialog?.hide()
                                    // 倒计时重置
                                    SmsCountdown.getInstance().reset()
                                    //登录完成后进行必要的设置
                                    LoginCompleter.completeLogin(this, loginResponse, true)
                                },
                                {
                                    // Every failure is tracked as an unsuccessful login before it
                                    // is sorted by type.
                                    EventTracker.instance.trackLoginFinish(tracker2, false)

                                    loadingDialog?.hide()

                                    if (it is ApiException) {
                                        when (it.code) {
                                            10006 -> {
                                                // For API code 10006 the message from the server is
                                                // shown, and the only button closes this screen.
                                                AlertDialog.Builder(this@BindPhoneSafeVerifyActivity).run {
                                                    setMessage(it.toast)
                                                    setPositiveButton(R.string.common_ok) { _, _ ->
                                                        finish()
                                                    }
                                                    show2()
                                                }
                                            }
                                            // For API code 10009 the user stays on the page and
                                            // sees an inline error, so they can retype the code.
                                            10009 -> {
                                                tv_error.run {
                                                    textResource = R.string.imeLoginError02
                                                    visibility = View.VISIBLE
                                                }
                                            }
                                            else -> {
                                                // All other API codes and all non-API errors go to
                                                // the shared error display.
                                                ErrorHandler.showError(
                                                        this@BindPhoneSafeVerifyActivity, it
                                                )
                                            }
                                        }
                                    } else {
                                        ErrorHandler.showError(this, it)
                                    }
                                }
                        )
                disposableBag?.add(disposable)
            }
        }


        // The dialog can't be cancelled, so the user has to either confirm the SMS step or give up
        // the login.
        AlertDialog.Builder(this).run {
            setMessage(getString(R.string.bind_phone_second_verify_msg, loginResponse?.userInfo?.mobile))
            setCancelable(false)
            setPositiveButton("好的") { _, _ ->
                val remainSecond = SmsCountdown.getInstance().remainingMillis
                // remainingMillis is shared with earlier requests; for example, 45000 ms left
                // gives a toast with 45 and closes this screen.
                if (remainSecond > 0L) {
                    // 如果没到发送时间
                    ToastUtils.showFormat(getString(R.string.msg_invalid_verify_retry, remainSecond / 1000))
                    finish()
                } else {
                    // 开始发验证码
                    tv_content.text = getString(R.string.bind_phone_second_verify_tip,
                            loginResponse?.userInfo?.mobile ?: "")

                    // The loader is shown before subscribing, and both result branches hide it.
                    startLoading()

                    disposableBag?.add(
                            SmsCountdown.getInstance()
                                    .requestCode(
                                            loginResponse?.realMobile ?: "",
                                            SmsCountdown.countdownSeconds
                                    )
                                    .subscribe(
                                            {
                                                loadingDialog?.hide()
                                                // Keeps the registerMode from the latest send, which
                                                // replaces any earlier value.
                                                registerMode = it.registerMode
                                            },
                                            {
                                                loadingDialog?.hide()
                                                ErrorHandler.handleError(it)
                                            })
                    )
                }
            }
            // Giving up only closes this screen; no countdown or account state is changed.
            setNegativeButton("放弃登录") { _, _ ->
                finish()
            }
            show2()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissed rather than hidden so the dialog's window does not outlive the activity.
        loadingDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()

        // Paired with onResume so that the singleton keeps no listener on a paused or destroyed
        // activity.
        SmsCountdown.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        SmsCountdown.getInstance().addListener(this)
    }

    override fun onTick2(seconds: Long) {
        // The value is divided by 1000 for display, so 30000 is shown as 30.
        if (seconds > 0) {
            tv_tag.text = SpannableBuilder().run {
                append(getString(R.string.bind_phone_second_verify_retry))
                append(getString(R.string.bind_phone_second_verify_reset_customer, seconds / 1000))
                setColor(ContextCompat.getColor(this@BindPhoneSafeVerifyActivity, R.color.app_selected_blue))
                append(getString(R.string.bind_phone_second_verify_reset_customer_unit))
                build()
            }
        } else {
            // When the countdown reaches zero, the hint is replaced by a "not received" text plus
            // the clickable resend span.
            tv_tag.text = SpannableBuilder().run {
                append(getString(R.string.bind_phone_second_verify_not_recive))
                append(phoneSpan)
                build()
            }
            // Without LinkMovementMethod the TextView would not pass taps to phoneSpan's onClick.
            tv_tag.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Creates the dialog on first use and shows the same instance afterwards.
     */
    private fun startLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show()
    }

}
