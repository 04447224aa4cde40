/*
 * Binds a music-type profile pick card: the shared info block, the poster's avatar and a play
 * control, and it opens the pick's detail page when the card is tapped. init builds the play and
 * info holders from child views once per inflated view. bind stores the current info, and the
 * click listener set in init reads it at tap time. A tap therefore always uses the most recently
 * bound item, and a tap before any bind, or after binding null, does nothing. Factory.create
 * inflates item_profile_pick_music under the given parent.
 */
package cn.com.cybetix.pick.app.main.profile.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.pick.viewholder.PickPlayViewHolder
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightImageView

import app.pick.model.Tracker as PageTracker
import app.route.RouteNavigator
import app.util2.ImageLoader
import app.util2.WindowUtils

class ProfilePickMusicViewHolder(itemView: View, tracker: PageTracker?) :
    BaseViewHolder(itemView, tracker) {
    /**
     * This is null when the layout has no play_music_icon; playViewHolder then stays null and bind
     * skips the play control.
     */
    var playContainer: View? = null
    var playViewHolder: PickPlayViewHolder? = null
    val infoViewHolder: ProfilePickInfoViewHolder
    /**
     * Only bind can change this value, and the click listener reads it.
     */
    var profileInfo: ProfilePickInfo? = null
        private set

    fun bind(info: ProfilePickInfo?) {
        profileInfo = info
        infoViewHolder.bind(info)
        itemView.findViewById<WeightImageView>(R.id.ic_user_avatar)?.let {
            ImageLoader.loadUserPic(it, info?.pickInfo?.userInfo?.getDetailAvatar())
        }
        // The play holder gets only the pickInfo part, which may be null.
        playViewHolder?.bindPick(info?.pickInfo)
    }

    companion object Factory {
        fun create(parent: ViewGroup, tracker: PageTracker?): ProfilePickMusicViewHolder =
            ProfilePickMusicViewHolder(
                WindowUtils.inflateLayout(R.layout.item_profile_pick_music, parent),
                tracker
            )
    }

    init {
        playContainer = itemView.findViewById(R.id.play_music_icon)
        playViewHolder = playContainer?.let { PickPlayViewHolder(it, tracker) }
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
        // infoViewHolder is a val, so it must be assigned here. The lookup result is passed where
        // a non-null View is expected, so the layout must contain ll_pick_message_view.
        infoViewHolder = ProfilePickInfoViewHolder(
            itemView.findViewById<LinearLayout>(R.id.ll_pick_message_view),
            tracker
        )
    }
}
