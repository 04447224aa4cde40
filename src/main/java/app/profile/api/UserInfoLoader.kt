/*
 * Ignores the incoming UserInfo and switches the stream to a fresh profile load for the userId
 * fixed at construction.
 */
package app.profile.api

import cn.com.cybetix.pick.app.account.entity.UserInfo
import io.reactivex.Observable
import io.reactivex.functions.Function

class UserInfoLoader(private val userId: Long) : Function<UserInfo, Observable<UserInfo>> {

    override fun apply(userInfo: UserInfo): Observable<UserInfo> {
        return UserProfileRepository.loadUserInfo(userId)
    }
}
