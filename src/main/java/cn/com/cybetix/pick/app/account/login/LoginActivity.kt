/*
 * Drives the sign-in screen: the user picks a country, types a phone number, requests an SMS code,
 * or signs in through WeChat or QQ. The country text and phone number decide whether the submit
 * button is enabled. Submitting sends a code request whose countdown depends on loginMode, then
 * opens SMSVerifyActivity. Some API error codes bring up a dialog that retries the request with
 * the other mode. Third-party results arrive as a ThirdPartyLoginData extra, read by handleIntent
 * both at creation and on onNewIntent, and each result leads to phone binding, safe verification
 * or a finished login.
 */
package cn.com.cybetix.pick.app.account.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import account.api.AccountManager as AppSession
import account.api.CountryRepository
import account.api.sms.SmsCountdown
import account.entity.store.ThirdPartyLoginData
import app.login.complete.LoginCompleter
import app.route.RouteNavigator
import app.net.ErrorHandler as ApiErrorHandler
import app.net.ApiException
import app.ui.loading.LoadingDialogManager
import app.util2.KeyboardUtils
import app.util2.SpannableBuilder
import app.util2.ToastUtils

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.bind.BindPhoneActivity
import cn.com.cybetix.pick.app.account.bind.BindPhoneSafeVerifyActivity
import cn.com.cybetix.pick.app.account.bind.PhoneCountryActivity
import cn.com.cybetix.pick.app.account.regist.SMSVerifyActivity
import cn.com.cybetix.pick.app.web.BaseWebActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.NextStepButton
import cn.com.cybetix.pick.widget.dialog.AlertDialog

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import com.tencent.tauth.Tencent

import io.reactivex.functions.Consumer

