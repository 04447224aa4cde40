package app.pick.activity

import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo

interface PickActivityHolder {

    fun getActivityWithPicks(): ActivityInfoWithPicks?

    fun getWrapperPickInfo(): WrapperPickInfo? {
        return null
    }

    fun activityIdOf(): Long {
        // 0 when no activity is held, indistinguishable from a real id 0.
        return getActivityWithPicks()?.activityId ?: 0L
    }

}
