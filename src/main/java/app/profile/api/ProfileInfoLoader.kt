package app.profile.api

import cn.com.cybetix.pick.app.account.entity.UserInfo
import i.c.j_2
import i.c.w.f_2

class ProfileInfoLoader(private val userId: Long) : f_2<UserInfo, j_2<UserInfo>> {
    /**
     * The incoming user is ignored; the profile for userId is loaded fresh.
     */
    override fun apply(t: UserInfo): j_2<UserInfo> {
        return UserProfileRepository.loadUserInfo(userId)
    }
}
