/*
 * Holds a user's profile edits for JSON, with four fields renamed on the wire. isEmpty and isValid
 * count a field as changed when it is non-null, and the pictures as changed when userPicList
 * differs from originUserPicList.
 */
package cn.com.cybetix.pick.app.profile.entity

import com.alibaba.fastjson.annotation.JSONField
import app.json.JsonSerializable
import java.util.ArrayList

data class ProfileEditInfo(
    var avatar: String? = null,

    @Transient
    var fullAvatar: String? = null,

    @field:JSONField(name = "nickName")
    var name: String? = null,
    @field:JSONField(name = "slogan")
    var desc: String? = null,
    @field:JSONField(name = "birthDay")
    var birthday: String? = null,

    var gender: Int? = null,

    var city: String? = null,
    var background: String? = null,
    @JSONField(name = "pics")
    val userPicList: MutableList<UserPicVO> = mutableListOf(),

    @Transient
    val originUserPicList: ArrayList<UserPicVO> = ArrayList()
) : JsonSerializable {

    /**
     * The pictures count as unchanged when the two lists are equal element by element, so both
     * lists must start with the same contents.
     */
    fun isEmpty() = (avatar == null) && (name == null) && (desc == null)
            && (birthday == null) && (gender == null) && (city == null)
            && (background == null) && (userPicList == originUserPicList)

    /**
     * Avatar and background are left out here, so an edit of only the avatar is neither empty nor
     * valid.
     */
    val isValid
        get() = (name != null) || (desc != null)
                || (birthday != null) || (gender != null) || (city != null)
                || (userPicList != originUserPicList)
}
