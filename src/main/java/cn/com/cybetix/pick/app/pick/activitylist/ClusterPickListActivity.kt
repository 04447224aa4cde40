/*
 * Shows the same paged pick list as PickListActivity, but each page comes from
 * PickRepository.getClusterPicks; paging, refresh, empty and error handling are all inherited.
 */
package cn.com.cybetix.pick.app.pick.activitylist

import android.content.Context
import android.content.Intent
import app.pick.list.data.PickRepository
import cn.com.cybetix.pick.app.pick.entity.PickRecommendResponse
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.entity.AllResponse
import io.reactivex.Observable

class ClusterPickListActivity : PickListActivity() {

    companion object {
        fun newIntent(
            context: Context, type: String,
            title: String?,
        ): Intent {
            return Intent(context, ClusterPickListActivity::class.java).apply {
                putExtra(BaseActivity.extraDataKey, PickListData(type, title))
            }
        }
    }

    override fun loadPage(page: Int): Observable<AllResponse<List<PickRecommendResponse>>> {
        // The parent's loadData passes 0 on refresh, otherwise the stored next page; a null type
        // is sent as an empty string.
        return PickRepository.getClusterPicks(pickListData?.type.orEmpty(), page)
    }

    override fun getTrackerSource() = "activityAggregation"
}
