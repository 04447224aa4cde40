/*
 * Describes one linked external account: whether authorization is enabled, its nickname, a
 * platform code and a userId, serialized through JsonSerializable.
 */
package cn.com.cybetix.pick.app.account.entity

import app.json.JsonSerializable

data class UserBindApp(val authEnable: Boolean,
                       /**
                        * 昵称
                        */
                       val nickname: String?,
                       /**
                        * 应用来源
                        */
                       val platformType: Int,
                       val userId: Long) : JsonSerializable
