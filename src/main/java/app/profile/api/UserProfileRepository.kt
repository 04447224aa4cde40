/*
 * Builds profile requests through the ProfileApi service, passing userId as both arguments of
 * getProfile. loadUserDetail zips one profile with one page of picks: when page is 0 or below it
 * fetches the profile, and for later pages it substitutes an empty UserInfo() placeholder, which
 * UserDetailCombiner maps to a null profile when its userId is 0.
 */
package app.profile.api

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.profile.entity.UserDetailWithPicks
import app.net.RetrofitManager
import io.reactivex.Observable

object UserProfileRepository {

    fun loadUserInfo(userId: Long): Observable<UserInfo> {
        return RetrofitManager.buildService(ProfileApi::class.java).getProfile(userId, userId)
    }

    fun loadUserDetail(userId: Long, page: Int, timestamp: Long?): Observable<UserDetailWithPicks> {
        return Observable.zip<UserInfo, cn.com.cybetix.pick.base.entity.AllResponse<ArrayList<ProfilePickInfo>>, UserDetailWithPicks>(
                if (page > 0) {
                    Observable.just(UserInfo())
                } else {
                    RetrofitManager.buildService(ProfileApi::class.java).getProfile(userId, userId)
                },
                RetrofitManager.buildService(ProfileApi::class.java).getPickList(userId, timestamp),
                UserDetailCombiner)
    }
}
