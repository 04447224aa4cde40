/*
 * Holds one row of the recent-conversations list: sender id, avatar, name, last content, time and
 * unread count, all Parcelable. A userId of "-1" marks the stranger row, which createStranger
 * builds and isStranger detects. The properties are read-only, but clearUnreadCount and update
 * overwrite their backing fields by reflection, so every holder of the same instance sees the new
 * values.
 */
package cn.com.cybetix.pick.app.main.message.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class RecentMessage(
    val userId: String?,
    val avatar: String,
    val name: String,
    val content: String?,
    val time: Long,
    val unreadCount: Int
) : ParcelizeEntity {

    /**
     * Used when only the id is known; avatar and name start empty until update fills them.
     */
    constructor(id: String, content: String, time: Long, unreadCount: Int) : this(id, "", "", content, time, unreadCount)

    companion object {
        const val STRANGER_ID = "-1"

        fun isStranger(m: RecentMessage) : Boolean {
            // The constant is on the left, so a null userId just returns false.
            return STRANGER_ID == m.userId
        }

        fun createStranger(content: String, time: Long, unreadCount: Int) : RecentMessage {
            return RecentMessage(STRANGER_ID, "", "", content, time, unreadCount)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<RecentMessage> {
            override fun createFromParcel(parcel: Parcel): RecentMessage {
                // Reads in writeToParcel's order; avatar and name are asserted non-null, which
                // holds for parcels written by writeToParcel because those properties are
                // non-null.
                return RecentMessage(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<RecentMessage?> = arrayOfNulls(size)
        }
    }

    fun clearUnreadCount() {
        //反射重置未读数量
        try {
            // The field is looked up by the property's name, so renaming unreadCount makes this
            // throw NoSuchFieldException, which is caught and printed, leaving the count
            // unchanged.
            val declaredField = this.javaClass.getDeclaredField("unreadCount")
            declaredField.isAccessible = true
            declaredField.set(this, 0)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    fun update(avatar: String, name: String) {
        // Each field is written only when the new value differs from the current one.
        if (avatar != this.avatar) {
            //反射更新头像
            try {
                val declaredField = this.javaClass.getDeclaredField("avatar")
                declaredField.isAccessible = true
                declaredField.set(this, avatar)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        if (name != this.name) {
            //反射更新昵称
            try {
                val declaredField = this.javaClass.getDeclaredField("name")
                declaredField.isAccessible = true
                declaredField.set(this, name)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeString(content)
        parcel.writeLong(time)
        parcel.writeInt(unreadCount)
    }

}
