/*
 * Stores the mobile number first and then the whole UserInfo through AccountManager, as a side
 * effect inside RxJava chains.
 */
package app.profile.api

import cn.com.cybetix.pick.app.account.entity.UserInfo
import account.api.AccountManager
import io.reactivex.functions.Consumer

object UserInfoSaver : Consumer<UserInfo> {

    override fun accept(userInfo: UserInfo) {
        AccountManager.saveUserPhone(userInfo.mobile)
        AccountManager.saveUserInfo(userInfo)
    }

}
