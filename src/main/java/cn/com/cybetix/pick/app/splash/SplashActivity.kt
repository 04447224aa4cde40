/*
 * Decides where the app goes when it starts. If the launch intent is already handled, or the main
 * screen already exists, it closes at once; in the second case it may first route a pending chat
 * notification. Otherwise it may ask for runtime permissions and then opens either login or, for a
 * logged-in account, the main screen. On the logged-in path a user-info refresh races a
 * five-second timer, and both lead to launchMainWhenReady, whose loginDisposable guard lets only
 * the first caller schedule the launch. Subscriptions go into disposableBag.
 */
package cn.com.cybetix.pick.app.splash

import android.Manifest
import android.content.Intent
import android.os.Bundle
import account.api.AccountManager
import app.net.ErrorHandler
import app.route.RouteNavigator
import app.setting.notification.SettingStore
import app.util2.ActivityLogger
import app.util2.AppBootstrap
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.profile.MainActivityData
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.app.route.entity.RoutePayloadBean
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.utils.AppUtils
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.internal.toLongOrDefault
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    /**
     * Once this is set it is never cleared in this class, so each splash instance schedules at
     * most one main-screen launch.
     */
    private var loginDisposable: Disposable? = null

    override val layoutId: Int? get() {
        return null
    }

    override fun initViews() {

    }

    override fun initPreData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch intent that the bootstrap consumes ends the splash here, with no permission
        // request or login check.
        if (AppBootstrap.instance.handleLaunchIntent(this)) {
            finish()
            return
        }
        // When the main screen already exists, the app is treated as running: only a notification
        // tap is routed, and the normal entry flow is skipped.
        if (AppUtils.hasMainActivity()) {
            routeNotificationToChat()
            finish()
            return;
        }

        requestPermissions()
    }

    private fun requestPermissions() {
        // The zero-second timer delivers on a later main-thread pass, after onCreate returns, and
        // only then are the permissions requested.
        if (SettingStore.instance.shouldShowPermissionUpdate()) {
            // 首页显示权限请求
            disposableBag?.add(Observable.timer(0, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap {
                        val permissions = arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                        )

                        RxPermissions(this@SplashActivity).request(*permissions)
                    }
                    .subscribe(Consumer {
                        // The granted flag emitted by the request is ignored, so the version is
                        // marked even if the user denies some permissions; only an error skips
                        // this mark, and in that case the prompt can appear again on the next
                        // launch.
                        SettingStore.instance.markPermissionVersion()

                        enterApp()
                    }, Consumer {
                        enterApp()
                    }))

        } else {
            enterApp()
        }
    }

    private fun enterApp() {

        // A failure in install tracking is caught here so it cannot stop the user from entering
        // the app.
        try {
            val pingback = tracker2?.pingback
            pingback?.trackInstallation()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (AccountManager.isLoggedIn) {
            launchMainAfterLogin()
        } else {
            LoginActivity.start(this)
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        }
    }

    private fun routeNotificationToChat() {
        val intent = this.intent
        val extras = intent.extras ?: return
        // Only the first element of the notification's serialized list is read, and only a P2P
        // IMMessage is acted on.
        if (extras.containsKey("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            val obj = extras.getSerializable("com.netease.nim.EXTRA.NOTIFY_CONTENT")
            if (obj is ArrayList<*>) {
                obj.getOrNull(0)?.let { msg ->
                    if (msg is IMMessage) {
                        val message = msg
                        if (message.sessionType == SessionTypeEnum.P2P) {
                            // A non-numeric session id becomes 0 and fails the check below; for
                            // example, "12345" becomes 12345 and is routed.
                            val sessionIdLong = (message.sessionId).toLongOrDefault(0L)
                            val chatActivity = AppUtils.getChatActivity()
                            if (sessionIdLong > 0) {
                                // Navigation is skipped when a chat with this same chatter is
                                // already the open chat screen.
                                if (chatActivity == null || chatActivity.chatterId != sessionIdLong) {
                                    this.intent = null
                                    val chatParams = RoutePayloadBean(id = sessionIdLong)
                                    val routeActionBean = RouteActionBean(destination = "pick_p2p_chat", payload = chatParams)
                                    RouteNavigator.navigate(this.activity, routeActionBean)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
    }


    /**
     * Callers only log the Boolean this returns.
     */
    private fun launchMainWhenReady(passedIntent: Intent): Boolean {
        // A second caller, such as the timer firing after the refresh, returns here without
        // scheduling another launch.
        if (this.loginDisposable != null) {
            return false
        }

        this.loginDisposable =
                Observable.just(passedIntent)
                        .observeOn(Schedulers.io())
                        .map {
                            // wait on a background thread until the activity is resumed
                            while (isResumed.not()) {
                                try {
                                    // Polls every 100 ms on an io thread; an interruption breaks
                                    // the loop and the launch goes ahead anyway.
                                    Thread.sleep(100)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    break
                                }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            MainActivity.startIntentWithAnimation(this.activity,
                                    passedIntent)

                            routeNotificationToChat()
                        }, ErrorIgnorer())

        if (this.loginDisposable != null) {
            // Adding the subscription to the bag lets disposal of the activity stop the wait
            // loop's subscriber.
            disposableBag?.add(this.loginDisposable!!)
        }

        return false
    }

    /**
     * Errors from the launch chain are swallowed, so on failure the main screen is simply not
     * started.
     */
    private class ErrorIgnorer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
        }
    }

    /**
     * Back is ignored so the user cannot leave the splash while the entry flow is still pending.
     */
    override fun onBackPressed() {
        //do nothing
    }

    private fun launchMainAfterLogin() {
        // 设置默认跳转页面

        val intent = intent.data
        // The main screen's starting route comes from the launch intent's data URI, which may be
        // null.
        val route = MainActivityData(uri = intent)
        val sourceIntent = MainActivity.createIntent(this@SplashActivity, route)

        if (this.intent.data != null && sourceIntent != null) {
            sourceIntent.data = this.intent.data
        }

        //设置延时登陆, 5秒钟的延时登陆
        val timeDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A fallback after five seconds, so a slow user-info refresh does not hold the
                    // user on the splash.
                    val result = launchMainWhenReady(sourceIntent)
                    ActivityLogger.instance.logError("登陆", "延时登陆:$result")
                }
        this.disposableBag?.add(timeDisposable)

        // 初始化
        AccountManager
            .refreshAndGetUserInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<UserInfo> {
                // When the refresh succeeds first, it launches the main screen, and dispose then
                // cancels the pending timer fallback.
                if (!timeDisposable.isDisposed) {
                    val result = launchMainWhenReady(sourceIntent)
                    ActivityLogger.instance.logError("登陆", "正常登陆:$result")
                }
                timeDisposable.dispose()
            }, Consumer<Throwable> {
                // A failed refresh is reported but still launches the main screen, just like a
                // success.
                ErrorHandler.handleError(it)
                if (!timeDisposable.isDisposed) {
                    val result = launchMainWhenReady(sourceIntent)
                    ActivityLogger.instance.logError("登陆", "错误登陆:$result")
                }
                timeDisposable.dispose()
            })
    }
}
