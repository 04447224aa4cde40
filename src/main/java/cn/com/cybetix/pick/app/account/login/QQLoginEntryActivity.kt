/*
 * Runs QQ authorization with the Tencent SDK in a short-lived activity and passes the resulting
 * token on. onCreate creates the SDK instance and starts login. The SDK's result arrives in
 * onActivityResult, which hands it to the shared listener. The listener reads the caller's type
 * extra to choose between the login screen and account settings, and each callback finishes this
 * activity.
 */
package cn.com.cybetix.pick.app.account.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.com.cybetix.pick.app.account.entity.QQAccessToken
import account.entity.store.ThirdPartyLoginData
import cn.com.cybetix.pick.app.setting.SettingAccountActivity
import app.util2.ToastUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

class QQLoginEntryActivity : Activity() {

    private var tencent: Tencent? = null

    companion object Launcher {

        /**
         * type is stored under extra_data and read back in the listener: 1 routes the token to
         * login and 2 to account binding.
         */
        fun createIntent(context: Context, type: Int): Intent {
            val intent = Intent(context, QQLoginEntryActivity::class.java)
            intent.putExtra("extra_data", type)
            return intent
        }
    }

    /**
     * Lazy, so the same listener instance is passed to both tencent.login and
     * onActivityResultData.
     */
    private val listener by lazy {
        object : IUiListener {
            override fun onComplete(o: Any?) {
                // 1: login, 2: account binding
                val type = intent.getIntExtra("extra_data", 0)
                // Values are read with opt calls, so missing keys become empty strings or 0
                // instead of throwing. A non-JSON result, or a type other than 1 or 2 (including
                // the default 0), forwards nothing and just finishes.
                if (o is JSONObject) {
                    // 创建 QQAccessToken 对象
                    val qqAccessToken = QQAccessToken(
                        openid = o.optString("openid"),
                        accessToken = o.optString("access_token"),
                        expireTime = o.optLong("expires_time")
                    )
                    // third-party login type 2 is QQ
                    if (type == 1) {
                        LoginActivity.startWithParams(
                            this@QQLoginEntryActivity,
                            ThirdPartyLoginData(2, null, qqAccessToken)
                        )
                    } else if (type == 2) {
                        SettingAccountActivity.start(
                            this@QQLoginEntryActivity,
                            ThirdPartyLoginData(2, null, qqAccessToken)
                        )
                    }
                }
                finish()
            }

            override fun onCancel() {
                ToastUtils.show("授权取消")
                finish()
                // 登录授权取消的回调
            }

            override fun onError(error: UiError) {
                ToastUtils.show("授权失败")
                finish()

                // 登录授权发生错误的回调
            }
        }
    }

    private fun login() {
        // An existing session is cleared first, so authorization always starts and reports
        // through listener.
        if (tencent != null) {
            if (tencent?.isSessionValid == true) {
                tencent?.logout(this@QQLoginEntryActivity)
            }
            tencent?.login(this@QQLoginEntryActivity, "all", listener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the returned data to the SDK so that it can report the authorization outcome to
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // Authorization begins at once, and since no content view is set, the activity ends in one
        // of the listener callbacks.
        login()
    }
}
