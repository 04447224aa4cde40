/*
 * Runs the SMS-code step of phone binding. The intent delivers a country code, phone number, SMS
 * response and login response; the screen shows the number and checks the code the user enters
 * through AccountManager. The sms.smsCodeType value picks the path. Zero verifies a registration
 * code and moves on to RegisterGenderActivity. Any other value logs in with the code plus the
 * third-party fields and hands off to LoginCompleter. While the activity is resumed, the shared
 * SmsCountdown singleton drives the resend label through onTick2, and that label's link requests a
 * new code.
 */
package cn.com.cybetix.pick.app.account.bind

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat

import cn.com.cybetix.pick.R
import account.api.AccountManager
import cn.com.cybetix.pick.app.account.api.LoginResponse
import cn.com.cybetix.pick.app.account.api.sms.SMSResponse
import account.api.sms.SmsCountdown
import cn.com.cybetix.pick.app.account.entity.RegisterData
import app.login.complete.LoginCompleter
import cn.com.cybetix.pick.app.account.regist.RegisterGenderActivity
import app.route.RouteNavigator
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import app.net.ApiException
import app.net.ErrorHandler
import app.pick.model.EventTracker
import cn.com.cybetix.pick.ui.SimpleTextWatcher
import app.ui.loading.LoadingDialogManager
import app.util2.CommonUtils
import app.util2.KeyboardUtils
import app.util2.SpannableBuilder
import cn.com.cybetix.pick.widget.dialog.AlertDialog

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_bind_phone_verify.*

import org.jetbrains.anko.textResource

class BindPhoneVerifyActivity : BaseActivity(), SmsCountdown.CountdownListener {

    /**
     * Everything this screen needs, carried as one Parcelable extra. The response field supplies
     * the openId, thirdPartType and tokens that both verify paths send or forward.
     */
    @Parcelize
    class Data(
        val countryCode: String,
        val phone: String,
        val sms: SMSResponse,
        val response: LoginResponse) : ParcelizeEntity

    companion object Launcher {
        fun createIntent(
            context: Context,
            countryCode: String,
            phone: String,
            sms: SMSResponse,
            response: LoginResponse
        ) =
            Intent(context, BindPhoneVerifyActivity::class.java).apply {
                // The key must match the one read in initViews. A mismatch leaves data null, and
                // then most actions do nothing, since they run inside data?.run.
                putExtra("extra_data", Data(countryCode, phone, sms, response))
            }
    }

    /**
     * Null until initViews reads the extra, and it stays null if the extra is missing.
     */
    private var data: Data? = null
    /**
     * Clickable tail of the resend label, which onTick2 attaches once the countdown reaches zero.
     */
    private val resendSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            data?.run {
                // Country code and number are joined with no separator. The success callback does
                // nothing, so only errors reach the user, through ErrorHandler.
                this@BindPhoneVerifyActivity.disposableBag?.add(
                    SmsCountdown.INSTANCE.requestCode("$countryCode$phone", 11)
                        .subscribe({ }, {
                            ErrorHandler.showError(this@BindPhoneVerifyActivity, it)
                        })
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Overriding without calling super skips ClickableSpan's default link color and
            // underline. The link is drawn in google_blue with no underline.
            ds.color = ContextCompat.getColor(this@BindPhoneVerifyActivity, R.color.google_blue)
        }
    }

    private fun isCodeValid() =
        ed_content.text.toString().let {
            // Needs at least four characters: "123" keeps OK disabled and "1234" enables it.
            !TextUtils.isEmpty(it) && it.length >= 4
        }

    fun showLoading() {
        // Cancelable loading dialog. Both callbacks of each verify request close it with
        // dismissIfHasView.
        LoadingDialogManager.showCancelableLoading(activity)
    }

