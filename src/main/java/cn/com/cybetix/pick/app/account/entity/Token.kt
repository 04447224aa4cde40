/*
 * Stores an access token, a refresh token and an optional integer type, and parcels them with a
 * presence flag ahead of the type.
 */
package cn.com.cybetix.pick.app.account.entity

import android.os.Parcel
import android.os.Parcelable
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * 用户token
 */
data class Token(val accessToken: String?, val refreshToken: String?,
                 val type: Int? = 0
) : ParcelizeEntity {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(accessToken)
        writeString(refreshToken)
        // A null type writes only 0; otherwise 1 then the value, so Token(a, r, 10) parcels as a,
        // r, 1, 10.
        if (type != null) {
            writeInt(1)
            writeInt(type)
        } else {
            writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Token> {
        override fun createFromParcel(parcel: Parcel): Token = with(parcel) {
            // The flag is read before the type, and a 0 flag restores null rather than the default
            // 0.
            Token(readString(), readString(), if (readInt() == 0) null else readInt())
        }

        override fun newArray(size: Int): Array<Token?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val AUTH_TYPE_REG = 1
        const val AUTH_TYPE_LOGIN = 10
        const val AUTH_TYPE_THIRD_PART_LOGIN = 11
        const val AUTH_TYPE_RE_LOGIN = 21
        @JvmField
        val CREATOR: Parcelable.Creator<Token> = Creator()
    }
}
