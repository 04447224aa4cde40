/*
 * Wraps a single UserInfo in a separate type with no added behaviour.
 */
package app.account.wrapper

import cn.com.cybetix.pick.app.account.entity.UserInfo

class UserSummaryWrapper(val userInfo: UserInfo)
