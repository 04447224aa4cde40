/*
 * Logs in to the NIM instant-messaging client and routes its incoming events into the app. login2
 * builds an RxJava chain around the NIM login call. On success, that chain registers the
 * online-status, custom-notification and recent-contact observers. Custom notifications are then
 * split: session "101" carries badge commands, and every other session is shown, cached as a
 * NotificationCache for the listener and turned into profile events. The shared loggedIn flag
 * keeps the message observers from being registered twice until logout3 removes them and clears
 * the flag.
 */
package app.im.notify

import android.content.Context
import android.util.Log

import account.api.AccountManager
import app.camera.NotificationSuppressor
import app.encode.GsonProvider
import app.message.api.MessageManager
import app.net.ErrorHandler
import app.notification.cache.NotificationCache
import app.pick.model.EventTracker
import app.remote.config.RemoteConfig
import app.route.RouteNavigator
import app.socket.message.SocketMessage
import app.socket.token.IntToken
import app.account.wrapper.UserProfileWrapper
import app.account.wrapper.UserSummaryWrapper
import app.update.AppContext
import app.util2.ActivityLogger
import app.util2.JsonUtils
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.notification.CustomNotificationReceiver
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.utils.AppUtils
import com.alibaba.fastjson.JSON
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.RecentContact
import event.hub.EventHub
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

object NimSessionManager {

  interface NotificationListener {
    fun onNotification(notification: NotificationCache)
  }

  /**
   * Turns the callback-based AuthService.login into a cold Observable, so the request is sent once
   * per subscription.
   */
  class LoginObservable(val loginInfo: LoginInfo) : Observable<LoginInfo>() {
    override fun subscribeActual(observer: io.reactivex.Observer<in LoginInfo>) {
      val loginService = NIMClient.getService(AuthService::class.java)
      val call = loginService.login(loginInfo)
      call.setCallback(LoginCallback(observer, call))
    }

    /**
     * Bridges NIM's RequestCallback to an Rx observer. Being a MainThreadDisposable, disposing it
     * aborts the in-flight login future.
     */
    class LoginCallback(
        private val downstream: io.reactivex.Observer<in LoginInfo>?,
        private val future: AbortableFuture<*>?
    ) : io.reactivex.android.MainThreadDisposable(), RequestCallback<LoginInfo> {
      /**
       * Hands the downstream its disposable before any result can arrive, so the subscriber can
       * cancel the login.
       */
      init {
        downstream?.onSubscribe(this)
      }

      override fun onSuccess(result: LoginInfo?) {
        // Results that arrive after disposal are dropped, so nothing is emitted to a subscriber
        // that has gone away.
        if (isDisposed) {
          return
        }
        if (result != null) {
          downstream?.onNext(result)
          downstream?.onComplete()
          return
        }
      }

      /**
       * A NIM failure code becomes an error carrying that code. login2 later replaces the error
       * with an empty LoginInfo.
       */
      override fun onFailed(code: Int) {
        if (isDisposed) {
          return
        }
        downstream?.onError(LoginFailedException(code))
      }

      override fun onException(exception: Throwable) {
        if (isDisposed) {
          return
        }
        downstream?.onError(exception)
      }

      override fun onDispose() {
        future?.abort()
      }
    }

    class LoginFailedException(code: Int) : java.lang.RuntimeException() {

    }
  }


  /**
   * Created lazily so the same instances are passed when registering and when unregistering in
   * logout3.
   */
  private val receiveNotificationObserver by lazy { CustomNotificationObserverLazy() }
  private val receiveMessageObserver by lazy { RecentContactObserverLazy() }

  /**
   * Runs on every emission of login2. The loggedIn check means a second login without logout3 does
   * not add the message observers again.
   */
  private object ObserveOnLoginAction : Consumer<Any> {

    override fun accept(o: Any?) {
      if (loggedIn) {
        return
      }
      NIMClient.getService(MsgServiceObserve::class.java)
          .observeCustomNotification(receiveNotificationObserver, true)
      NIMClient.getService(MsgServiceObserve::class.java)
          .observeRecentContact(receiveMessageObserver, true)

      loggedIn = true
    }

  }

