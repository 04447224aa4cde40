/*
 * Collects an SMS code, and sometimes an invite code, for a phone number, then either logs the
 * user in or checks the code for registration. Callers build the launch intent with createIntent,
 * which stores a parcelable Data; onCreate and initPreData both read it back into verifyData,
 * which decides the IME actions, invite-field visibility, input checks and the branch taken in
 * submitVerification. The shared SmsCountdown singleton calls onTick2 to draw the countdown or a
 * clickable resend link, but only between onResume and onPause, when this screen is registered as
 * its listener. A successful registration check opens the gender step, and any activity result
 * then closes this screen.
 */
package cn.com.cybetix.pick.app.account.regist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.api.LoginResponse
import cn.com.cybetix.pick.app.account.api.VerifyRegisterCodeResponse
import cn.com.cybetix.pick.app.account.api.sms.SMSResponse
import cn.com.cybetix.pick.app.account.entity.RegisterData
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import cn.com.cybetix.pick.widget.NextStepButton

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import app.net.ApiException
import app.net.ErrorHandler
import account.api.AccountManager
import account.api.sms.SmsCountdown
import app.login.complete.LoginCompleter
import app.route.RouteNavigator
import app.pick.model.EventTracker
import app.ui.loading.LoadingDialogManager
import app.util2.KeyboardUtils
import app.util2.ResourceUtils
import app.util2.SpannableBuilder

import io.reactivex.functions.Consumer

class SMSVerifyActivity : BaseActivity(), SmsCountdown.CountdownListener {
    companion object {
        /**
         * Intent extra key that createIntent writes the Data parcel under and that onCreate and
         * initPreData read it back from.
         */
        var extraData = "EXTRA_DATA"

        // Request code used when starting the gender step; its result closes this screen.
        var requestCode = 23

        /**
         * needSmsCode becomes Data.isLogin and needInviteCodeAfterCode becomes Data.isInvite, so a
         * true needSmsCode selects the login path in submitVerification.
         */
        fun createIntent(context: Context, countryCode: String?, phone: String?, needSmsCode: Boolean, needInviteCodeAfterCode: Boolean, regMode: String?): Intent {
            val intent = Intent(context, SMSVerifyActivity::class.java)
            intent.putExtra(extraData, Data(countryCode, phone, needSmsCode, needInviteCodeAfterCode, regMode))
            return intent
        }
    }

