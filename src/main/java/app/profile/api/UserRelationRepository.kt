/*
 * Wraps UserApi calls made through RetrofitManager for profile editing, limits, blacklist, friend
 * and third-party binding requests, and returns them as RxJava Observables. Several methods chain
 * steps with concatMap: a relationship request, then AccountManager.refreshSelfInfo(), then a
 * profile load, each step starting only after the previous one emits. The friend methods log an
 * event through EventTracker as soon as they are called, and map the returned Relationship onto a
 * copy of the given user.
 */
package app.profile.api

import cn.com.cybetix.pick.app.account.entity.QQAccessToken
import cn.com.cybetix.pick.app.account.entity.UserBindApp
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.profile.entity.ProfileEditInfo
import account.api.UserApi
import app.net.RetrofitManager
import app.pick.model.EventTracker
import app.pick.model.Tracker
import app.util2.CommonUtils
import app.util2.ToastUtils
import io.reactivex.Observable

object UserRelationRepository {

    /**
     * Each UserInfo returned is saved by UserInfoSaver before it reaches subscribers.
     */
    fun updateProfile(info: ProfileEditInfo): Observable<UserInfo> {
        val profileMap = info.toJson()
        return RetrofitManager.buildService(UserApi::class.java).updateUserProfile(profileMap)
                .doOnNext(UserInfoSaver)
    }

    fun canFollowMore(): Observable<Boolean> = checkLimit(5)

    fun canBeFollowed(): Observable<Boolean> = checkLimit(1)

    /**
     * Sends removeFromBlacklist for userId, refreshes self info from the result, then emits the
     * ProfileApi profile of userId.
     */
    fun loadProfile(userId: Long): Observable<UserInfo> {
        return RetrofitManager.buildService(UserApi::class.java).removeFromBlacklist(userId)
                .concatMap(RelationshipToProfile)
                .concatMap(ProfileInfoLoader(userId))
    }

    /**
     * The limit type is passed to unbindThirdPartAuth, and its Boolean response is emitted without
     * mapping.
     */
    fun checkLimit(limitType: Int): Observable<Boolean> {
        return RetrofitManager.buildService(UserApi::class.java)
                .unbindThirdPartAuth(limitType)
    }

    fun isInBlackList2(otherUserId: Long): Observable<Boolean> {
        return RetrofitManager.buildService(UserApi::class.java)
                .isInBlackList(otherUserId)
                .map(BlackListResultMapper)
    }

    /**
     * If already friends, shows a toast and emits the user unchanged, with no request. If the
     * other user follows me, calls addFriend; otherwise calls blockUser, which sends applyFriend.
     */
    fun followUser(me: Tracker?, otherUserInfo: UserInfo): Observable<UserInfo> {
        return when {
            otherUserInfo.isFriend() -> {
                ToastUtils.showMessage("已经是好友了")
                Observable.just<UserInfo>(otherUserInfo)
            }
            otherUserInfo.isHeFollowMe() -> {
                addFriend(me, otherUserInfo)
            }
            else -> {
                blockUser(me, otherUserInfo)
            }
        }
    }

    /**
     * The event is tracked when this method is called, so it is logged even if the Observable is
     * never subscribed or the request fails.
     */
    fun blockUser(me: Tracker?, otherUserInfo: UserInfo): Observable<UserInfo> {
        EventTracker.trackFriendApplication(me, otherUserInfo)
        return RetrofitManager.buildService(UserApi::class.java)
                .applyFriend(otherUserInfo.userId)
                .map(BlockRelationMapper(otherUserInfo))
    }

    fun unblockUser(me: Tracker?, otherUserInfo: UserInfo): Observable<UserInfo> {
        EventTracker.trackFriendBreak(me, otherUserInfo)
        return RetrofitManager.buildService(UserApi::class.java)
                .deleteFriend(otherUserInfo.userId)
                .map(UnfollowRelationMapper(otherUserInfo))
    }

    /**
     * 获取绑定信息
     */
    fun loadBindApps(mobile: String?): Observable<List<UserBindApp>> {
        return loadBindAppsByType(mobile, null, 1)
    }

    fun loadQQBindApps(token: QQAccessToken?): Observable<List<UserBindApp>> {
        return loadBindAppsByType(null, token, 5)
    }

    /**
     * The QQ fields stay null when no token is given, as in loadBindApps.
     */
    fun loadBindAppsByType(mobile: String?, qqToken: QQAccessToken?, type: Int): Observable<List<UserBindApp>> {
        return RetrofitManager.buildService(UserApi::class.java)
                .bindThirdPartAuth(
                        mobile,
                        qqToken?.openid,
                        qqToken?.accessToken,
                        qqToken?.expireTime,
                        type,
                        CommonUtils.getNetworkName())
    }

    fun loadAllBindApps(): Observable<List<UserBindApp>> {
        return RetrofitManager.buildService(UserApi::class.java).getThirdPartAuthStatus()
    }

    fun loadUserList(page: Int): Observable<List<UserInfo>> {
        return RetrofitManager.buildService(UserApi::class.java).getBlacklistUsers(page)
    }

    fun loadUserInfo(userId: Long): Observable<UserInfo> {
        return RetrofitManager.buildService(UserApi::class.java)
                .getUserProfile(userId)
    }

    /**
     * Same chain shape as loadProfile but starting with addToBlacklist; the final load goes
     * through ProfileApi, not the getUserProfile call used by loadUserInfo.
     */
    fun loadProfileWithRelation(userId: Long): Observable<UserInfo> {
        return RetrofitManager.buildService(UserApi::class.java).addToBlacklist(userId)
                .concatMap(RelationshipToUserInfo)
                .concatMap(UserInfoLoader(userId))
    }

    fun addFriend(me: Tracker?, otherUserInfo: UserInfo): Observable<UserInfo> {
        EventTracker.trackFriendConfirm(me, otherUserInfo)
        return RetrofitManager.buildService(UserApi::class.java)
                .addFriend(otherUserInfo.userId)
                .map(FollowRelationMapper(otherUserInfo))
    }
}
