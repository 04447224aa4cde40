/*
 * Shows one pick as a photo card, with the pick image on the front face and the poster's avatar; a
 * tap on the avatar opens that user's profile.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.widget.ImageView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.ImageLoader

open class PickPhotoViewHolder(itemView: View, tracker: Tracker?, pickCallback: PickCallback?) : BasePickViewHolder(itemView, tracker, pickCallback) {


    companion object Factory {
        fun create(itemView: View, tracker: Tracker?, pickCallback: PickCallback?): PickPhotoViewHolder {
            return PickPhotoViewHolder(itemView, tracker, pickCallback)
        }
    }

    var photoView: ImageView? = itemView.findViewById(R.id.user_iv)

    init {
        lottieView?.setAnimation(2131689472)

        // The listener reads pickInfo at click time, so it follows the latest bind; with no user
        // info the tap does nothing.
        photoView?.setOnClickListener {
            pickInfo?.userInfo?.let { userInfo ->
                UserProfileActivity.launch(it.context, userInfo.userId)
            }
        }
    }

    /**
     * Stores the wrapper and side index after the base bind and shows the front face; when
     * animating, it leaves the image to playFlip instead of loading it directly.
     */
    override fun bind(position: Int, pickInfo: PickInfo?, wrapperPickInfo: WrapperPickInfo?, isAnimating: Boolean, clickIndex: Int) {
        super.bind(position, pickInfo, wrapperPickInfo, isAnimating, clickIndex)
        this.wrapperPickInfo = wrapperPickInfo
        pickIndex = position

        backImage?.visibility = View.INVISIBLE
        frontImage?.visibility = View.VISIBLE
        if (isAnimating) {
            playFlip(pickInfo)
        } else {
            frontImage?.let {
                ImageLoader.loadPickImage(it, pickInfo)
            }
        }
        // The avatar loads whether or not the card animates.
        photoView?.let {
            ImageLoader.loadUserPic(it, pickInfo?.userInfo?.getDetailAvatar())
        }
    }


}
