/*
 * Shows the empty-profile row. Its join button navigates through RouteNavigator to the
 * pick_recommend_page destination. bindData hides that button unless the row is hosted in
 * MainActivity or the item belongs to the current user.
 */
package cn.com.cybetix.pick.app.main.profile.viewholder

import android.view.View
import android.view.ViewGroup
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.profile.ProfileAdapter
import app.route.RouteNavigator
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker as PageTracker
import app.util2.WindowUtils
import cn.com.cybetix.pick.widget.WeightLinearLayout

class ProfileEmptyViewHolder(itemView: View, pageTracker: PageTracker?) :
    BaseViewHolder(itemView, pageTracker) {
    init {
        itemView.findViewById<WeightLinearLayout>(R.id.ll_take_part_in_pick)?.setOnClickListener {
            RouteNavigator.navigate(
                itemContext, RouteActionBean(
                    destination = "pick_recommend_page"
                )
            )
        }
    }

    fun bindData(item: ProfileAdapter.EmptyItem?) {
        // A null item or null userInfo makes the comparison false, so the button is hidden unless
        // the context is MainActivity. In the kept case, visibility is left as it already is.
        if (itemContext is MainActivity || (item?.userInfo?.isSelf() == true)) {

        } else {
            itemView.findViewById<WeightLinearLayout>(R.id.ll_take_part_in_pick)?.visibility = View.GONE
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup, pageTracker: PageTracker?): ProfileEmptyViewHolder {
            return ProfileEmptyViewHolder(
                WindowUtils.inflateLayout(R.layout.item_profile_empty, parent),
                pageTracker
            )
        }
    }
}
