/*
 * Parcelable route description passed as an intent extra to RouteLoadingActivity, which picks a
 * loader from destination and reads the id from payload.
 */
package cn.com.cybetix.pick.app.route.entity

import cn.com.cybetix.pick.base.entity.ParcelizeEntity
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RouteActionBean(
        val payload: RoutePayloadBean? = null,
        val type: Int = 0,
        val destination: String?,
        val mediaType: String? = null,
        var requestType: String? = null,
        var cardID: Long? = 0,
        var sensorRouteTo: String? = null
) : ParcelizeEntity
