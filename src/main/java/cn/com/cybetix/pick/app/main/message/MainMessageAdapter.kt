/*
 * Maps message-list items to view types and binds them: MainMessageBean items get type 1 and
 * RecentMessage items get type 2, and both types are built with the same common view holder.
 */
package cn.com.cybetix.pick.app.main.message

import android.view.ViewGroup
import cn.com.cybetix.pick.app.main.message.entity.MainMessageBean
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.app.main.message.viewholder.MainMessageCommonViewHolder
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker as PageTracker

class MainMessageAdapter(pageTracker: PageTracker?) : BaseDiffAdapter(pageTracker) {

    companion object;

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
            when (viewType) {
                1 -> {
                    return MainMessageCommonViewHolder.create(parent, tracker)
                }
                2 -> {
                    return MainMessageCommonViewHolder.create(parent, tracker)
                }
            }
            // Any view type other than 1 or 2, such as one coming from the superclass fallback in
            // getItemViewType, produces no holder here.
            return null
    }

    override fun getItemViewType(position: Int): Int {
        when (val item = getItem(position)) {
            is MainMessageBean -> {
                return 1
            }
            is RecentMessage -> {
                return 2
            }
            else -> {
                return super.getItemViewType(position)
            }
        }
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // Base binding runs for every item; the holder's own bind is added only when the holder is
        // the common one and the item is a MainMessageBean, so RecentMessage rows get just the
        // base binding.
        super.bindItemViewHolder(holder, position)
        val item = getItem(position)
        if(holder is MainMessageCommonViewHolder && item is MainMessageBean) {
            holder.bind(item)
        }
    }
}
