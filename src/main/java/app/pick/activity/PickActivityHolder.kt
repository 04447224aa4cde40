/*
 * Exposes an optional activity-with-picks and an optional wrapper (null unless overridden), and
 * derives the activity id from the first, giving 0L when it is absent.
 */
package app.pick.activity

import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo

interface PickActivityHolder {

    val activityWithPicks: ActivityInfoWithPicks?

    val wrapperPickInfo: WrapperPickInfo?
        get() = null

    fun activityIdOf(): Long {
        return activityWithPicks?.getActivityId() ?: 0L
    }

}
