/*
 * Replaces stale activity data in a BaseAdapter's list with a fresh ActivityInfoWithPicks.
 * updateAdapter takes the adapter's data copy and runs updateItem over a position range or the
 * whole list. It writes the list back and refreshes the adapter only when at least one item
 * matched the activity id. updateItem swaps the nested activity inside title wrappers and replaces
 * bare activity entries in the list.
 */
package app.pick.share

import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo
import cn.com.cybetix.pick.app.publish.entity.PublishPickResponse
import cn.com.cybetix.pick.base.BaseAdapter

object PickAdapterUpdater {

    /**
     * Position 0 maps to the pick at index 1 and any other position to index 0, so the caller gets
     * the other pick of the pair; the result is null when the list is too short.
     */
    fun getPickInfo(wrapperPickInfo: WrapperPickInfo?, pos: Int): PickInfo? {
        return if (pos == 0) {
            wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(1)
        } else {
            wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(0)
        }
    }

    fun updateAdapter(adapter: BaseAdapter?,
                      pickResponseBean: ActivityInfoWithPicks,
                      startPickInfo: PublishPickResponse? = null,
                      posStart: Int? = null,
                      posEnd: Int? = null): Boolean {
        val pickActivityId = pickResponseBean.getActivityId()
        if (adapter == null) {
            return false
        }
        val dataList: MutableList<Any?> = adapter.getDataCopy() as MutableList<Any?>
        // Only the given range is checked when a valid range is passed, otherwise every item
        val changed = if (posStart != null && posEnd != null && posStart >= 0 && posEnd >= posStart) {
            (posStart..posEnd).map { pos ->
                val data = dataList.getOrNull(pos)
                // Positions past the end of the list yield null and count as unchanged; for
                // example, range 3..5 on a 4-item list only really checks index 3.
                if (data == null) {
                    false
                } else {
                    updateItem(data, pickActivityId, pickResponseBean, dataList, startPickInfo)
                }
            }.any { it }
        } else {
            // map runs before any so that every item passes through updateItem; any alone would
            // stop at the first match and leave later matching items stale.
            dataList.map { data ->
                updateItem(data, pickActivityId, pickResponseBean, dataList, startPickInfo)
            }.any { it }
        }
        return if (changed) {
            adapter.setData(dataList)
            adapter.notifyDataSetChanged()
            true
        } else {
            false
        }
    }

    fun updateItem(data: Any?,
                   pickActivityId: Long,
                   fromList: ActivityInfoWithPicks?,
                   dataList: MutableList<Any?>?,
                   startPickInfo: PublishPickResponse?
    ): Boolean {
        if (data is WrapperPickTitleInfo) {
            with(data) {
                if (activityWithPicks?.getActivityId() == pickActivityId) {
                    // The wrapper now holds the same fromList object, so the hasPosted flag set
                    // below lands on the caller's ActivityInfoWithPicks too.
                    wrapperPickInfo?.activityInfoWithPicks = fromList
                    if (startPickInfo != null) {
                        wrapperPickInfo?.activityInfoWithPicks?.activityInfo?.hasPosted = true
                        wrapperPickInfo?.startPickInfo = startPickInfo
                    }
                    return true
                }
            }
        } else if (data is ActivityInfoWithPicks && data.getActivityId() == pickActivityId) {
            // indexOf finds the first equal entry, so only that one is replaced by this call.
            dataList?.indexOf(data)?.apply {
                if (this >= 0) {
                    dataList[this] = fromList// 更新数据源
                    return true
                }
            }
        }
        return false
    }
}
