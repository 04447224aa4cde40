/*
 * Shows two filter images whose taps navigate through routes held by the bound PickFilterBean.
 * iv_filter_1 uses picGotoAction and iv_filter_2 uses audioGotoAction. Both listeners are set once
 * in init and read filterBean at tap time, so a null bean or a null action makes the tap do
 * nothing.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickFilterBean
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightImageView
import app.route.RouteNavigator
import app.pick.model.Tracker
import app.util2.WindowUtils

class PickFilterViewHolder(itemView: View, tracker: Tracker?) : BaseViewHolder(itemView, tracker) {

    var filterBean: PickFilterBean? = null
        private set

    init {
        itemView.findViewById<WeightImageView>(R.id.iv_filter_1)?.setOnClickListener {
            this.filterBean?.picGotoAction?.let {
                RouteNavigator.navigate(itemContext, it)
            }
        }
        itemView.findViewById<WeightImageView>(R.id.iv_filter_2)?.setOnClickListener {
            this.filterBean?.audioGotoAction?.let {
                RouteNavigator.navigate(itemContext, it)
            }
        }
    }

    /**
     * Only the bean is stored; the images are left as the layout supplies them.
     */
    fun bind(item: PickFilterBean?) {
        filterBean = item
    }

    companion object {

        fun create(parent: ViewGroup, tracker: Tracker?): PickFilterViewHolder {
            return PickFilterViewHolder(WindowUtils.inflateLayout(R.layout.item_pick_filter, parent), tracker)
        }

    }
}
