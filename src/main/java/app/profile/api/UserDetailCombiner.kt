package app.profile.api

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.profile.entity.UserDetailWithPicks
import cn.com.cybetix.pick.base.entity.AllResponse
import io.reactivex.functions.BiFunction

/**
 * Only the profile is filtered; the pick response is passed through unchanged.
 */
object UserDetailCombiner : BiFunction<UserInfo, AllResponse<ArrayList<ProfilePickInfo>>, UserDetailWithPicks> {

    override fun apply(userInfo: UserInfo, picks: AllResponse<ArrayList<ProfilePickInfo>>): UserDetailWithPicks {
        // a user id of 0 marks the empty placeholder used when the profile was not loaded
        val newUserInfo = if (userInfo.userId == 0L) null else userInfo
        return UserDetailWithPicks(newUserInfo, picks)
    }
}
