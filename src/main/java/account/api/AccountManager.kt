/*
 * Keeps the signed-in account's session (phone, tokens, IM token, user id) in a private
 * SharedPreferences file and the user profile in the box store. It also builds the RxJava chains
 * for login, registration, profile refresh and logout. Login paths call UserApi and push the
 * returned token into RetrofitManager; handleLoginResponse then saves the session, stores the
 * profile and logs into IM through NimSessionManager. The stored user id is the shared state:
 * isLoggedIn, findLocalUserInfo, refreshSelfInfo and the IM login all read it, so saveSession must
 * run before them. Logout resets the id to 0 and wipes the cached profiles.
 */
package account.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import cn.com.cybetix.pick.app.account.api.LoginResponse
import cn.com.cybetix.pick.app.account.api.VerifyRegisterCodeResponse
import cn.com.cybetix.pick.app.account.city.entity.City
import cn.com.cybetix.pick.app.account.entity.QQAccessToken
import cn.com.cybetix.pick.app.account.entity.RegisterData
import cn.com.cybetix.pick.app.account.entity.Token
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.utils.AppUtils

import app.im.notify.NimSessionManager
import account.entity.store.UserInfoEntityInfo

import app.api.GuidePrefs
import app.db.BoxStoreManager
import app.encode.GsonProvider
import app.net.RetrofitManager
import app.pick.model.EventTracker
import app.pick.model.Tracker
import app.ui.loading.LoadingDialogManager
import app.util2.CommonUtils
import app.util2.JsonUtils

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import okio.Source
import okio.buffer
import okio.source

