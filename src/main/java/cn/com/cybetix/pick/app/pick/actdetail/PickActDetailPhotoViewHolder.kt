package cn.com.cybetix.pick.app.pick.actdetail

import android.view.View
import android.view.ViewGroup
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.viewholder.PickPhotoViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.WeightImageView
import shared.common.core.pick.feature.callback.PickCallback
import app.pick.model.PageTracker
import app.util2.WindowUtils

/**
 * Photo card that only provides the detail layout and hands its cover and action frame to the base
 * holder.
 */
class PickActDetailPhotoViewHolder(
        itemView: View,
        tracker: PageTracker?,
        pickCallBack: PickCallback
) : PickPhotoViewHolder(itemView, tracker, pickCallBack) {
    companion object {
        fun create(parent: ViewGroup, tracker: PageTracker?, pickCallBack: PickCallback): PickActDetailPhotoViewHolder {
            val itemView = WindowUtils.inflateLayout(R.layout.item_pick_actdetail_front, parent)
            return PickActDetailPhotoViewHolder(itemView, tracker, pickCallBack)
        }
    }

    init {
        // These casts throw if the layout lacks these ids or uses other view types.
        setFrontImage(itemView.findViewById(R.id.iv_cover) as WeightImageView)
        setContentFrame(itemView.findViewById(R.id.fl_pick_action) as WeightFrameLayout)
    }
}
