/*
 * Binds one music pick: the shared base binding, a nested play control, a cover built from the
 * pick owner's avatar, and an avatar that opens the owner's profile. Fields set in bind are read
 * later by the avatar click handler.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.widget.ImageView
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.ImageLoader
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import com.bumptech.glide.Glide

open class PickMusicViewHolder constructor(itemView: View, pageTracker: Tracker?, pickCallback: PickCallback?) : BasePickViewHolder(itemView, pageTracker, pickCallback) {
    protected var avatarView: ImageView? = null
    private var playContainer: View? = null
    protected var playViewHolder: PickPlayViewHolder? = null
    /**
     * The base bind runs before the play holder and the local fields are updated, and the cover or
     * flip step comes last.
     */
    override fun bind(position: Int, pickInfo: PickInfo?, bean: WrapperPickInfo?, flip: Boolean, index: Int) {
        super.bind(position, pickInfo, bean, flip, index)

        playViewHolder?.bindPick(pickInfo, flip)

        this.pickInfo = pickInfo
        wrapperPickInfo = bean
        pickIndex = position

        // A flipped slot plays the flip animation instead of loading the static cover.
        if (flip) {
            playFlip(pickInfo)
        } else {
            frontImage?.run { loadAnimCover(this, pickInfo) }
        }

        avatarView?.run {
            ImageLoader.loadUserPic(this, pickInfo?.userInfo?.getDetailAvatar())
        }
    }

    /**
     * Loads the user's avatar URL with a placeholder built from backgroundUrl, or from the
     * "#F2F2F2" string when that is null.
     */
    override fun loadAnimCover(imageView: ImageView, pickInfo: PickInfo?) {
        Glide.with(itemView)
                .load(pickInfo?.userInfo?.avatar)
                .apply(ImageLoader.placeholderOptions(pickInfo?.userInfo?.backgroundUrl ?: "#F2F2F2"))
                .into(imageView)
    }

    init {
        avatarView = itemView.findViewById(R.id.iv_avatar_pick_item_music)
        playContainer = itemView.findViewById(R.id.fl_pick_play_container)
        // The play holder exists only when the layout has the play container; otherwise the
        // bindPick call above is skipped.
        playViewHolder = playContainer?.run { PickPlayViewHolder(this, pageTracker) }

        avatarView?.run {
            // pickInfo is read at click time, so the profile opened belongs to the last bound
            // pick; a click does nothing when userInfo is null.
            setOnClickListener { view ->
                pickInfo?.userInfo?.let {
                    UserProfileActivity.launch(view.context, it.userId)
                }
            }
        }
    }

    companion object {

        fun create(itemView: View, pageTracker: Tracker?, pickCallback: PickCallback?): PickMusicViewHolder {
            return PickMusicViewHolder(itemView, pageTracker, pickCallback)
        }
    }
}
