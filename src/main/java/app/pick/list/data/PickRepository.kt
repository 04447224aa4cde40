/*
 * Wraps PickApi calls and turns paged recommendation responses into the flat, mixed-type row list
 * that the pick adapter shows. Each network method builds a PickApi service through
 * RetrofitManager on every call and returns its Observable without subscribing. buildListItems
 * walks the entries in server order. Through appendWrapperItems it expands each activity into a
 * fixed sequence of rows that share one WrapperPickInfo, and PickListPresenter.onGuide relies on
 * that sequence to find a pick's guide row.
 */
package app.pick.list.data

import app.net.RetrofitManager
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickBannerMsgBean
import cn.com.cybetix.pick.app.pick.entity.PickExtraInfo
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.PickMsgInfo
import cn.com.cybetix.pick.app.pick.entity.PickNewUserGuideBean
import cn.com.cybetix.pick.app.pick.entity.PickRecommendResponse
import cn.com.cybetix.pick.app.pick.entity.WrapperGroupTitleBean
import cn.com.cybetix.pick.app.pick.entity.WrapperLimitTimeChallengeBean
import cn.com.cybetix.pick.app.pick.entity.WrapperPickBottomInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickChangeOneInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickUserGuideInfo
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.publish.entity.PublishPickResponse
import cn.com.cybetix.pick.base.entity.AllResponse
import cn.com.cybetix.pick.base.entity.BaseResponse
import io.reactivex.Observable

object PickRepository {

    fun getRecommendPicks(page: Int): Observable<AllResponse<List<PickRecommendResponse>>> {
        val retrofit = RetrofitManager.buildService(PickApi::class.java)
        return retrofit.getRecommendPickList(page)
    }

    fun getAggregationPicks(pageDataId: String, page: Int): Observable<AllResponse<List<PickRecommendResponse>>> {
        val retrofit = RetrofitManager.buildService(PickApi::class.java)
        return retrofit.getAggregationPickList(pageDataId, page)
    }

    fun getClusterPicks(clusterId: String, page: Int): Observable<AllResponse<List<PickRecommendResponse>>> {
        val retrofit = RetrofitManager.buildService(PickApi::class.java)
        return retrofit.getClusterPickList(clusterId, page)
    }

    fun getProfilePick(pickId: Long): Observable<ProfilePickInfo> {
        val retrofit = RetrofitManager.buildService(PickApi::class.java)
        return retrofit.getActivityWithPick(pickId)
    }

    fun getActivityDetail(activityId: Long): Observable<ActivityInfoWithPicks> {
        val retrofit = RetrofitManager.buildService(PickApi::class.java)
        return retrofit.getActivityDetail(activityId)
    }

    /**
     * 投票或更换所选作品
     */
    fun selectOrChangePick(first: PickInfo?, second: PickInfo?, isChange: Boolean): Observable<BaseResponse<PickInfo, PickExtraInfo>> {
        // A null pick is sent as id 0; the request is still made.
        val firstPickId = first?.reallyPickId ?: 0
        val secondPickId = second?.reallyPickId ?: 0

        // Changing sends second as pickId and first as anotherPickId, whereas selecting sends
        // first as the selected pick and second as the unselected one.
        return if (isChange) {
            RetrofitManager.buildService(PickApi::class.java).changePick(secondPickId, firstPickId)
        } else {
            RetrofitManager.buildService(PickApi::class.java).selectPick(firstPickId, secondPickId)
        }
    }

    fun getSubActivity(topActivityId: Long, subActivityId: Long): Observable<ActivityInfoWithPicks> {
        val retrofit = RetrofitManager.buildService(PickApi::class.java)
        return retrofit.getSubActivity(topActivityId, subActivityId)
    }

    /**
     * duration defaults to null, which leaves it out of the form body.
     */
    fun publishPick(activityId: Long, contentType: Int, mediaType: Int, contentUrl: String, duration: Long? = null): Observable<PublishPickResponse> {
        return RetrofitManager.buildService(PickApi::class.java).publishPick(activityId, contentType, mediaType, contentUrl, duration)
    }

