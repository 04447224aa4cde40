/*
 * Holds the result of verifying a registration code and can be written to and rebuilt from an
 * Android Parcel. Its layout differs from LoginResponse: three nullable strings come first, then
 * the flagged token and user detail, then userId.
 */
package cn.com.cybetix.pick.app.account.api

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.Token
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

class VerifyRegisterCodeResponse(val imToken: String?, val realMobile: String?,
                                      val regMode: String?, val token: Token?,
                                      val userDetail: UserInfo?, val userId: Long) : ParcelizeEntity {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(this@VerifyRegisterCodeResponse.imToken)
            writeString(this@VerifyRegisterCodeResponse.realMobile)
            writeString(this@VerifyRegisterCodeResponse.regMode)
            // Writes 1 and then the token's data, or 0 alone. The flag tells createFromParcel
            // whether Token.CREATOR must read.
            if (this@VerifyRegisterCodeResponse.token != null) {
                writeInt(1)
                this@VerifyRegisterCodeResponse.token.writeToParcel(parcel, 0)
            } else writeInt(0)
            if (this@VerifyRegisterCodeResponse.userDetail != null) {
                writeInt(1)
                this@VerifyRegisterCodeResponse.userDetail.writeToParcel(parcel, 0)
            } else writeInt(0)
            // userId is written last, matching the final readLong in createFromParcel.
            writeLong(this@VerifyRegisterCodeResponse.userId)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VerifyRegisterCodeResponse> {
            override fun createFromParcel(source: Parcel): VerifyRegisterCodeResponse {
                // The arguments are evaluated in order, so each read consumes what writeToParcel
                // wrote in that position. Reordering either side shifts every later field.
                return VerifyRegisterCodeResponse(
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() != 0) Token.CREATOR.createFromParcel(source) else null,
                        if (source.readInt() != 0) UserInfo.CREATOR.createFromParcel(source) else null,
                        source.readLong()
                )
            }

            override fun newArray(size: Int): Array<VerifyRegisterCodeResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
