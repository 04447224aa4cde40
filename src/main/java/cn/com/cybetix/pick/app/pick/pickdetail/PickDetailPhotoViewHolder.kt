/*
 * Builds the photo variant of a pick detail item: the base header is bound first, then the pick's
 * image is loaded into iv_photo. create inflates the matching layout.
 */
package cn.com.cybetix.pick.app.pick.pickdetail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import app.pick.model.Tracker
import app.util2.ImageLoader
import app.util2.WindowUtils

class PickDetailPhotoViewHolder(itemView: View, pageTracker: Tracker?) :
    PickDetailBaseInfoViewHolder(itemView, pageTracker) {

    override fun bindInfo(info: ProfilePickInfo?) {
        super.bindInfo(info)
        // A null info passes a null pickInfo straight to the loader.
        itemView.findViewById<ImageView>(R.id.iv_photo)?.let {
            ImageLoader.loadPickImage(
                it, info?.pickInfo
            )
        }
    }

    companion object {
        fun create(parent: ViewGroup, pageTracker: Tracker?): PickDetailPhotoViewHolder {
            val view = WindowUtils.inflateLayout(R.layout.item_profile_pick_detail_photo, parent)
            return PickDetailPhotoViewHolder(
                view,
                pageTracker
            )
        }
    }
}