  /**
   * Converts any login error into LoginInfo(null, null), so a failed login still emits and the
   * rest of the chain runs.
   */
  private object EmptyLoginOnError : Function<Throwable, LoginInfo> {
    override fun apply(t: Throwable): LoginInfo {
      return LoginInfo(null, null)
    }

  }

  /**
   * Maps the login result to the shared lock object, so both branches of login2 emit the same
   * value.
   */
  private object LoginResultMapper : Function<LoginInfo, Any> {
    override fun apply(t: LoginInfo): Any? {
      return lock
    }

  }

  /**
   * Unregisters and then re-registers the same status observer, so repeated logins leave exactly
   * one registration.
   */
  private object RegisterOnlineStatusAction : Consumer<Any> {
    val authObserver: Observer<StatusCode> by lazy { OnlineStatusObserver() }
    override fun accept(o: Any?) {
      NIMClient.getService(AuthServiceObserver::class.java)
          .observeOnlineStatus(authObserver, false)
      NIMClient.getService(AuthServiceObserver::class.java)
          .observeOnlineStatus(authObserver, true)
    }

    private class OnlineStatusObserver : Observer<StatusCode> {
      override fun onEvent(t: StatusCode) {
        ActivityLogger.instance.logInfo("云信事件", t.toString())
        // Only statuses after which NIM will not log in again by itself lead to a refresh of the
        // user's own profile.
        if (!t.wontAutoLogin()) {
          return
        }
        AccountManager.refreshSelfInfo().subscribe(RefreshSuccessConsumer, RefreshErrorConsumer)
      }

      private object RefreshSuccessConsumer : Consumer<UserInfo> {
        override fun accept(t: UserInfo) {
          ActivityLogger.instance.logError("云信事件", "刷新成功")
        }

      }

