/*
 * Shows a photo-type pick in the act detail list by inflating its own layout. It points the
 * inherited frontImage and contentFrame at views in that layout and leaves all binding to
 * PickPhotoViewHolder.
 */
package cn.com.cybetix.pick.app.pick.actdetail

import android.view.View
import android.view.ViewGroup
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.viewholder.PickPhotoViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.WeightImageView
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.WindowUtils

class PickActDetailPhotoViewHolder(
        itemView: View,
        tracker: Tracker?,
        pickCallBack: PickCallback
) : PickPhotoViewHolder(itemView, tracker, pickCallBack) {
    companion object {
        fun create(parent: ViewGroup, tracker: Tracker?, pickCallBack: PickCallback): PickActDetailPhotoViewHolder {
            val itemView = WindowUtils.inflateLayout(R.layout.item_pick_actdetail_front, parent)
            return PickActDetailPhotoViewHolder(itemView, tracker, pickCallBack)
        }
    }

    init {
        // The non-null casts throw if the layout lacks either id, so a layout change fails at
        // holder creation.
        frontImage = itemView.findViewById<WeightImageView>(R.id.iv_cover) as WeightImageView
        contentFrame = itemView.findViewById<WeightFrameLayout>(R.id.fl_pick_action) as WeightFrameLayout
    }
}
