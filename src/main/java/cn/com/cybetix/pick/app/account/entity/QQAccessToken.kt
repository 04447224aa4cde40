/*
 * Mutable holder for an openid, an access token and an expiry time. It is parcelled as two strings
 * and then a long, in that order.
 */
package cn.com.cybetix.pick.app.account.entity

import android.os.Parcel
import android.os.Parcelable

import cn.com.cybetix.pick.base.entity.ParcelizeEntity

/**
 * The defaults allow an empty instance, with expireTime set to 0 until it is assigned.
 */
data class QQAccessToken(var openid: String? = null, var accessToken: String? = null, var expireTime: Long = 0) : ParcelizeEntity {

    companion object CREATOR : Parcelable.Creator<QQAccessToken> {
        override fun newArray(p0: Int): Array<QQAccessToken?> {
            return arrayOfNulls(p0)
        }

        /**
         * The read order must match writeToParcel: openid, accessToken, expireTime.
         */
        override fun createFromParcel(p0: Parcel): QQAccessToken {
            return QQAccessToken(p0.readString(), p0.readString(), p0.readLong())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.openid)
        parcel.writeString(accessToken)
        parcel.writeLong(expireTime)
    }
}
