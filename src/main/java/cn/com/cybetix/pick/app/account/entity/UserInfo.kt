/*
 * UserInfo holds a user's profile and serves three paths: fastjson fills it from JSON through the
 * @JSONField names, ObjectBox stores it, and Android passes it between components as a Parcelable.
 * writeToParcel and UserInfoCreator must handle the same fields in the same order. Nullable nested
 * values are preceded by a 1/0 presence int. The ObjectBox identity is tied to userId, both
 * through objectId and through the update query condition. Relationship codes from the nested
 * Relationship are compared with companion constants to give booleans and a string key. ChatStatus
 * is a nested parcelable wrapping a single int.
 */
package cn.com.cybetix.pick.app.account.entity

import android.os.Parcel
import android.os.Parcelable
import account.api.AccountManager
import account.entity.store.UserInfoEntityInfo
import cn.com.cybetix.pick.app.pick.SDColor
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import cn.com.cybetix.pick.base.entity.ObjectBoxData
import cn.com.cybetix.pick.base.entity.parcelCreator
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName
import io.objectbox.Property
import io.objectbox.annotation.Entity
import io.objectbox.query.QueryBuilder

/**
 * @description 用户信息实体类
 */
@Entity
data class UserInfo(
    @JSONField(name = "id") var userId: Long = 0L,
    @JSONField(name = "nickName") val userName: String? = null,    //  用户姓名
    val age: Int = 0,   //  年龄
    val birthDay: String? = null,    //  生日
    val mobile: String? = null,  //  手机号
    val country: String? = null, //  国家
    val province: String? = null,    //  省份
    val city: String? = null,    //  城市
    val district: String? = null,    //  县区
    val gender: Int = 0, //  性别
    @JSONField(name = "userStatus") val status: Int = 0,   //  用户状态
    val newRegUser: Boolean = false, //  新注册用户
    @Deprecated("尽量用getDetailAvatar()替换,里面有具体的颜色信息")
    val avatar: String? = null, //  头像地址
    @JSONField(name = "avatar_middle") val avatarMiddleUrl: String? = null, //  头像中等 图片
    @JSONField(name = "avatar_small") val avatarSmallUrl: String? = null, //  头像小图
    @JSONField(name = "background") var backgroundUrl: String? = null,   //  背景图
    @JSONField(name = "backgroundColor") val avatarBackgroundColor: SDColor? = null,
    @JSONField(name = "relationship") val relationShip: Relationship = Relationship(false, false, 0),
    @Transient @JSONField(name = "chat_status") val chatStatus: ChatStatus? = null,
    @JSONField(name = "accountType") val type: Int = 0, //  账号类型
    val pickCount: Int = 0,   //  我捞到的人的数量
    val bePickedcount: Int = 0,   //  有多少人捞过我
    val createTime: Long = 0L,  //  创建时间
    @JSONField(name = "slogan") val desc: String? = null,
    @JSONField(name = "pics") val userPicList: ArrayList<UserPicVO>? = null,                     //  用户图片库

    val lastOnlineMsg: String? = null,

    val showLocation: Boolean? = false

) : ObjectBoxData(), ParcelizeEntity {

    // Any gender other than 1, including the default 0, gives false. MALE is already an Int, so
    // toInt() returns it unchanged.
    fun isMale(): Boolean {
        return gender == MALE.toInt()
    }

    // The first entry of userPicList is used as the detailed avatar. getOrNull returns null both
    // when the list is null and when it is empty.
    fun getDetailAvatar(): UserPicVO? {
        return userPicList?.getOrNull(0)
    }

    // Each of these four checks compares the raw relationship code with one constant, so a code
    // such as 30 (UNCOMPLETE_REGISTER) makes all of them false.
    fun isNoRelationship(): Boolean {
        return relationShip.relationship == NO_RELATIONSHIP
    }

    fun isIFollowHim(): Boolean {
        return relationShip.relationship == I_FOLLOW_HIM
    }

    fun isHeFollowMe(): Boolean {
        return relationShip.relationship == HE_FOLLOW_ME
    }

    fun isFriend(): Boolean {
        return relationShip.relationship == FOLLOW_EACH_OTHER
    }

    //  判断是否是自己
    fun isSelf(): Boolean {
        // A record still holding the default userId of 0 counts as self only when
        // AccountManager.userId is also 0.
        return AccountManager.userId == userId
    }

    fun getRelationShipString(): String {
        // Returns a key string, not display text. Codes other than 10, 20 and 50, for example 0 or
        // 30, fall through to "stranger".
        return when (relationShip.relationship) {
            I_FOLLOW_HIM -> "friendshipAlreadySent"
            HE_FOLLOW_ME -> "friendshipWaitingApply"
            FOLLOW_EACH_OTHER -> "friend"
            else -> "stranger"
        }
    }

    // The getter always returns userId and the setter discards its argument, so assigning objectId
    // has no effect; change userId instead, which is a var.
    override var objectId: Long
        get() = userId
        set(objectId) {}

    // The update condition uses userId, the same value objectId returns.
    override fun addUpdateCondition(queryBuilder: QueryBuilder<ObjectBoxData>) {
        // Restricts the update to rows whose stored userId equals this one. The unchecked cast is
        // needed because the builder is typed on ObjectBoxData rather than UserInfo.
        queryBuilder.apply {
            equal(UserInfoEntityInfo.userIdProperty as Property<ObjectBoxData>, userId)
        }
    }

    // The code is written into Relationship's field named "relationship" through reflection. If
    // that field is missing or access is refused, the trace is printed and the old code stays.
    // Other reflection errors, such as a type mismatch, are not caught.
    fun updateShip(ship: Int) {
        try {
            val relationShipField = relationShip::class.java.getDeclaredField("relationship")
            relationShipField.isAccessible = true
            relationShipField.set(relationShip, ship)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    override fun toJson(): String {
        // Delegates explicitly to the ParcelizeEntity implementation of toJson.
        return super<ParcelizeEntity>.toJson()
    }

    override fun describeContents(): Int {
        return 0
    }

    // The order of these writes is the wire format. UserInfoCreator reads the exact same sequence,
    // so a new field must be added at the same position in both places.
    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest.writeLong(userId)
        dest.writeString(userName)
        dest.writeInt(age)
        dest.writeString(birthDay)
        dest.writeString(mobile)
        dest.writeString(country)
        dest.writeString(province)
        dest.writeString(city)
        dest.writeString(district)
        dest.writeInt(gender)
        dest.writeInt(status)
        // The Boolean is sent as 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(if (newRegUser) 1 else 0)
        dest.writeString(avatar)
        dest.writeString(avatarMiddleUrl)
        dest.writeString(avatarSmallUrl)
        dest.writeString(backgroundUrl)
        // The presence flag lets the reader decide whether to call SDColor.CREATOR at all; a null
        // colour writes only the 0.
        if (avatarBackgroundColor != null) {
            dest.writeInt(1)
            avatarBackgroundColor.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // relationShip is non-nullable, so it is written directly with no presence flag.
        relationShip.writeToParcel(dest, 0)

        if (chatStatus != null) {
            dest.writeInt(1)
            chatStatus.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        dest.writeInt(type)
        dest.writeInt(pickCount)
        dest.writeInt(bePickedcount)
        dest.writeLong(createTime)
        dest.writeString(desc)

        // The list is written as flag, size, then the items. Two pictures write 1, 2, pic0, pic1,
        // and a null list writes only 0. An empty list writes 1, 0 and reads back as an empty
        // list, not null.
        if (userPicList != null) {
            dest.writeInt(1)
            val userPicListSize = userPicList.size
            dest.writeInt(userPicListSize)
            for (i in 0 until userPicListSize) {
                userPicList[i].writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }

        dest.writeString(lastOnlineMsg)

        // The nullable Boolean needs three states: null writes 0, true writes 1 then 1, and false
        // writes 1 then 0.
        if (showLocation != null) {
            dest.writeInt(1)
            dest.writeInt(if (showLocation) 1 else 0)
        } else {
            dest.writeInt(0)
        }


    }

    class UserInfoCreator : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(source: Parcel): UserInfo {
            val userId = source.readLong()
            val userName = source.readString()
            val age = source.readInt()
            val birthDay = source.readString()
            val mobile = source.readString()
            val country = source.readString()
            val province = source.readString()
            val city = source.readString()
            val district = source.readString()
            val gender = source.readInt()
            val status = source.readInt()
            // The same rule as the writer applies here: any non-zero int is true.
            val newRegUser = source.readInt() != 0
            val avatar = source.readString()
            val avatarMiddleUrl = source.readString()
            val avatarSmallUrl = source.readString()
            val backgroundUrl = source.readString()
            //  avatarBackgroundColor
            val avatarBackgroundColorIsExists = source.readInt() != 0
            var avatarBackgroundColor: SDColor? = null
            if (avatarBackgroundColorIsExists) {
                // The colour is read only when its flag was 1, which keeps later reads aligned
                // with the bytes the writer produced.
                avatarBackgroundColor = SDColor.CREATOR.createFromParcel(source)
            }

            // Read unconditionally, because the writer never writes a flag for relationShip.
            val relationShip = Relationship.CREATOR.createFromParcel(source)

            var chatStatus: ChatStatus? = null
            //  chatStatus
            val chatStatusIsExists = source.readInt() != 0
            if (chatStatusIsExists) {
                chatStatus = ChatStatus.CREATOR.createFromParcel(source)
            }

            val type = source.readInt()
            val pickCount = source.readInt()
            val bePickedcount = source.readInt()
            val createTime = source.readLong()
            val desc = source.readString()

            var userPicList: ArrayList<UserPicVO>? = null
            //  userPicList
            val userPicListIsExists = source.readInt() != 0
            if (userPicListIsExists) {
                val userPicListSize = source.readInt()
                // The capacity comes from the size the writer stored before the items.
                userPicList = ArrayList(userPicListSize)
                for (i in 0 until userPicListSize) {
                    // Items are read back one by one in the same order they were written.
                    userPicList.add(parcelCreator<UserPicVO>().createFromParcel(source))
                }
            }


            val lastOnlineMsg = source.readString()

            //  showLocation
            var showLocation: Boolean? = null
            val showLocationIsExists = source.readInt() != 0
            if (showLocationIsExists) {
                // When the flag was 0, showLocation stays null, not false, even though the
                // constructor default is false.
                showLocation = source.readInt() != 0
            }


            // The arguments are positional, so their order must follow the constructor's parameter
            // order exactly.
            return UserInfo(
                userId,
                userName,
                age,
                birthDay,
                mobile,
                country,
                province,
                city,
                district,
                gender,
                status,
                newRegUser,
                avatar,
                avatarMiddleUrl,
                avatarSmallUrl,
                backgroundUrl,
                avatarBackgroundColor,
                relationShip,
                chatStatus,
                type,
                pickCount,
                bePickedcount,
                createTime,
                desc,
                userPicList,
                lastOnlineMsg,
                showLocation
            )
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = UserInfoCreator()

        // 性别: 0 为女性 ，1 为男性
        const val MALE = 1

        /**
         * FEMALE is a Byte while MALE is an Int; isMale tests only against MALE.
         */
        const val FEMALE: Byte = 0

        //  关系
        const val NO_RELATIONSHIP = 0  //  无关系
        const val I_FOLLOW_HIM = 10  //  我关注他
        const val HE_FOLLOW_ME = 20  //  他关注我
        const val FOLLOW_EACH_OTHER = 50  //  互相关注
        const val UNCOMPLETE_REGISTER = 30  //  未完善资料

    }

    // ChatStatus is parcelled as a single int. In UserInfo its field is marked @Transient, yet
    // writeToParcel still writes it.
    @Suppress("unused")
    data class ChatStatus(
        @SerializedName("chat_status") val status: Int
    ) : ParcelizeEntity {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flag: Int) {
            // The single int is the entire parcel payload, and ChatStatusCreator reads it back in
            // the same way.
            dest.writeInt(status)
        }

        class ChatStatusCreator : Parcelable.Creator<ChatStatus> {
            override fun createFromParcel(source: Parcel): ChatStatus {
                return ChatStatus(
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<ChatStatus?> {
                return arrayOfNulls(size)
            }


        }

        override fun toJson(): String {
            // Simply forwards to the ParcelizeEntity default.
            return super.toJson()
        }


        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ChatStatus> = ChatStatusCreator()

            /**
             * These are the possible values of status, ranging from 0 (no chat) to 3 (both users
             * have chatted).
             */
            const val NEVER_CHAT = 0
            const val HELLO_TO_USER = 1   //  hi 好友
            const val USER_SEND_HELLO = 2   //  好友给你hi
            const val CHAT_EACH_OTHER = 3   //  互相聊天
        }
    }
}