import java.io.IOException

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity:BaseActivity() {
    companion object {
        /**
         * Clears the existing task so the login screen becomes the only activity, and always
         * returns true.
         */
        fun start(context:Context):Boolean{
            val intent = Intent(context,LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            return true
        }

        /**
         * Unlike start, this sets no task flags. The extra is attached only when data2 is
         * non-null, so handleIntent does nothing for a null argument.
         */
        fun startWithParams(context:Context,data2:ThirdPartyLoginData?){
            val intent = Intent(context,LoginActivity::class.java)
            if (data2!=null){
                intent.putExtra(BaseActivity.extraData2Key,data2)
            }
            context.startActivity(intent)
        }
    }

    override val layoutId: Int? get() {
        return R.layout.activity_login
    }


    // 微信登录API
    var wxApi:IWXAPI?=null
    //qq登录API
    var qqApi:Tencent?=null

    var submitButton:Button?= null
    var wechatButton:ImageButton?= null
    var contentText:TextView?= null
    var phoneEdit:EditText?= null
    var addressText:TextView? =null

    // Starts false. Checking btn_login sets it to true and checking btn_register sets it back to
    // false. It is passed to sendVerifyCode as sendRegister.
    var loginMode:Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK){
            // Request code 11 is the one tv_address uses to open PhoneCountryActivity. A new
            // country re-checks the typed number, because validity depends on both values.
            if (requestCode == 11){
                val country = PhoneCountryActivity.parseResult(data)
                addressText?.text = country
                submitButton?.isEnabled = CountryRepository.isValidNumber(phoneEdit?.text.toString(),country)
            }
        }
    }

    // Lets a third-party login result delivered to an activity that is already running go through
    // the same handling as one delivered at creation.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun initListener() {

        submitButton?.setOnClickListener{
            submitPhone()
        }

        wechatButton?.setOnClickListener{
            loginWithWechat()
        }

        btn_qq?.setOnClickListener {
            loginWithQq()
        }

        // Both toggles set white text whether checked or not, so only the typeface shows which
        // mode is active.
        btn_register?.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked){
                compoundButton.typeface = Typeface.DEFAULT_BOLD
                compoundButton.setTextColor(Color.WHITE)
                loginMode = false
            }else{
                compoundButton.typeface = Typeface.DEFAULT
                compoundButton.setTextColor(Color.WHITE)
            }
        }

        btn_login?.setOnCheckedChangeListener{ compoundButton, isChecked ->
            if (isChecked){
                compoundButton.typeface = Typeface.DEFAULT_BOLD
                compoundButton.setTextColor(Color.WHITE)
                loginMode = true
            }else{
                compoundButton.typeface = Typeface.DEFAULT
                compoundButton.setTextColor(Color.WHITE)
            }
        }

        // tv_address is the same view as addressText, because both come from R.id.tv_address.
        tv_address?.setOnClickListener {
            startActivityForResult(PhoneCountryActivity.createIntent(this@LoginActivity),11)
        }

        phoneEdit?.addTextChangedListener(object :TextWatcher{
            // Hides the keyboard as soon as the number becomes valid for the current country, so
            // the enabled button is not covered.
            override fun afterTextChanged(p0: Editable?) {
                val tel = p0?.toString()?:""
                submitButton?.isEnabled = CountryRepository.isValidNumber(tel,addressText?.text?.toString())
                if (submitButton?.isEnabled == true) {
                    KeyboardUtils.hideKeyboard(this@LoginActivity)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // The GO action is consumed even when the number is invalid, so the keyboard takes no
        // further action. Any other action returns false and gets the default handling.
        phoneEdit?.setOnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_GO){
                val phone = phoneEdit?.text?.toString()
                val country = addressText?.text?.toString()
                val valid = CountryRepository.isValidNumber(phone,country)
                if (valid) {
                    submitPhone()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    override fun initViews() {

        addressText = findViewById<TextView>(R.id.tv_address)
        phoneEdit = findViewById<EditText>(R.id.ed_content)
        contentText = findViewById<TextView>(R.id.tv_content)
        wechatButton = findViewById<ImageButton>(R.id.btn_wechat)

        val switchButton = findViewById<Button>(R.id.bt_switch)
        submitButton = findViewById<NextStepButton>(R.id.btn_ok)

        // Seeds the country field from the session. Until the user picks a country, validation
        // uses this value.
        addressText?.text = AppSession.getCountryCode()

        // Each span opens a bundled asset page in BaseWebActivity and underlines its text so it
        // reads as a link.
        val agreement = object :ClickableSpan(){
            override fun onClick(p0: View) {
                BaseWebActivity.launch(activity,"file:///android_asset/html/agreement.html",getString(R.string.account_2))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }

        }
        val privacy = object :ClickableSpan(){
            override fun onClick(p0: View) {
                BaseWebActivity.launch(activity,"file:///android_asset/html/privacy.html",getString(R.string.privacy))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }

        contentText?.text = SpannableBuilder().apply {
            append(getText(R.string.account))
            append(getText(R.string.account_2))
            append(agreement)
            append(getText(R.string.bracket_2))
            append(getText(R.string.privacy))
            append(privacy)
        }.build()

        // ClickableSpan.onClick only fires when the TextView has LinkMovementMethod set.
        contentText?.movementMethod = LinkMovementMethod.getInstance()


        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false)
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID",this)

        // The login buttons are shown only if the matching app is installed. The click handlers
        // check again, because the app may be removed after the screen is created.
        if (wxApi?.isWXAppInstalled == true) {
            wechatButton?.visibility = View.VISIBLE
        }else {
            wechatButton?.visibility = View.GONE
        }

        if (qqApi?.isQQInstalled(this) == true) {
            btn_qq?.visibility = View.VISIBLE
        }else {
            btn_qq?.visibility = View.GONE
        }

        // Runs after the SDK objects and views are set up, so a result passed with the launch
        // intent is processed straight away.
        handleIntent(intent)



        tv_tag?.setOnClickListener {
            BaseWebActivity.launch(this@LoginActivity, "https://h5.help-site.example/app/pick/help",null)
        }

    }


    /**
     * 发验证码
     */
    private fun submitPhone(){
        SmsCountdown.INSTANCE.remainingMillis
        val address = addressText?.text?.toString()
        val text = phoneEdit?.text?.toString()
        // Needs at least three characters before the prefix can be read. Shorter or empty input
        // sends nothing.
        if (!TextUtils.isEmpty(text) && (text?.length ?: 0) >= 3){
            val code = text?.substring(0,3)
            // When the number starts with "997", the country code is sent as an empty string. For
            // example, "9971234" is sent as "" and "9971234", while any other number keeps the
            // displayed country text.
            val addressCode:String? = if ("997"==code) "" else address
            sendVerifyCode(addressCode,text,loginMode)
        }
    }

    /**
     * 发送请求，获取验证码
     * 当注册的时候获取验证码
     * 当登录的时候获取验证码
     */
    private fun sendVerifyCode(countryCode:String?, phone:String?, sendRegister:Boolean) {
        LoadingDialogManager.showCancelableLoading(activity)
        val generate = SmsCountdown
        // With sendRegister true the request gets SmsCountdown.countdownSeconds as its delay.
        // Otherwise it gets SmsCountdown.NONE.
        val delay  = if (sendRegister) generate.countdownSeconds  else generate.NONE
        // The country text and phone are joined with no separator to form the single number passed
        // to requestCode.
        val disposable = SmsCountdown.INSTANCE.requestCode(countryCode +phone, delay)
            .subscribe(Consumer {
                LoadingDialogManager.dismissIfHasView(activity)
                // Passes isInvitation and registerMode from the response to the verify screen,
                // which is started with request code 12.
                val intent = SMSVerifyActivity.createIntent(activity,countryCode,phone,sendRegister,it.isInvitation,it.registerMode)
                RouteNavigator.startIntent(activity, intent, 12)
            }, ErrorHandler<Any>(this,countryCode,phone))
        // Adding the subscription to disposableBag ties it to the activity, so its callbacks can
        // be released with the screen.
        disposableBag?.add(disposable)
    }

    /**
     * 发送验证码失败时的处理
     */
    private inner class ErrorHandler<T>(private val activity:LoginActivity, private val countryCode:String? ,private val phone:String?) : Consumer<Throwable> {

        /**
         * Every failure dismisses the loading dialog first. An ApiException with a code other than
         * 10403, 10404 or 10016 gets no further feedback.
         */
        override fun accept(throwable: Throwable) {
            LoadingDialogManager.dismissIfHasView(activity.activity)
            if (throwable is ApiException) {
                val exception = throwable as ApiException
                // Code 10403 shows error_21 with a single OK button, which resends with
                // sendRegister set to true.
                if (exception.code == 10403) {
                    val alertDialogBuilder = AlertDialog.Builder(activity.activity)
                    alertDialogBuilder.setMessage(R.string.error_21)
                    alertDialogBuilder.setPositiveButton(R.string.ok, OkClickListener(this))
                    alertDialogBuilder.show2()
                } else if (exception.code == 10404 || exception.code == 10016) {
                    val alertDialogBuilder = AlertDialog.Builder(activity.activity)
                    alertDialogBuilder.setMessage(R.string.error_22)
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null as DialogInterface.OnClickListener?)
                    alertDialogBuilder.setPositiveButton(R.string.account_21, CancelClickListener(this))
                    alertDialogBuilder.show2()
                }

            } else if (throwable is IOException) {
                ToastUtils.showTextResource(R.string.network_error)
            } else {
                // Any other throwable shows its message text, which may be null.
                ToastUtils.showFormat(throwable.message)
            }


        }

        /**
         * Reaches the activity and the original number through the error handler it was given, so
         * a retry reuses the same country code and phone.
         */
        private inner class OkClickListener(private val errorHandler: ErrorHandler<*>) : DialogInterface.OnClickListener {

            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                errorHandler.activity.sendVerifyCode(errorHandler.countryCode, errorHandler.phone, true)
            }
        }

        /**
         * Although its name says cancel, this listener is attached to the positive button and
         * triggers a resend.
         */
        private inner class CancelClickListener(private val errorHandler: ErrorHandler<*>) : DialogInterface.OnClickListener {

            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                errorHandler.activity.sendVerifyCode(errorHandler.countryCode, errorHandler.phone, false)
            }
        }


    }

    private fun loginWithWechat(){
        if (wxApi?.isWXAppInstalled==true){
            val req = SendAuth.Req()
            // Asks WeChat for user-info scope. The package name goes in as the state value that
            // travels with the request.
            req.scope = "snsapi_userinfo"
            req.state = packageName
            wxApi?.sendReq(req)
        }else{
            ToastUtils.showFormat("没有安装微信")
        }
    }

    private fun loginWithQq() {
        if (qqApi?.isQQInstalled(this) == true) {//判断是否安装了qq
            // QQ authorisation goes through QQLoginEntryActivity with argument 1 instead of
            // calling the Tencent SDK here.
            val intent = QQLoginEntryActivity.createIntent(this, 1)
            startActivity(intent)
        }else{
            ToastUtils.showFormat("没有安装QQ")
        }

    }

    private fun handleIntent(intent: Intent?){
        intent?.let {
            val loginData = it.getParcelableExtra<ThirdPartyLoginData>(BaseActivity.extraData2Key)
            // Proceeds only if the extra holds a non-empty code or a non-null access token. A
            // missing extra fails both checks and does nothing.
            if (!loginData?.code.isNullOrEmpty() || loginData?.accessToken != null){
                LoadingDialogManager.showCancelableLoading(activity)
                // Type 1 sends the code to loginByAccount. Any other type, including a missing
                // one, sends the access token to loginWithQq.
                val thirdPartyLoginRequest = if (loginData?.type==1) {
                    //微信登录
                    AppSession.loginByAccount(loginData?.code)
                }else{
                    //QQ 登录
                    AppSession.loginWithQq(loginData?.accessToken)
                }
                val disposable= thirdPartyLoginRequest.subscribe(Consumer {
                    val userData = it.token
                    LoadingDialogManager.dismissIfHasView(activity)
                    // The response token's type picks the next step: 1 opens BindPhoneActivity, 21
                    // opens BindPhoneSafeVerifyActivity, and anything else, including null,
                    // completes the login.
                    if (userData?.type == 1){
                        val phoneIntent = BindPhoneActivity.createIntent(this@LoginActivity,it)
                        RouteNavigator.startIntent(activity,phoneIntent)
                    }else if(userData?.type==21){
                        startActivity(BindPhoneSafeVerifyActivity.newIntent(this@LoginActivity, it))
                    }else{//登录成功
                        LoginCompleter.completeLogin(this@LoginActivity, it, true)
                    }
                },Consumer {
                    // On failure the loading dialog is dismissed before the shared API error
                    // handler shows the error.
                    LoadingDialogManager.dismissIfHasView(activity)
                    ApiErrorHandler.handleError(it)
                })
                disposableBag?.add(disposable)
            }
        }
    }
}