    /**
     * Launch arguments for the screen; isLogin takes priority over isInvite wherever both are
     * checked.
     */
    data class Data(
            val countryCode: String? = null,
            val phone: String? = null,
            /**
             * true: Login
             * false: Regist
             */
            val isLogin: Boolean,
            /**
             * Need Invite code after sms code.
             */
            val isInvite: Boolean,

            val regMode: String? = null) : ParcelizeEntity {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel): Data {
                    // Fields must be read in the same order writeToParcel writes them; each
                    // Boolean comes back from an Int, where any nonzero value means true.
                    return Data(source.readString(), source.readString(), source.readInt() != 0, source.readInt() != 0, source.readString())
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Booleans are written as 1 or 0 because they are stored as Ints, in the order
         * countryCode, phone, isLogin, isInvite, regMode that CREATOR reads.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.countryCode)
            dest.writeString(this.phone)
            dest.writeInt(if (this.isLogin) 1 else 0)
            dest.writeInt(if (this.isInvite) 1 else 0)
            dest.writeString(this.regMode)
        }
    }

    private var verifyData: Data? = null

    var countryCodeView: TextView? = null
    var smsCodeInput: EditText? = null
    var referenceView: TextView? = null
    var inviteCodeInput: EditText? = null
    var tagView: TextView? = null
    var okButton: Button? = null
    var errorView: TextView? = null
    var inviteErrorView: TextView? = null

    override val layoutId: Int? get() {
        return R.layout.activity_sms_verify
    }

    /**
     * Finishes for every request code and result code, including a cancelled gender step, so
     * returning from any started activity leaves this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verifyData = intent.getParcelableExtra<Data>(extraData)
        // Without the extra the screen closes at once; later code still treats verifyData as
        // nullable and falls back to the registration branches.
        if (verifyData == null) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the launch data so that callbacks arriving after destruction see null.
        verifyData = null
    }

    override fun onEnterAnimationComplete() {
        smsCodeInput?.requestFocus()
        KeyboardUtils.showKeyboard(smsCodeInput as View)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so onTick2 only updates the label while the screen is in the
        // foreground.
        SmsCountdown.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        SmsCountdown.getInstance().addListener(this)
    }

    override fun initPreData() {
        verifyData = intent.getParcelableExtra<Data>(extraData)
    }

    override fun initListener() {
        okButton?.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    submitVerification()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            }
        )
        smsCodeInput?.addTextChangedListener(inputWatcher)
        inviteCodeInput?.addTextChangedListener(inputWatcher)
        smsCodeInput?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                // The handler's return value tells the keyboard whether the action was consumed.
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean = handleCodeEditorAction(actionId)
            }
        )

        inviteCodeInput?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean = handleInviteEditorAction(actionId)
            }
        )
    }

    override fun initViews() {
        countryCodeView = findViewById(R.id.tv_content)
        smsCodeInput = findViewById(R.id.ed_content)
        referenceView = findViewById(R.id.tv_reference)
        inviteCodeInput = findViewById(R.id.ed_search)
        tagView = findViewById(R.id.tv_tag)
        okButton = findViewById<NextStepButton>(R.id.btn_ok)
        errorView = findViewById(R.id.tv_error)
        inviteErrorView = findViewById(R.id.tv_error_2)

        countryCodeView?.text = verifyData?.countryCode
        countryCodeView?.append(verifyData?.phone)
        // Login and plain registration submit straight from the keyboard with GO; the invite flow
        // uses NEXT so that handleCodeEditorAction moves focus to the invite field.
        if(verifyData?.isLogin == true) {
            smsCodeInput?.imeOptions = EditorInfo.IME_ACTION_GO
        }else if(verifyData?.isInvite == true) {
            smsCodeInput?.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else {
            smsCodeInput?.imeOptions = EditorInfo.IME_ACTION_GO
        }

        // Invite views are shown only for registration with an invite, e.g. isLogin=false and
        // isInvite=true gives visible, while isLogin=true hides them whatever isInvite is.
        this.setInviteViewsVisible(verifyData?.isLogin != true && verifyData?.isInvite == true)
    }

    override fun initAfterView() {
        if(verifyData?.isLogin == true) {
            // Reports the start of the flow that verifyData selects; the second argument is passed
            // as 0 in both cases.
            EventTracker.trackLoginStart(tracker2, 0)
        }else {
            EventTracker.trackRegisterStart(tracker2, 0)
        }
    }

    /**
     * Positive time left shows a countdown in whole seconds by integer division, e.g. 45300 ms
     * becomes 45; zero or less switches to the resend link.
     */
    override fun onTick2(millis: Long) {
        if (millis > 0) {
            val builder = SpannableBuilder()
            builder.append(getString(R.string.a_login_56))
            builder.append(getString(R.string.a_login_57, millis / 1000))
            // Applied after the seconds text is appended, so the count is drawn in the colour
            // resolved into blue.
            builder.setForegroundColor(blue)
            builder.append(getString(R.string.a_login_58))
            tagView?.text = builder.build()
        } else {
            val builder = SpannableBuilder()
            builder.append(getString(R.string.a_login_55))
            builder.setSpan(resendSpan)
            tagView?.text = builder.build()
            // LinkMovementMethod is needed for a ClickableSpan in a TextView to receive taps;
            // without it resendSpan would never fire.
            tagView?.movementMethod = LinkMovementMethod.getInstance()
        }

    }

    /**
     * Returns true for GO and NEXT to consume the action; any other action falls through to the
     * default keyboard handling.
     */
    fun handleCodeEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitVerification()
            return true
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            inviteCodeInput?.requestFocus()
            inviteCodeInput?.let { KeyboardUtils.showKeyboard(it) }
            return true
        }
        return false
    }

    fun handleInviteEditorAction(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitVerification()
            return true
        }
        return false
    }

    /**
     * Clears both error labels first, so that only the error from this attempt is shown.
     */
    fun submitVerification() {
        errorView?.visibility = View.INVISIBLE
        inviteErrorView?.visibility = View.INVISIBLE

        val smsCode = smsCodeInput?.text.toString()
        if (TextUtils.isEmpty(smsCode)) {
            errorView?.setText(R.string.a_login_60)
            errorView?.visibility = View.VISIBLE
            return
        }
        var inviteCode: String? = null
        if(verifyData?.isLogin == true) {
            LoadingDialogManager.showCancelableLoading(activity)
            // The account is identified by the country code (or an empty string when it is null)
            // followed directly by the phone, e.g. "86" + "5551234" gives "865551234".
            disposableBag?.add(
                    AccountManager.loginWithSmsCode((verifyData?.countryCode ?: "") + verifyData?.phone, smsCode)
                            .subscribe(object : Consumer<LoginResponse> {
                                    override fun accept(loginResponse: LoginResponse) {
                                        LoadingDialogManager.dismissIfHasView(activity)
                                        // Resets the shared countdown only after a successful
                                        // login.
                                        SmsCountdown.getInstance().reset()
                                        LoginCompleter.completeLogin(this@SMSVerifyActivity, loginResponse, true)
                                    }
                                }
                                , object : Consumer<Throwable> {
                                    override fun accept(throwable: Throwable) {
                                        LoadingDialogManager.dismissIfHasView(activity)
                                        // Only a failed login is tracked here; the success path
                                        // hands off to LoginCompleter.
                                        EventTracker.trackLoginFinish(tracker2, false)
                                        if (throwable is ApiException) {
                                            // ApiException code 10009 is shown inline under the
                                            // SMS field with a_login_59; every other failure goes
                                            // to ErrorHandler.
                                            if (throwable.code == 10009) {
                                                errorView?.setText(R.string.a_login_59)
                                                errorView?.visibility = View.VISIBLE
                                            } else {
                                                ErrorHandler.handleError(throwable)
                                            }
                                        } else {
                                            ErrorHandler.handleError(throwable)
                                        }
                                    }
                                }
                            )
            )
            // Login ends here; the invite check and registration request below run only for
            // registration.
            return
        }else if (verifyData?.isInvite == true) {
            // In the invite flow an empty invite code stops submission and shows its own error
            // before any request is sent.
            inviteCode = inviteCodeInput?.text.toString()
            if (TextUtils.isEmpty(inviteCode)) {
                inviteErrorView?.setText(R.string.a_login_61)
                inviteErrorView?.visibility = View.VISIBLE
                return
            }
        }
        LoadingDialogManager.showCancelableLoading(activity)
        // Fixed copy of the invite code for the success callback; it stays null when no invite is
        // required.
        val tmpInviteCode = inviteCode
        disposableBag?.add(AccountManager
                .verifyRegisterCode((verifyData?.countryCode ?: "") + verifyData?.phone, smsCode, inviteCode)
                .subscribe(object : Consumer<VerifyRegisterCodeResponse> {
                        override fun accept(verifyRegisterCodeResponse: VerifyRegisterCodeResponse) {
                            LoadingDialogManager.dismissIfHasView(activity)
                            // Carries the phone, the codes, the access token from the response and
                            // regMode to the gender step.
                            val registerData = RegisterData()
                            registerData.countryCode = verifyData?.countryCode
                            registerData.phone = verifyData?.phone
                            registerData.smsCode = smsCode
                            registerData.invitationCode = tmpInviteCode
                            registerData.token = verifyRegisterCodeResponse.token?.accessToken
                            registerData.regMode = verifyData?.regMode
                            // Started with requestCode, so the result from the gender step reaches
                            // onActivityResult and closes this screen.
                            RouteNavigator.startIntent(activity, RegisterGenderActivity.createIntent(this@SMSVerifyActivity, registerData), requestCode)
                        }
                    }
                    , object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            LoadingDialogManager.dismissIfHasView(activity)
                            if (throwable is ApiException) {
                                // Code 10009 points back to the SMS field; any other ApiException
                                // focuses the invite field and shows the server's toast, or
                                // a_login_62 when the toast is empty.
                                if (throwable.code == 10009) {
                                    smsCodeInput?.requestFocus()
                                    errorView?.setText(R.string.a_login_59)
                                    errorView?.visibility = View.VISIBLE
                                } else {
                                    inviteCodeInput?.requestFocus()
                                    if (TextUtils.isEmpty(throwable.toast)) {
                                        inviteErrorView?.setText(R.string.a_login_62)
                                        inviteErrorView?.visibility = View.VISIBLE
                                    } else {
                                        inviteErrorView?.text = throwable.toast
                                        inviteErrorView?.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                ErrorHandler.handleError(throwable)
                            }
                        }
                    }
                )
        )
    }

    /**
     * Shared by both inputs, so editing either one re-checks the whole form and updates the OK
     * button.
     */
    val inputWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {
            okButton?.isEnabled = isInputValid()
        }
    }

    private fun isInputValid(): Boolean {
        val smsCode = smsCodeInput?.text.toString()
        // Codes shorter than four characters keep OK disabled, e.g. "123" gives false and "1234"
        // passes this check.
        if (TextUtils.isEmpty(smsCode) || smsCode.length < 4) {
            return false
        }
        // Login needs only the SMS code; the invite field is ignored even when it contains text.
        if(verifyData?.isLogin == true) {
            return true
        }else if (verifyData?.isInvite == true) {
            val inviteCode = inviteCodeInput?.text.toString()
            if (TextUtils.isEmpty(inviteCode)) {
                return false
            }
        }
        return true
    }

    /**
     * Resolved once when the activity object is constructed and shared by the countdown text and
     * the resend link.
     */
    val blue = ResourceUtils.getColor(R.color.colorBlue)

    private val resendSpan = object : ClickableSpan() {
        @SensorsDataInstrumented
        override fun onClick(widget: View) {
            // Requests a new code for the same combined number, passing 10 for login and 0
            // otherwise.
            disposableBag?.add(SmsCountdown.getInstance().requestCode((verifyData?.countryCode ?: "") + verifyData?.phone, if (verifyData?.isLogin == true) {
                10
            } else {
                0
            })
                    .subscribe(object : Consumer<SMSResponse> {
                        override fun accept(smsResponse: SMSResponse) {
                            // Invite-field visibility follows the server's isInvitation flag from
                            // the resend response.
                            setInviteViewsVisible(smsResponse.isInvitation)
                        }
                    }, Consumer<Throwable> { ErrorHandler.handleError(it) })
            )
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Overrides the default link styling without calling super, so the resend text is
            // coloured blue and is not underlined.
            ds.color = blue
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the invite views' layout space, so the rest of the form
     * does not shift when they are toggled.
     */
    private fun setInviteViewsVisible(visible: Boolean) {
        if (visible) {
            referenceView?.visibility = View.VISIBLE
            inviteCodeInput?.visibility = View.VISIBLE
        } else {
            referenceView?.visibility = View.INVISIBLE
            inviteCodeInput?.visibility = View.INVISIBLE
        }
    }
}
