/*
 * Parcelable holder for a third-party login result: an integer type, an optional code and an
 * optional QQ access token.
 */
package account.entity.store

import android.os.Parcelable
import cn.com.cybetix.pick.app.account.entity.QQAccessToken
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ThirdPartyLoginData(
    val type:Int,
    val code:String?,
    val accessToken:QQAccessToken? = null
    ):Parcelable {
    companion object
}
