/*
 * Drives a phone-number and code login screen. The login button either clears an existing session
 * or validates input and calls AuthRepository.login. On success it signs into the NIM session with
 * the returned user id and token before opening MainActivity. A separate button requests a code
 * for the entered number. Both network calls are Rx subscriptions added to disposableBag, and the
 * cancelable loading dialog stays up across the two chained logins until the second finishes or
 * either fails. initViews must run before any click, since the handlers read the view fields it
 * sets.
 */
package cn.com.cybetix.pick.app.account.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import cn.com.cybetix.pick.R
import account.api.AccountManager as AppSession
import account.api.AuthRepository
import cn.com.cybetix.pick.app.account.api.LoginResponse
import app.im.notify.NimSessionManager
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.setting.SettingActivity
import cn.com.cybetix.pick.base.BaseActivity
import app.net.ErrorHandler
import app.ui.loading.LoadingDialogManager
import app.util2.ActivityLogger
import app.util2.ToastUtils
import com.google.android.material.textfield.TextInputLayout

class LoginTempActivity : BaseActivity() {

    /**
     * View references stay null until initViews binds them, hence the safe calls throughout.
     */
    private var userNameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var loginButton: Button? = null
    private var passwordLayout: TextInputLayout? = null
    private var requestCodeButton: Button? = null
    private var phoneLayout: TextInputLayout? = null

    override val layoutId: Int? get() {
        return R.layout.activity_login_temp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun initViews() {
        userNameInput = findViewById<EditText>(R.id.et_user_name)
        passwordInput = findViewById<EditText>(R.id.et_user_pwd)
        loginButton = findViewById<Button>(R.id.bt_login)
        passwordLayout = findViewById<TextInputLayout>(R.id.tvl_pwd_layout)
        requestCodeButton = findViewById<Button>(R.id.tv_request_code)
        phoneLayout = findViewById<TextInputLayout>(R.id.tvl_phone_layout)

        // A tap while logged in clears the session instead of logging in. The button label is then
        // reset to the login text.
        loginButton?.setOnClickListener {
            if (AppSession.isLoggedIn) {
                AppSession.clearSession()
                loginButton?.text = "登录"
                return@setOnClickListener
            }

            login()
        }


        // The label reflects session state when the views are bound, and the click handler above
        // resets it when the session is cleared.
        if (AppSession.isLoggedIn) {
            loginButton?.text = "退出登录"
        } else {
            loginButton?.text = "登录"
        }

        // An invalid number keeps the error shown on phoneLayout and sends no request, while a
        // valid one clears any earlier error first.
        requestCodeButton?.setOnClickListener {
            if (validatePhone()) {
                return@setOnClickListener
            }
            phoneLayout?.error = null
            requestCode()
        }


        val settingButton = findViewById<Button>(R.id.bt_setting)
        settingButton?.setOnClickListener {
            SettingActivity.launch(this)
        }
    }

    private fun login() {
        LoadingDialogManager.showCancelableLoading(this)
        // Each validator returns true on failure, so a 10-character number or a blank code stops
        // here and the dialog just shown is dismissed.
        if (validatePhone()) {
            LoadingDialogManager.dismissIfHasView(this)
            return
        }
        if (validateCode()) {
            LoadingDialogManager.dismissIfHasView(this)
            return
        }
        LoadingDialogManager.showCancelableLoading(this)

        val userNameInputText: String? = userNameInput?.text?.toString()
        val passwordInput = passwordInput?.text.toString()
        // On success the dialog is not dismissed here; onLoginSuccess dismisses it after the IM
        // login finishes.
        disposableBag?.add(AuthRepository.login(userNameInputText, passwordInput)
            .subscribe({ response ->
                ToastUtils.showMessage("登录成功")
                onLoginSuccess(response)
            }, { throwable -> // Handle login failure
                LoadingDialogManager.dismissIfHasView(this)
                ErrorHandler.handleError(throwable)
            })
        )
    }

    private fun setLoading(isLoading: Boolean) {
    }

    /**
     * Returns true when the number is too short. A null field counts as length 0, and 10
     * characters gives 10 < 11, so the toast and the field error are shown. Only the length is
     * checked, not whether the characters are digits.
     */
    private fun validatePhone(): Boolean = if (userNameInput?.text?.length ?: 0 < 11) {
        ToastUtils.showMessage("请输入11位电话号码")
        phoneLayout?.error = "请输入11位电话号码"
        true
    } else {
        false
    }

    private fun validateCode(): Boolean {
        // Whitespace-only input counts as empty because of trim.
        if (passwordInput?.text?.trim().isNullOrEmpty()) {
            passwordLayout?.error = "验证码为空"
            return true
        }
        passwordLayout?.error = null
        return false
    }

    /**
     * Second stage of login: signs into NIM with the user id and IM token from the auth response.
     * The app moves to MainActivity only if that also succeeds, and either outcome closes the
     * loading dialog.
     */
    private fun onLoginSuccess(response: LoginResponse) {
        // Handle successful login, navigate to the next screen
        // 登录IM
        disposableBag?.add(
            NimSessionManager.login2(response.userId, response.imToken)
                .subscribe({

                    LoadingDialogManager.dismissIfHasView(this)
                    ToastUtils.showMessage("nim登录成功")
                    // 登录全部成功，跳转
                    val intent = MainActivity.createIntent(this)
                    MainActivity.startIntentWithAnimation(this, intent)

                }, {

                    LoadingDialogManager.dismissIfHasView(this)
                    ErrorHandler.handleError(it)
                }
                )
        )
    }

    private fun requestCode() {
        // 显示可以被取消的加载弹窗
        LoadingDialogManager.showCancelableLoading(this)
        // Disabled so a pending request can't be repeated. Only the failure branch re-enables it,
        // so after a success it stays disabled on this screen.
        requestCodeButton?.isEnabled = false
        // A null field becomes an empty string, though validatePhone has already required 11
        // characters.
        val userNameInputText: String = (userNameInput?.text?.toString() ?: "")
        disposableBag?.add(AuthRepository.requestCode(userNameInputText)
            .subscribe({
                ActivityLogger.logInfo("", "")
                setLoading(true)
                LoadingDialogManager.dismissIfHasView(this)
            }, {
                // Handle code request failure
                ErrorHandler.handleError(it)
                LoadingDialogManager.dismissIfHasView(this)
                requestCodeButton?.isEnabled = true
            })
        )
    }
}