import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object AccountManager {
    /**
     * Used only by loadCities to decode the bundled province JSON.
     */
    private val utf8Charset = Charset.forName("utf-8")

    /**
     * Every account key lives in this one "soda_account" file; the getter looks it up again on
     * each access.
     */
    val prefs: SharedPreferences
        get() = AppUtils.getApplication().getSharedPreferences("soda_account", Context.MODE_PRIVATE)

    /**
     * 是否已登录
     */
    val isLoggedIn: Boolean
        get() = userId > 0

    /**
     * 是否是新注册的用户
     */
    val isNewRegUser: Boolean
        get() = findLocalUserInfo()?.newRegUser ?: false

    /**
     * 当前用户的 id, 0 表示未登录
     */
    val userId: Long
        get() = prefs.getLong("user_id", 0)

    /**
     * 当前 IM token
     */
    val imToken: String?
        get() = prefs.getString("im_token", null)

    /**
     * 获取最近一次登录的手机号
     */
    fun getUserPhone(): String? {
        // Yields null only when the key is absent, for example after clearSession, because putting
        // a null string removes the key. saveUserPhone and saveSession store "" for a null phone
        // instead.
        return prefs.getString("user_phone", null)
    }

    fun saveUserPhone(phone: String?) {
        // A null phone is stored as "", so getUserPhone then returns "" rather than null.
        prefs.edit().putString("user_phone", phone ?: "").apply()
    }

    /**
     * 获取登录的 token
     */
    fun getToken(): Token {
        // Either field may be null before any login or after clearSession.
        return prefs.let {
            Token(it.getString("access_token", null),
                it.getString("refresh_token", null))
        }
    }

    fun getCountryCode(): String {
        // Falls back to "+86" both when the key is missing and when the stored value is empty.
        return prefs.getString("country_code", "+86").let { if(it.isNullOrEmpty()) "+86" else it }
    }

    /**
     * 加载本地省份列表
     */
    fun loadCities(): Observable<List<City>> {
        // Reads the whole asset into one string on the io scheduler, emits it once and completes.
        // An IOException is printed and passed to onError instead.
        return Observable.create(ObservableOnSubscribe<String> {
            var source: Source? = null
            try {
                val context = AppUtils.getApplication()
                val inputStream = context.assets.open("country/cn_province.json")
                source = inputStream.source()
                val buffer = source!!.buffer()
                it.onNext(buffer.readString(utf8Charset))
                it.onComplete()
            } catch (e: IOException) {
                e.printStackTrace()
                it.onError(e)
            } finally {
                try {
                    // A failure while closing is only printed, so a read that already succeeded
                    // still completes normally.
                    source?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }).subscribeOn(Schedulers.io())
            .map { GsonProvider.prettyGson.fromJson<List<City>>(it, object : TypeToken<List<City>>() {}.type) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 查询本地的用户信息
     */
    fun findLocalUserInfo(): UserInfo? {
        // Returns null when no box store is available. The query matches the stored userId, so
        // when logged out it looks for a record with id 0.
        val boxStore = BoxStoreManager.getBoxStore() ?: return null
        return boxStore.boxFor(UserInfo::class.java)
            .query()
            .equal(UserInfoEntityInfo.userIdProperty, userId)
            .build().findFirst()
    }

    /**
     * 获取本地缓存的 UserInfo, 优先查找缓存, 再查询网络
     */
    fun getCachedUserInfo(): Observable<UserInfo> {
        // A cached profile is returned regardless of its age; isUserInfoFresh is the separate age
        // check.
        val localUser = findLocalUserInfo()
        if (localUser != null) {
            return Observable.just(localUser)
        }

        return refreshSelfInfo()
    }

    /**
     * 判断本地用户信息是否在 15 分钟内创建
     */
    fun isUserInfoFresh(): Boolean {
        return findLocalUserInfo()?.run {
            // createTime is compared in milliseconds. For example, a delta of 840,000 ms is below
            // the limit of 900,000 ms and counts as fresh, while exactly 900,000 ms does not.
            val delta = System.currentTimeMillis() - createTime
            (delta < 15 * 60 * 1000)
        } ?: false
    }

    /**
     * 查询用户信息并登录 IM
     */
    fun refreshAndGetUserInfo(): Observable<UserInfo> {
        // IM login reads userId and imToken from prefs, so the session must already be saved.
        // concatMap waits for the IM login, drops its value and emits the profile.
        return refreshSelfInfo()
            .concatMap { userInfo ->
                NimSessionManager.login2(userId, imToken).map {
                    userInfo
                }
            }
    }

    /**
     * 注销
     */
    fun logout(): Observable<Any> {
        // The cancelable loading dialog is shown only when the top context is an Activity that is
        // neither destroyed nor finishing. Nothing in this chain dismisses it.
        val activity = AppUtils.getTopContext() as? Activity
        val currentActivity = activity?.let {
            if (!it.isDestroyed && !it.isFinishing) {
                activity
            } else {
                null
            }
        }
        currentActivity?.let {
            LoadingDialogManager.showCancelableLoading(it)
        }
        return RetrofitManager.buildService(UserApi::class.java)
            .logout()
            .onErrorReturn {
                Any()
            }
            .doOnNext {
                clearAllAccountData()
            }
    }

    /**
     * 清除当前的账户信息
     */
    fun clearAllAccountData() {
        // clearSession runs first, so userId is already 0 and the Retrofit token is cleared before
        // the IM logout and the tracker flush.
        clearSession()
        removeLocalUserInfo()
        GuidePrefs.resetGuides()
        NimSessionManager.logout3()
        EventTracker.flushPending()
    }

    /**
     * 移除数据库中缓存的UserInfo
     */
    fun removeLocalUserInfo() {
        val boxStore = BoxStoreManager.getBoxStore() ?: return
        // Removes every cached UserInfo, not only the record for the current user.
        boxStore.boxFor(UserInfo::class.java)
            .removeAll()
    }

    /**
     * 查询用户信息
     *
     * @return 查询的信息, 包含详细的用户信息
     */
    fun refreshSelfInfo(): Observable<UserInfo> {
        return RetrofitManager.buildService(UserApi::class.java)
            .getUserProfile(userId)
            .map {
                // The phone and the profile are persisted before the profile is emitted
                // downstream.
                saveUserPhone(it?.mobile)
                saveUserInfo(it)
                it
            }
    }

    /**
     * 保存登录用户的session信息
     */
    fun saveSession(phone: String?, token: Token?, imToken: String?, userId: Long) {
        // apply writes to disk in the background, but the getters above see the new values
        // immediately.
        prefs.edit()
            .putString("user_phone", phone ?: "")
            .putString("access_token", token?.accessToken)
            .putString("refresh_token", token?.refreshToken)
            .putString("im_token", imToken)
            .putLong("user_id", userId).apply()
    }

    /**
     * 清除登录的session信息
     */
    fun clearSession() {
        // A null string removes its key; user_id is set back to 0, which makes isLoggedIn false.
        prefs.edit()
            .putString("user_phone", null)
            .putString("access_token", null)
            .putString("refresh_token", null)
            .putString("im_token", null)
            .putLong("user_id", 0).apply()
        // Also drops the token held by the network layer, so later requests go out without it.
        RetrofitManager.updateToken(null)
    }

    /**
     * 保存access token 和 refresh token
     */
    fun saveTokens(token: Token) {
        // Leaves user_id, im_token and the phone untouched.
        prefs.edit()
            .putString("access_token", token.accessToken)
            .putString("refresh_token", token.refreshToken)
            .apply()
    }

    /**
     * 账号登录
     */
    fun loginByAccount(phone: String?): Observable<LoginResponse> {
        // Login type 1 with only a phone; the QQ fields are sent as null.
        return requestLogin(phone, null, 1)
    }

    /**
     * QQ登录
     */
    fun loginWithQq(qqAccessToken: QQAccessToken?): Observable<LoginResponse> {
        // Login type 5 with the QQ credentials and no phone.
        return requestLogin(null, qqAccessToken, 5)
    }

    /**
     * 构造并且发送Login的请求
     */
    fun requestLogin(phone: String?,
                     qqToken: QQAccessToken?,
                     loginType: Int): Observable<LoginResponse> {
        return RetrofitManager.buildService(UserApi::class.java)
            .loginByThirdPart(phone,
                qqToken?.openid,
                qqToken?.accessToken,
                qqToken?.expireTime,
                loginType)
            .concatMap {
                val token = it.token
                val tokenType = token?.type
                // Token type 1 or 21 returns the response untouched: no Retrofit token update, no
                // saved session and no IM login. Any other type, including a null token, updates
                // the token and goes through handleLoginResponse.
                if (tokenType == 1) {
                    Observable.just(it)
                } else if (tokenType == 21) {
                    Observable.just(it)
                } else {
                    RetrofitManager.updateToken(it.token)
                    handleLoginResponse(it)
                }
            }
    }

    /**
     * 处理登录返回的消息, userInfo 可能为空, 如果为空则重新查询
     */
    fun handleLoginResponse(response: LoginResponse): Observable<LoginResponse> {
        val userInfo = response.userInfo
        // Without a profile, the session is saved with a null phone first so that refreshSelfInfo
        // and the IM login use the new id. It is saved again with the fetched mobile. A failure
        // resubscribes the refresh and IM login through retryOnError.
        return if (userInfo == null) {
            saveSession(null, response.token, response.imToken, response.userId)
            refreshAndGetUserInfo()
                .map {
                    saveSession(it.mobile,
                        response.token,
                        response.imToken,
                        response.userId)
                    response
                }.retryWhen { throwableObservable ->
                    retryOnError(throwableObservable)
                }
        } else {
            // The caller has already passed this response's token to RetrofitManager, even though
            // nothing here is stored in prefs.
            if (userInfo.status == 30) {
                // status 为 30 时不保存登录信息，也不登录 IM
                Observable.just(response)
            } else {
                // The session and profile are saved before the IM login and again in map once it
                // succeeds. The retry repeats the IM login, and with it the second save, but not
                // this first save.
                saveSession(userInfo.mobile, response.token, response.imToken, response.userId)
                saveUserInfo(userInfo)
                NimSessionManager.login2(response.userId, response.imToken)
                    .map {
                        saveSession(userInfo.mobile, response.token, response.imToken, response.userId)
                        saveUserInfo(userInfo)
                        try {
                            // Tracking errors are only printed, so they cannot fail the login.
                            Tracker().pingback?.login(userInfo.userId.toString(), userInfo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        response
                    }.retryWhen { throwableObservable ->
                        retryOnError(throwableObservable)
                    }
            }
        }
    }

    /**
     * 保存USERINFO
     */
    fun saveUserInfo(info: UserInfo?) {
        // A null info is ignored; otherwise the record writes itself through insertOrUpdate.
        info?.run {
            insertOrUpdate()
        }
    }

    /**
     * 登录
     *
     * @param mobile    手机号
     * @param code      手机验证码
     * @param loginType 登录类型
     */
    @JvmOverloads
    fun loginWithSmsCode(mobile: String,
                         code: String,
                         authCode: String? = null,
                         loginType: Int = 0,
                         extra: String? = null): Observable<LoginResponse> {
        // Unlike requestLogin, this path does no token-type check: the token is always applied
        // before handleLoginResponse. The current network name is sent with the request.
        return RetrofitManager.buildService(UserApi::class.java)
            .loginBySms(mobile, code, authCode, loginType, extra, CommonUtils.getNetworkName())
            .doOnNext {
                RetrofitManager.updateToken(it.token)
            }
            .concatMap {
                handleLoginResponse(it)
            }
    }

    /**
     * 对请求重试, 最多重试 3 次, 每次间隔 2 秒
     */
    fun retryOnError(throwableObservable: Observable<Throwable>): ObservableSource<out Any> {
        // Each error is zipped with the next number in 1..4. Errors 1 to 3 become RetryException,
        // which waits 2 seconds and then resubscribes. The 4th error pairs with 4 and is
        // re-thrown, giving at most 4 attempts.
        return throwableObservable.zipWith(
            Observable.range(1, 4),
            BiFunction<Throwable, Int, Throwable> { throwable, i ->
                if (i > 3) {
                    //最后一次就直接返回Error，不再需要重试
                    throwable
                } else {
                    RetryException()
                }
            }).flatMap<Any> {
            if (it is RetryException) {
                Observable.timer(2,
                    TimeUnit.SECONDS)
            } else {
                Observable.error<Any>(it)
            }
        }
    }

    /**
     * 校验注册验证码是否正确
     *
     * @param phone     手机号
     * @param code      验证码
     */
    fun verifyRegisterCode(phone: String,
                           code: String,
                           authToken: String?): Observable<VerifyRegisterCodeResponse> {
        // Emits the server's verification response unchanged; nothing is saved locally.
        return RetrofitManager.buildService(UserApi::class.java)
            .registerBySms(phone, code, authToken)
            .map {
                it
            }
    }


    /**
     * 用户注册, 注册成功后会自动登录
     *
     * @param data 注册数据
     */
    fun register(data: RegisterData): Observable<LoginResponse> {
        // The full data goes in as one JSON string under "userDetail", next to the flattened
        // fields. The flattened fields lose "pics" and gain "anonymousID" when the tracker
        // provides one.
        val userDetail = data.toJson()
        val params = JsonUtils.toStringMap(data)
        val pingback = Tracker().pingback
        pingback?.getAnonymousId()?.let {
            params["anonymousID"] = it
        }
        if (params.containsKey("pics")) {
            params.remove("pics")
        }
        params["userDetail"] = userDetail
        return RetrofitManager.buildService(UserApi::class.java)
            .createUser(params)
            .doOnNext {
                // 注册成功,更新 token
                RetrofitManager.updateToken(it?.token)
            }
            .concatMap { loginResponse ->
                try {
                    // Tracking exceptions are swallowed without logging.
                    Tracker().pingback?.login(loginResponse.uid.toString(), loginResponse.userInfo)
                } catch (e: Exception) {
                }
                val userInfo = loginResponse.userInfo
                // Mirrors handleLoginResponse, but with no retry and no status 30 check. Here the
                // IM login takes its id and token from the response, and the session is saved only
                // after it succeeds.
                if (userInfo == null) {
                    saveSession(null, loginResponse.token, loginResponse.imToken, loginResponse.userId)
                    refreshAndGetUserInfo()
                        .map {
                            saveSession(it.mobile, loginResponse.token, loginResponse.imToken, loginResponse.userId)
                            loginResponse
                        }
                } else {
                    NimSessionManager.login2(loginResponse.userId, loginResponse.imToken).map {
                        saveSession(userInfo.mobile, loginResponse.token, loginResponse.imToken, loginResponse.userId)
                        saveUserInfo(userInfo)
                        loginResponse
                    }
                }
            }
    }

    /**
     * Never thrown: retryOnError creates it only as a marker meaning "wait and resubscribe".
     */
    class RetryException : RuntimeException()

}
