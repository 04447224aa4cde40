/*
 * Ignores the incoming Relationship and continues the stream with the Observable from
 * AccountManager.refreshSelfInfo(), so that refresh starts only after a relationship result
 * arrives.
 */
package app.profile.api

import cn.com.cybetix.pick.app.account.entity.Relationship
import cn.com.cybetix.pick.app.account.entity.UserInfo
import account.api.AccountManager
import io.reactivex.Observable
import io.reactivex.functions.Function

object RelationshipToUserInfo : Function<Relationship, Observable<UserInfo>> {
    override fun apply(t: Relationship): Observable<UserInfo> {
        return AccountManager.refreshSelfInfo()
    }
}
