/*
 * Receives WeChat SDK callbacks: on creation and on each new intent it passes the intent to an
 * IWXAPI, which calls back into onReq or onResp. Requests just close the activity. A successful
 * response of type 1 is cast to an auth response, and its code is forwarded to either the account
 * settings screen or the login screen, depending on its state string. Other outcomes show toasts,
 * mostly only for non-auth types. Each response handled ends by finishing the activity.
 */
package cn.com.cybetix.pick.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.setting.SettingAccountActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import account.entity.store.ThirdPartyLoginData
import app.util2.ToastUtils

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Exceptions from handling the launch intent are caught and printed so creation continues;
        // the onNewIntent path has no such guard.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false)
        try {
            api?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        this.finish()
    }

    override fun onResp(resp: BaseResp?) {

        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                if (resp?.type == 1) {   // 微信登陆
                    resp as SendAuth.Resp

                    // The state echoed back from the auth request is matched case-insensitively;
                    // any state without this text goes to the login flow.
                    if (resp.state.contains("SettingAccountActivity", true)) {
                        SettingAccountActivity.start(this, ThirdPartyLoginData(1, resp.code))
                    } else {
                        LoginActivity.startWithParams(this, ThirdPartyLoginData(1, resp.code))
                    }
                } else {
                    ToastUtils.showTextResource(R.string.wx_test)
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                // Cancelled or denied auth responses of type 1 close silently, without a toast.
                if (resp?.type != 1) {
                    ToastUtils.showTextResource(R.string.wx_cancel)
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                if (resp?.type != 1) {
                    ToastUtils.showTextResource(R.string.wx_deny)
                }
            }
            // This toast is shown for every response type, including auth.
            BaseResp.ErrCode.ERR_UNSUPPORT -> ToastUtils.showTextResource(R.string.not_surport)
            else -> {
                if (resp?.type != 1) {
                    ToastUtils.showTextResource(2131755679)
                }
            }
        }

        // Reached for every error code, so the activity never stays open after a response.
        this.finish()
    }

}