      private object RefreshErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
          ErrorHandler.handleError(t)
        }

      }
    }
  }

  /**
   * Used only as the value emitted by login2, never for synchronisation in this object.
   */
  private val lock = Object()
  /**
   * Set by ObserveOnLoginAction and cleared by logout3. It records whether the message observers
   * are currently registered.
   */
  private var loggedIn = false
  private var loginDisposable: io.reactivex.disposables.CompositeDisposable? = null

  fun login2(userid: Long, accid: String?): Observable<Any> {
    val onlineState = NIMClient.getStatus()
    ActivityLogger.instance.logError("云信Code", onlineState.toString())
    // A new login runs when NIM reports that one is needed, or after a password error. Otherwise
    // the already active session is reused by emitting lock straight away.
    val asyncObservable: Observable<Any> = if (
        NIMClient.getStatus().shouldReLogin() or
        (onlineState == StatusCode.PWD_ERROR)) {
      LoginObservable(LoginInfo(userid.toString(),
          accid))
          .onErrorReturn(NimSessionManager.EmptyLoginOnError)
          .map(NimSessionManager.LoginResultMapper)
          .doOnNext(NimSessionManager.RegisterOnlineStatusAction)
    } else {
      Observable.just(NimSessionManager.lock)
    }
    return asyncObservable
        .doOnNext(NimSessionManager.ObserveOnLoginAction)
  }

  /**
   * Removes the three observers with the same instances used to add them, and resets loggedIn so
   * the next login2 registers them again.
   */
  fun logout3() {
    NIMClient.getService(MsgServiceObserve::class.java)
        .observeCustomNotification(receiveNotificationObserver, false)
    NIMClient.getService(MsgServiceObserve::class.java)
        .observeRecentContact(receiveMessageObserver, false)
    NIMClient.getService(AuthServiceObserver::class.java)
        .observeOnlineStatus(RegisterOnlineStatusAction.authObserver, false)
    NIMClient.getService(AuthService::class.java).logout()
    loggedIn = false
    loginDisposable?.dispose()
  }

  /**
   * Handles custom notifications pushed by NIM.
   */
  private class CustomNotificationObserverLazy : Observer<CustomNotification> {
    override fun onEvent(t: CustomNotification) {
      Log.i("收到消息", t.toString())
      // 101 会话的通知是指令（refresh / badge）
      if ("101" == t.sessionId) {
        handleBadgeNotification(t)
      } else {
        // In the foreground, the system notification is skipped while NotificationSuppressor is
        // active. In the background, it is always shown.
        if (AppUtils.isAppInForeground()) {
          if (!NotificationSuppressor.instance.isActive()) {
            CustomNotificationReceiver.dispatchNotification(AppUtils.getApp(), t)
          }
        } else {
          CustomNotificationReceiver.dispatchNotification(AppUtils.getApp(), t)
        }

        val message = parseNotification(t)
        // 有未读信息
        if (message != null) {
          MessageManager.getInstance().clearBadge()
          notificationListener?.onNotification(message)
        }
        dispatchPushPayload(t)
      }
    }

  }

  private class RecentContactObserverLazy : Observer<List<RecentContact>> {
    override fun onEvent(t: List<RecentContact>?) {
      MessageManager.getInstance().clearBadge()
    }

  }

  // 推送通知
  private fun dispatchPushPayload(t: CustomNotification) {
    // pickNtype 1 posts both UserProfileWrapper and UserSummaryWrapper, and pickNtype 2 posts only
    // the summary. A missing or non-Int type falls back to -1, which posts neither.
    val payload = t.pushPayload ?: return

    val pickType = payload["pickNtype"] as? Int ?: -1
    if (pickType == 1) {
      val extra = payload["extraInfo"] as? String ?: ""
      val infoParsed = JsonUtils.parseObject(extra, UserInfo::class.java)
      if (infoParsed != null) {
        EventHub.post(UserProfileWrapper(infoParsed))
      }
    }
    if (pickType == 1 || pickType == 2) {
      val extra = payload["extraInfo"] as? String ?: ""
      val infoParsed = JsonUtils.parseObject(extra, UserInfo::class.java)
      if (infoParsed != null) {
        EventHub.post(UserSummaryWrapper(infoParsed))
      }
    }

  }

  fun createPushMessage(): NotificationCache {
    return NotificationCache.load()
  }

  fun handleText(text: String?) {

  }

  // 处理小数字
  private fun handleBadgeNotification(t: CustomNotification) {
    val content = t.content
    val time = t.time
    // 处理badge
    val item = GsonProvider.gson().fromJson(content, SocketMessage::class.java)
    when {
      "refresh" == item.command -> {
        if ("profile" == item.content) {
        }
      }
      "badge" == item.command -> {
        when (item.content) {
          "friend_entry" -> EventBus.getDefault().post(RemoteConfig(item.data))
          "follow_newfeed_count" -> EventBus.getDefault().post(IntToken.of(1))
          else -> {
          }
        }
      }
    }
  }

  /**
   * Returns null for session "101", for pickNtype 5 or 6, and for notifications not newer than the
   * saved cache time.
   */
  private fun parseNotification(t: CustomNotification): NotificationCache? {
    var message: NotificationCache? = null
    if ("101" != t.sessionId) {
      // 处理信息
      val payload = t.pushPayload ?: emptyMap<String, Any>()
      val time = t.time
      val shown = payload["text"] as String?
      val mode = payload["count"] as? Int ?: 0
      val type = payload["pickNtype"] as? Int ?: 0
      if (type != 5 && type != 6) {
        val cacheTime = NotificationCache.getSavedTime(AppUtils.getApp())
        // For example, with a saved time of 1000, a notification at 1200 with count 3 sets the
        // launcher badge to 3 and saves the new cache entry. A second copy at 1200 is then
        // skipped.
        if (time > cacheTime) {
          me.leolin.shortcutbadger.ShortcutBadger.applyCount(AppUtils.getApp(), mode)
          val currMessage = NotificationCache(shown ?: "", mode, type, time)
          currMessage.save()
          message = currMessage
        }
      }
    }
    return message
  }

  /**
   * Receives each newly cached notification from the custom-notification observer. It is null
   * until a caller assigns it.
   */
  var notificationListener: NotificationListener? = null

  fun registerCustomReceiver() {
    // Clears notifications already posted through CustomNotificationReceiver for the application
    // context.
    CustomNotificationReceiver.cancelNotifications(AppContext.getContext())
  }

  /**
   * Records the push click, then navigates to the route parsed from the JSON data. Any exception,
   * such as malformed or null data, is caught, so nothing happens.
   */
  fun handleRouteAction(context: Context, action: Int, code: Int, data: String?) {
    try {
      EventTracker.instance.trackPushClient(action)
      val bean = JSON.parseObject(data, RouteActionBean::class.java)
      RouteNavigator.navigate(context, bean)
    } catch(e: Exception) {
    }
  }
}
