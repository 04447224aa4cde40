/*
 * Holds one recommendation response marked JsonSerializable, with nullable payload sections and an
 * integer activityResType; activityWithPicks and clusterInfo can be reassigned after creation,
 * while the rest are fixed.
 */
package cn.com.cybetix.pick.app.pick.entity

import app.json.JsonSerializable

class PickRecommendResponse(
    val activityResType: Int,
    var activityWithPicks: ActivityInfoWithPicks?,
    val recommendHeader: PickFilterBean?,//筛选头
    val bannerInfo: PickBannerInfo?,//banner
    val activityGroupResponse: ActivityGroupResponse?,
    var clusterInfo: ClusterInfo?,//集群
    val msgInfoList: List<PickMsgInfo>?,//消息
) : JsonSerializable {

    /**
     * Named integer codes with gaps between their values (0, 1, 5, 10, 15, 17, 20).
     */
    companion object {
        const val NORMAL_ACTIVITY = 0
        const val GROUP_ACTIVITY = 1
        const val FILTER = 5
        const val PICK_BANNER = 10
        const val TYPE_NEW_USER_GUIDE = 15   //新人指引
        const val TYPE_BANNER_MSG = 17  //banner 中的消息
        const val TYPE_CLUSTER = 20 //聚类
    }
}
