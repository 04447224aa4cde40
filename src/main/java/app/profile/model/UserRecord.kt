/*
 * Holds a user id and a UserInfo as read-only properties.
 */
package app.profile.model

import cn.com.cybetix.pick.app.account.entity.UserInfo

class UserRecord(val userId: Long, val userInfo: UserInfo, flag: Boolean = false)
