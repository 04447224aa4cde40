/*
 * Parcelable route payload. Its id is required, and the activity and user fields are mutable so
 * loaders can fill them in before navigation.
 */
package cn.com.cybetix.pick.app.route.entity

import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RoutePayloadBean(
    val type: String? = null,
    val title: String? = null,
    val url: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val webColor: String? = null,
    val id: Long,
    var activityInfoWithPicks: ActivityInfoWithPicks? = null,
    var userInfo: UserInfo? = null
) : ParcelizeEntity {

    /**
     * Lists only the fields up to id, leaving out activityInfoWithPicks and userInfo.
     */
    override fun toString(): String {
        return "RoutePayloadBean(type=$type, title=$title, url=$url, name=$name, icon=$icon, webColor=$webColor, id=$id)"
    }
}