    override val layoutId: Int = R.layout.activity_bind_phone_verify

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onEnterAnimationComplete() {
        // Gives the code field focus and opens the soft keyboard once the enter transition has
        // finished.
        ed_content.requestFocus()
        KeyboardUtils.showKeyboard(ed_content)
    }

    override fun onPause() {
        super.onPause()
        // Paired with addListener in onResume, so onTick2 reaches this screen only between resume
        // and pause.
        SmsCountdown.INSTANCE.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        SmsCountdown.INSTANCE.addListener(this)
    }

    override fun initListener() {
        ed_content.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Re-evaluated after every edit, so the enabled state of OK follows isCodeValid as
                // the user types.
                btn_ok.isEnabled = isCodeValid()
            }
        })
        // The keyboard's Go action reuses the OK click path instead of submitting separately.
        ed_content.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    btn_ok.performClick()
                    true
                }
                else -> false
            }
        }

        btn_ok.setOnClickListener {
            val code = ed_content.text.toString()
            // Only emptiness is checked here. The four-character minimum is enforced by keeping
            // btn_ok disabled.
            if (code.isEmpty()) {
                tv_error.run {
                    textResource = R.string.text_sms_code_blank
                    visibility = View.VISIBLE
                }
            } else {
                // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
                // shift when the message comes and goes.
                tv_error.visibility = View.INVISIBLE
                verifyCode(code)
            }
        }
    }

    override fun initViews() {
        data = intent.getParcelableExtra("extra_data")
        data?.run {
            // Shows the country code and number concatenated, the same string the requests send.
            tv_content.text = "$countryCode$phone"
        }
    }

    override fun initAfterView() {
        super.initAfterView()
        // A smsCodeType of 0 is tracked as a registration start and anything else as a login
        // start. A null thirdPartType is reported as 0.
        data?.sms?.let { sms ->
            when {
                sms.smsCodeType == 0 -> {
                    EventTracker.instance.trackRegisterStart(
                        tracker2,
                        data?.response?.thirdPartType ?: 0
                    )
                }
                else -> {
                    EventTracker.instance.trackLoginStart(
                        tracker2,
                        data?.response?.thirdPartType ?: 0
                    )
                }
            }
        }
    }

    private fun isThirdPartFlow(data: Data): Boolean {
        // A nonzero smsCodeType means the login path, matching the else branches of initAfterView
        // and verifyCode.
        return data.sms.smsCodeType != 0
    }

    private fun verifyCode(code: String) {
        data?.run {
            // Opened before the branch is chosen, so each outcome of either request has to dismiss
            // it.
            showLoading()
            when {
                sms.smsCodeType == 0 -> {
                    this@BindPhoneVerifyActivity.disposableBag?.add(
                        AccountManager.verifyRegisterCode("$countryCode$phone", code, null)
                            .subscribe({
                                LoadingDialogManager.dismissIfHasView(activity)
                                // Carries forward the entered code and the access token from the
                                // verify result. It also carries the third-party fields from the
                                // original LoginResponse and the current network name.
                                val registerData = RegisterData(
                                    countryCode = countryCode,
                                    phone = phone,
                                    smsCode = code,
                                    token = it?.token?.accessToken,
                                    regMode = this@run.response.regMode,
                                    openId = this@run.response.openId,
                                    thirdPartBindToken = this@run.response.thirdPartBindToken,
                                    thirdPartToken = this@run.response.token?.accessToken,
                                    thirdPartType = this@run.response.thirdPartType,
                                    wifiSsid = CommonUtils.instance.getNetworkName()
                                )
                                // Starts the gender step through RouteNavigator with request code
                                // 33.
                                RouteNavigator.startIntent(
                                    activity,
                                    RegisterGenderActivity.createIntent(
                                        this@BindPhoneVerifyActivity,
                                        registerData
                                    ),
                                    requestCode = 33
                                )
                            }, {
                                LoadingDialogManager.dismissIfHasView(activity)
                                when (it) {
                                    is ApiException -> {
                                        when(it.code){
                                            // Error 10009 is shown inline under the code field
                                            // instead of through the general error handler.
                                            10009 -> {
                                                tv_error.run {
                                                    textResource = R.string.text_error_code_invalid
                                                    visibility = View.VISIBLE
                                                }
                                            }
                                            else -> {
                                                ErrorHandler.showError(this@BindPhoneVerifyActivity, it)
                                            }
                                        }
                                    }
                                    else -> {
                                        ErrorHandler.showError(this@BindPhoneVerifyActivity, it)
                                    }
                                }
                            })
                    )
                }
                else -> {
                    this@BindPhoneVerifyActivity.disposableBag?.add(
                        AccountManager.loginWithSmsCode(
                            "$countryCode$phone",
                            code,
                            response.openId,
                            response.thirdPartType,
                            response.token?.accessToken
                        )
                            .subscribe({
                                LoadingDialogManager.dismissIfHasView(activity)
                                // Only a successful login resets the shared countdown; failures
                                // leave its state as it was.
                                SmsCountdown.INSTANCE.reset()
                                // Passes the LoginResponse from the intent Data rather than the
                                // value emitted by loginWithSmsCode. isLogin is true here, because
                                // this branch runs only for a nonzero smsCodeType.
                                LoginCompleter.completeLogin(
                                    this@BindPhoneVerifyActivity,
                                    response,
                                    isLogin = isThirdPartFlow(this@run)
                                )
                            }, {
                                LoadingDialogManager.dismissIfHasView(activity)
                                // Records the failed finish event before the error is shown.
                                if (isThirdPartFlow(this@run)) {
                                    EventTracker.instance.trackLoginFinish(tracker2, false)
                                } else {
                                    EventTracker.instance.trackRegisterFinish(tracker2, false)
                                }
                                when (it) {
                                    is ApiException -> {
                                        when(it.code){
                                            10009 -> {
                                                tv_error.run {
                                                    textResource = R.string.text_error_code_invalid
                                                    visibility = View.VISIBLE
                                                }
                                            }
                                            // Error 10006 shows the exception's toast text in a
                                            // dialog whose OK button finishes this activity.
                                            10006 -> {
                                                val message = it.toast
                                                AlertDialog.Builder(this@BindPhoneVerifyActivity).apply {
                                                    setMessage(message)
                                                    setPositiveButton(
                                                        R.string.label_ios_ok,
                                                        DialogInterface.OnClickListener { _, _ ->
                                                            finish()
                                                        })
                                                    show2()
                                                }
                                            }
                                            else -> {
                                                ErrorHandler.showError(this@BindPhoneVerifyActivity, it)
                                            }
                                        }
                                    }
                                    else -> {
                                        ErrorHandler.showError(this@BindPhoneVerifyActivity, it)
                                    }
                                }
                            })
                    )
                }
            }
        }
    }

    /**
     * Called by SmsCountdown with the remaining time. Integer division gives whole seconds, so
     * 59999 ms shows 59.
     */
    override fun onTick2(milliSecondsUntilFinished: Long) {
        if (milliSecondsUntilFinished > 0) {
            tv_tag.text = SpannableBuilder().apply {
                append(getString(R.string.text_bind_phone_resend))
                append(
                    getString(
                        R.string.text_bind_phone_resend_tip,
                        milliSecondsUntilFinished / 1000
                    )
                )
                setColor(ContextCompat.getColor(this@BindPhoneVerifyActivity, R.color.google_blue))
                append(getString(R.string.text_second))
            }.build()

        } else {
            tv_tag.text = SpannableBuilder().apply {
                append(getString(R.string.text_bind_phone_resend_text))
                append(resendSpan)
            }.build()
            // The ClickableSpan only receives taps once LinkMovementMethod is set, and that
            // happens only after the countdown has ended.
            tv_tag.movementMethod = LinkMovementMethod.getInstance()
        }
    }

}
