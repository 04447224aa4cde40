/*
 * Shows one WrapperPickInfo as two list rows, one per pick in its pickList. setWrapperPickInfo
 * keeps the object and hands the base diff adapter a two-entry list holding it twice.
 * getItemViewType picks each row's type from the pick at that row's own index, and the holder
 * factory builds a photo, music or finish holder for that type. Full binds read picks from the
 * stored wrapper, while partial binds use a PickItem payload that names which row is changing.
 */
package cn.com.cybetix.pick.app.pick.actdetail

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.viewholder.BasePickViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickFinishViewHolder
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.click.PickCallback
import app.pick.list.consumer.PickItem
import app.pick.model.Tracker

class PickActDetailAdapter(
        tracker: Tracker?,
        val pickCallBack: PickCallback
) : BaseDiffAdapter(tracker) {
    companion object {
        const val TYPE_PHOTO = 1
        const val TYPE_MUSIC = 2
        const val TYPE_COMPLETE = 3
    }

    @JvmField
    var wrapperPickInfo: WrapperPickInfo? = null

    /**
     * Any viewType other than the three constants gets no holder, so the type has to come from
     * getItemViewType's mapping.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? = when (viewType) {
        TYPE_PHOTO -> PickActDetailPhotoViewHolder.create(parent, tracker, pickCallBack)
        TYPE_MUSIC -> PickActDetailMusicViewHolder.create(parent, tracker, pickCallBack)
        TYPE_COMPLETE -> PickFinishViewHolder.create(parent, tracker, pickCallBack)
        else -> null
    }

    /**
     * A full refresh runs only when a RecyclerView is attached and it is idle and not computing
     * layout; otherwise the change is not redrawn here.
     */
    override fun onDataChanged() {
        // The base class update runs first, so the data is already replaced when the redraw below
        // is decided.
        super.onDataChanged()
        val recyclerView = recyclerViewRef?.get()
        if (recyclerView != null &&
                (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.isComputingLayout)
        ) {
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The row index doubles as the pickList index, so row 1 reads pickList[1]; a failed cast
        // or a one-pick list gives null and a finish row.
        val current = (getItem(position) as? WrapperPickInfo)?.activityInfoWithPicks?.pickList?.getOrNull(position)
        if (current == null || current.actPickType == -1) {
            return TYPE_COMPLETE
        }
        return when (current.actPickType) {
            0 -> TYPE_PHOTO
            // Pick types other than 0 and 10 fall back to the base class's type, which gets a
            // holder only if it is 1, 2 or 3.
            10 -> TYPE_MUSIC
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Only the first payload is checked; without a PickItem there, this method adds nothing to
        // the base bind.
        val obj0 = payloads.getOrNull(0)
        if (holder is BasePickViewHolder && obj0 is PickItem) {
            val info = obj0.pickInfo?.activityInfoWithPicks?.pickList?.getOrNull(position)
            // The last two arguments tell the holder whether this row is the one being changed,
            // e.g. row 0 with payload position 1 binds with false.
            holder.bind(position, info, obj0.pickInfo, position == obj0.position, obj0.position)
        }
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        val left = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(position)
        // 1 - position picks the other row: row 0 gets pickList[1] as right and row 1 gets
        // pickList[0], so the finish holder sees both picks.
        val right = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(1 - position)
        when (holder) {
            is PickActDetailPhotoViewHolder -> holder.bind(position, left, wrapperPickInfo)
            is PickActDetailMusicViewHolder -> holder.bind(position, left, wrapperPickInfo)
            is PickFinishViewHolder -> holder.bind(wrapperPickInfo, left, right, position)
        }
    }

    fun setWrapperPickInfo(e: WrapperPickInfo?) {
        wrapperPickInfo = e
        // The same object is listed twice so the adapter has exactly two rows.
        setData(listOf(e, e))
    }
}
