/*
 * Parcelable response carrying an optional activity with its picks and an optional button string.
 */
package cn.com.cybetix.pick.app.publish.entity

import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.base.entity.ParcelizeEntity

import kotlinx.android.parcel.Parcelize

@Parcelize
class PublishPickResponse(
        val activityWithPicks: ActivityInfoWithPicks?,
        val button: String? = null
) : ParcelizeEntity
