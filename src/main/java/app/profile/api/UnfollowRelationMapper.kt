/*
 * Maps a Relationship in an RxJava stream onto a copy of the held UserInfo with its relationShip
 * replaced, leaving the held instance unchanged.
 */
package app.profile.api

import cn.com.cybetix.pick.app.account.entity.Relationship
import cn.com.cybetix.pick.app.account.entity.UserInfo
import io.reactivex.functions.Function

class UnfollowRelationMapper(private val userInfo: UserInfo) : Function<Relationship, UserInfo> {

    override fun apply(relationShip: Relationship): UserInfo {
        return userInfo.copy(relationShip = relationShip)
    }
}
