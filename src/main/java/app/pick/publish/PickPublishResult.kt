/*
 * Holds an optional ActivityInfoWithPicks and an optional PublishPickResponse; each is null unless
 * passed in.
 */
package app.pick.publish

import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.publish.entity.PublishPickResponse

class PickPublishResult(
    val pick: ActivityInfoWithPicks? = null,
    val response: PublishPickResponse? = null,
)
