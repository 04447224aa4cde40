package app.profile.api

import cn.com.cybetix.pick.app.account.entity.Relationship
import cn.com.cybetix.pick.app.account.entity.UserInfo
import i.c.w.f_2

class FollowRelationMapper(private val userInfo: UserInfo) : f_2<Relationship, UserInfo> {

    override fun apply(relationShip: Relationship): UserInfo {
        // Keeps the given user's data and takes the relationship from the server.
        return userInfo.copy(relationShip = relationShip)
    }
}
