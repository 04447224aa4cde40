/*
 * Binds a photo-type profile pick card: it writes the beat count, hands the shared title, subtitle
 * and avatar block to ProfilePickInfoViewHolder, and loads the pick image. As in the music card,
 * bind stores the info, and the click listener set once in init opens the detail page for the most
 * recently bound item. A tap does nothing while no info is bound. Factory.create inflates
 * item_profile_pick_photo under the given parent.
 */
package cn.com.cybetix.pick.app.main.profile.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightImageView

import app.pick.model.Tracker as PageTracker
import app.route.RouteNavigator
import app.util2.ImageLoader
import app.util2.WindowUtils

class ProfilePickPhotoViewHolder(itemView: View, tracker: PageTracker?) :
    BaseViewHolder(itemView, tracker) {
    val infoViewHolder: ProfilePickInfoViewHolder
    var profileInfo: ProfilePickInfo? = null
        private set

    companion object Factory {
        fun create(parent: ViewGroup, tracker: PageTracker?): ProfilePickPhotoViewHolder =
            ProfilePickPhotoViewHolder(
                WindowUtils.inflateLayout(R.layout.item_profile_pick_photo, parent),
                tracker
            )
    }

    fun bind(info: ProfilePickInfo?) {
        profileInfo = info
        // The template uses defeatedCount as it is, with no 0 default.
        itemView.findViewById<TextView>(R.id.tv_beat_count)?.text = "击败 ${info?.defeatedCount} 人"
        infoViewHolder.bind(info)
        itemView.findViewById<WeightImageView>(R.id.iv_pick_photo)?.let {
            // The loader gets the whole pickInfo, which may be null.
            ImageLoader.loadPickImage(it, info?.pickInfo)
        }
    }

    init {
        itemView.setOnClickListener {
            profileInfo?.let {
                RouteNavigator.startIntent(
                    itemContext,
                    PickDetailActivity.createIntent(
                        itemView.context,
                        it
                    )
                )
            }
        }
        // The lookup result goes to a non-null View parameter, so the layout must contain
        // ll_pick_message_view.
        infoViewHolder = ProfilePickInfoViewHolder(
            itemView.findViewById<LinearLayout>(R.id.ll_pick_message_view),
            tracker
        )
    }
}
