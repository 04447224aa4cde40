/*
 * Models a chat participant that can pass through an Android Parcel; the companion builds one from
 * a UserInfo, and CREATOR rebuilds it by reading the fields in the order writeToParcel writes
 * them.
 */
package app.chat.model

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.UserInfo

data class Chatter(val id: Long,
                   val name: String,
                   val avatar: String,
                   val lastOnlineMsg: String? = null) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order is id, name, avatar, lastOnlineMsg; changing it here without changing
     * createFromParcel would mix up the fields.
     */
    override fun writeToParcel(dest: Parcel, flag: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(avatar)
        dest.writeString(lastOnlineMsg)
    }

    companion object FACTORY {

        fun fromUserInfo(userInfo: UserInfo): Chatter {
            // A null name or avatar becomes an empty string, so the two !! reads in
            // createFromParcel get non-null values.
            return Chatter(userInfo.userId, userInfo.userName ?: "", userInfo.avatar ?: "", userInfo.lastOnlineMsg)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Chatter> = object : Parcelable.Creator<Chatter> {

            override fun createFromParcel(source: Parcel): Chatter {
                return Chatter(source.readLong(), source.readString()!!, source.readString()!!, source.readString())
            }

            override fun newArray(size: Int): Array<Chatter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
