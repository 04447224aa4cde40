package app.profile.api

import cn.com.cybetix.pick.app.account.entity.Relationship
import cn.com.cybetix.pick.app.account.entity.UserInfo
import account.api.AccountManager
import i.c.j_2
import i.c.w.f_2

object RelationshipToUserInfo : f_2<Relationship, j_2<UserInfo>> {
    /**
     * The relationship is ignored; the result is the refreshed session user.
     */
    override fun apply(t: Relationship): j_2<UserInfo> {
        return AccountManager.AppSession.refreshSelfInfo2()
    }
}
