/*
 * Requests SMS codes and performs SMS login through the UserApi service built by RetrofitManager.
 * Each login response is mapped through LoginSaver, which stores the session, updates the network
 * token and signs in to the IM session, then passes the response on unchanged.
 */
package account.api

import app.im.notify.NimSessionManager
import app.net.RetrofitManager
import app.util2.CommonUtils
import cn.com.cybetix.pick.app.account.api.LoginResponse
import io.reactivex.functions.Function

object AuthRepository {
    fun requestCode(phone: String) = RetrofitManager.buildService(UserApi::class.java)
            .sendMobileCode(phone)

    fun login(mobile: String?, areaCode: String?, code: String? = null, accountId: Int = 0, accountName: String? = null) = RetrofitManager.buildService(UserApi::class.java)
            .loginBySms(mobile ?: "", areaCode ?: "", code, accountId, accountName, CommonUtils.getNetworkName())
            .map(LoginSaver(mobile))

    class LoginSaver(val phone: String?) : Function<LoginResponse, LoginResponse> {
        override fun apply(t: LoginResponse): LoginResponse {

            // Only a response carrying a token counts as a logged-in session; without one nothing
            // is stored, but the response still reaches subscribers.
            t.token?.let {
                AccountManager.saveSession(phone, it, t.imToken, t.userId)
                RetrofitManager.updateToken(AccountManager.getToken())
                NimSessionManager.login2(t.userId, t.imToken)
            }

            return t
        }
    }

}
