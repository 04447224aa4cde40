/*
 * Carries the login result, including tokens, user details and third-party binding fields, and can
 * be written to and rebuilt from an Android Parcel. writeToParcel and CREATOR must agree on a
 * single field order. Each nested object is preceded by an int presence flag so that null can be
 * restored.
 */
package cn.com.cybetix.pick.app.account.api

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.Token
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import com.alibaba.fastjson.annotation.JSONField

/**
 * fastjson maps the JSON key userDetail to userInfo and reg_mode to regMode. The other properties
 * use their own names.
 */
data class LoginResponse(val token: Token?, val userId: Long, @JSONField(name = "userDetail") val userInfo: UserInfo?,
                         val imToken: String?, val thirdPartBindToken: String?, val thirdPartType: Int,
                         val openId: String?, val uid: Long, val realMobile: String?,
                         @JSONField(name = "reg_mode") val regMode: String?) : ParcelizeEntity {
    /**
     * This returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Writes 1 followed by the token's own data, or 0 alone for null. createFromParcel
            // reads this flag to decide whether Token.CREATOR reads next.
            if (this@LoginResponse.token != null) {
                writeInt(1)
                this@LoginResponse.token.writeToParcel(parcel, 0)
            }
            else writeInt(0)
            // userId sits between the two optional objects, so moving it requires the same move in
            // createFromParcel.
            writeLong(this@LoginResponse.userId)

            if (this@LoginResponse.userInfo != null) {
                writeInt(1)
                this@LoginResponse.userInfo.writeToParcel(parcel, 0)
            }
            else writeInt(0)
            // writeString accepts null, so the string fields need no presence flag.
            writeString(this@LoginResponse.imToken)
            writeString(this@LoginResponse.thirdPartBindToken)
            writeInt(this@LoginResponse.thirdPartType)
            writeString(this@LoginResponse.openId)
            writeLong(this@LoginResponse.uid)
            writeString(this@LoginResponse.realMobile)
            writeString(this@LoginResponse.regMode)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginResponse> {
            override fun createFromParcel(source: Parcel): LoginResponse {
                // Kotlin evaluates the arguments left to right, so the reads follow the write
                // order: flag and token, userId, flag and userInfo, then the remaining fields as
                // declared.
                return LoginResponse(
                        if (source.readInt() != 0) {
                            Token.CREATOR.createFromParcel(source)
                        } else null,
                        source.readLong(),
                        if (source.readInt() != 0) {
                            UserInfo.CREATOR.createFromParcel(source)
                        } else null,
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readLong(),
                        source.readString(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<LoginResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
