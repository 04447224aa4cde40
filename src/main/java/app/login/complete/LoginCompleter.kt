/*
 * Finishes a login or registration. If a local user record exists, its user id is registered with
 * the tracker's pingback. The main screen then opens with an animation, and a login- or
 * register-finish event is recorded as successful.
 */
package app.login.complete

import account.api.AccountManager
import cn.com.cybetix.pick.app.account.api.LoginResponse
import cn.com.cybetix.pick.app.main.MainActivity
import app.pick.model.EventTracker
import app.pick.model.Tracker as PageTracker
import cn.com.cybetix.pick.base.BaseActivity

/**
 * 登录完成
 */
object LoginCompleter {

    /**
     * 完成登录
     * 就进入主页吧！
     * @param activity 来自于哪个页面
     * @param isLogin 登录还是注册
     */
    fun completeLogin(activity: BaseActivity, response: LoginResponse?, isLogin:Boolean) {
        //获取用户信息，注册用户唯一标识
        val userInfo = AccountManager.findLocalUserInfo()
        if (userInfo != null) {
            val sensor = PageTracker().getPingback()
            sensor?.login(userInfo.userId.toString(), userInfo)
        }

        val completeIntent = MainActivity.createIntent(activity)
        MainActivity.startIntentWithAnimation(activity, completeIntent)

        // isLogin true records a login finish and false a registration finish, both against the
        // activity's tracker2.
        if (isLogin) {
            EventTracker.instance.trackLoginFinish(activity.tracker2, true)
        } else {
            EventTracker.instance.trackRegisterFinish(activity.tracker2, true)
        }
    }



}
