/*
 * Builds the music variant of a pick detail item, adding a play control, a background photo and
 * the poster's avatar to the base header. The constructor wraps the fl_play container in a
 * PickPlayViewHolder once. bindInfo then runs the base binding, hands pickInfo to that player, and
 * loads the photo and avatar from the pick owner's detail avatar.
 */
package cn.com.cybetix.pick.app.pick.pickdetail

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.viewholder.PickPlayViewHolder
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.widget.WeightImageView
import app.pick.model.Tracker
import app.util2.ImageLoader
import app.util2.WindowUtils
import com.bumptech.glide.Glide

class PickDetailMusicViewHolder(itemView: View, pageTracker: Tracker?) :
    PickDetailBaseInfoViewHolder(itemView, pageTracker) {
    /**
     * Stays null when the layout lacks fl_play, and bindInfo then skips playback binding.
     */
    var playViewHolder: PickPlayViewHolder? = null

    init {
        itemView.findViewById<LinearLayout>(R.id.fl_play)?.let {
            playViewHolder = PickPlayViewHolder(it, pageTracker)
        }
    }

    override fun bindInfo(info: ProfilePickInfo?) {
        super.bindInfo(info)
        playViewHolder?.bindPick(info?.pickInfo)
        // Turns the avatar's picColor into the tint shown while the photo loads.
        val realColor: Int =
            ImageLoader.uileColor2PlaceHolderColor(info?.pickInfo?.userInfo?.getDetailAvatar()?.picColor)

        itemView.findViewById<ImageView>(R.id.iv_photo)?.apply {
            // The same drawable serves as placeholder and error, so a failed load keeps the tint
            // instead of an empty view.
            val colorDrawable = ColorDrawable(realColor)
            // Glide.with(itemView) ties the request to the view's lifecycle, and placeholder/error
            // are set after the default options so they take effect.
            Glide.with(itemView)
                .load(
                    info?.pickInfo?.userInfo?.getDetailAvatar()?.photoUrl
                )
                .apply(
                    ImageLoader.defaultOptions
                ).placeholder(colorDrawable).error(colorDrawable)
                .into(this)
        }
        itemView.findViewById<WeightImageView>(R.id.iv_avatar)
            ?.let {
                ImageLoader.loadUserPic(
                    it, info?.pickInfo?.userInfo?.getDetailAvatar()
                )
            }

    }

    companion object {
        /**
         * Inflates the music layout into parent.
         */
        fun create(parent: ViewGroup, pageTracker: Tracker?): PickDetailMusicViewHolder {
            val view = WindowUtils.inflateLayout(R.layout.item_profile_pick_detail_music, parent)
            return PickDetailMusicViewHolder(
                view,
                pageTracker
            )
        }
    }
}