    fun deletePick(pickId: Long): Observable<Int> {
        return RetrofitManager.buildService(PickApi::class.java).deletePick(pickId)
    }

    /**
     * 提取作品列表数据
     */
    fun buildListItems(response: AllResponse<List<PickRecommendResponse>>?): ArrayList<Any> {
        // A null response or null data gives an empty list. Unknown or null types add nothing, and
        // so do types 5, 10 and 20 without their payload. Example: entries of types 5, 0
        // (ungrouped, not limited) and 15 give 6 rows: header, title, wrapper, bottom, guide and a
        // new-user guide bean.
        val listItems = ArrayList<Any>()
        val dataList = response?.data ?: ArrayList()
        dataList.forEach {
            when (it?.activityResType) {
                0 -> {
                    appendWrapperItems(it, listItems)
                }
                1 -> {
                    // A grouped entry is reshaped into the type 0 form: the sub-activity takes the
                    // group info and becomes activityWithPicks, which mutates the response object.
                    // The entry is dropped if either part is missing.
                    val group = it?.activityGroupResponse
                    if (group != null && group.subActivity != null && group.activityGroupInfo != null) {
                        group.subActivity?.groupInfo = group.activityGroupInfo
                        it?.activityWithPicks = group.subActivity
                        appendWrapperItems(it, listItems)
                    }
                }
                5 -> {
                    val recommendHeader = it?.recommendHeader
                    if (recommendHeader != null) {
                        listItems.add(recommendHeader)
                    }
                }
                10 -> {
                    val bannerInfo = it?.bannerInfo
                    if (bannerInfo != null) {
                        listItems.add(bannerInfo)
                    }
                }
                17 -> {
                    var msgInfoList: List<PickMsgInfo>? = it?.msgInfoList
                    // An empty message list is treated like a missing one, so no empty banner row
                    // is added.
                    if (msgInfoList != null && msgInfoList.isEmpty()) {
                        msgInfoList = null
                    }
                    if (msgInfoList != null) {
                        listItems.add(PickBannerMsgBean(msgInfoList))
                    }
                }
                20 -> {
                    val clusterInfo = it?.clusterInfo
                    if (clusterInfo != null) {
                        listItems.add(clusterInfo)
                    }
                }
                15 -> {
                    // Added whatever the entry's other fields hold; each such entry adds a new
                    // bean.
                    listItems.add(PickNewUserGuideBean())
                }
                else -> {

                }
            }
        }

        return listItems
    }

    /**
     * 组装Pick作品相关信息，包含标题、引导等信息
     */
    private fun appendWrapperItems(it: PickRecommendResponse?, list: ArrayList<Any>) {
        // Per activity the rows are: an optional limit-time or group-title header, then title, the
        // wrapper, bottom, change-one for grouped activities only, then the guide. The guide
        // therefore sits two rows after the wrapper without a group and three with one. A missing
        // activityWithPicks adds no rows.
        val currentActivity = it?.activityWithPicks
        if (currentActivity != null) {
            val wrapper = WrapperPickInfo(currentActivity)
            val groupActivity = currentActivity.groupInfo
            val activityInfo = currentActivity.activityInfo
            // When a group exists, only its limit-time flag counts; activityInfo's flag counts
            // only for ungrouped activities. A limited grouped activity gets the limit-time header
            // instead of the group title but still gets its change-one row.
            if ((groupActivity != null && groupActivity.isLimitTimeActivity())
                    || (currentActivity.groupInfo == null && activityInfo != null && activityInfo.isLimitTimeActivity())) {
                list.add(WrapperLimitTimeChallengeBean(wrapper))
            } else if (currentActivity.groupInfo != null) {
                list.add(WrapperGroupTitleBean(wrapper))
            }

            list.add(WrapperPickTitleInfo(wrapper))
            list.add(wrapper)
            list.add(WrapperPickBottomInfo(wrapper))
            if (currentActivity.groupInfo != null) {
                list.add(WrapperPickChangeOneInfo(wrapper))
            }
            list.add(WrapperPickUserGuideInfo(wrapper))
        }
    }
}
