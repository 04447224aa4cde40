/*
 * Pairs a user's detail, read from the JSON key userDetail, with a response that wraps a list of
 * ProfilePickInfo, and either part may be null.
 */
package cn.com.cybetix.pick.app.profile.entity

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.base.entity.AllResponse
import com.alibaba.fastjson.annotation.JSONField
import app.json.JsonSerializable
import java.util.ArrayList

class UserDetailWithPicks(
    @JSONField(name = "userDetail") val userInfo: UserInfo?,
    val pickResponse: AllResponse<ArrayList<ProfilePickInfo>>?
) : JsonSerializable
