/*
 * Shows one user's pick entry with a pick count, an avatar and user info, and plays a pick
 * animation when the entry is marked picked. The constructor builds two animator sets once, and
 * `bind` chains them in `animSet` so `pickAnim` runs before `revertAnim` brings the content back.
 * When `bind` does not animate, it sets the alphas directly, so a reused holder starts from a
 * fixed state. A nested `PickUserInfoViewHolder` wraps `contentView` and gets the same `PickInfo`
 * on every bind.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.pick.model.Tracker
import app.util2.ActivityLogger
import app.util2.ImageLoader

class PickUserAnimViewHolder(itemView: View, pageTracker: Tracker?) : BaseViewHolder(itemView, pageTracker) {
    private var countText: TextView? = null
    private var avatar: ImageView? = null
    private var scaleView: View? = null
    private var contentView: View? = null
    private var fadeOutView: View? = null
    private var userInfoHolder: PickUserInfoViewHolder? = null

    private val animSet = AnimatorSet()
    /**
     * The pick phase lasts 600 ms and the revert phase 200 ms.
     */
    private var pickAnim: AnimatorSet = AnimatorSet().setDuration(600)
    var revertAnim: AnimatorSet = AnimatorSet().setDuration(200)
        private set

    init {
        countText = itemView.findViewById(R.id.countText)
        avatar = itemView.findViewById(R.id.avatar)
        scaleView = itemView.findViewById(R.id.scaleView)
        fadeOutView = itemView.findViewById(R.id.fadeOutView)
        contentView = itemView.findViewById(R.id.contentView)
        contentView?.let { userInfoHolder = PickUserInfoViewHolder(it, pageTracker) }
        // The profile opens only for picked entries that have user info.
        contentView?.setOnClickListener {
            pickInfo?.userInfo?.let { userInfo ->
                if (pickInfo?.isPicked == true) {
                    UserProfileActivity.launch(it.context, userInfo.userId)
                }
            }
        }
        // `pickAnim` scales `scaleView` through 0.5, 1.2 and 1, fades `fadeOutView` in, and holds
        // `contentView` at alpha 0. `revertAnim` then fades `contentView` in and `fadeOutView`
        // out.
        if (scaleView != null && contentView != null) {
            pickAnim.playTogether(
                ObjectAnimator.ofFloat(scaleView, View.SCALE_X, 0.5f, 1.2f, 1f),
                ObjectAnimator.ofFloat(scaleView, View.SCALE_Y, 0.5f, 1.2f, 1f),
                ObjectAnimator.ofFloat(fadeOutView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(contentView, View.ALPHA, 0f, 0f))
            revertAnim.playTogether(
                ObjectAnimator.ofFloat(contentView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(fadeOutView, View.ALPHA, 1f, 0f))
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(position: Int, pickInfo: PickInfo?, info:WrapperPickInfo?,noAnim: Boolean, activePosition: Int) {

        this.pickInfo = pickInfo
        countText?.text = "${pickInfo?.totalPickedCount ?: 0}个PICK"
        userInfoHolder?.bind(pickInfo)
        avatar?.let { imageView -> ImageLoader.loadUserPic(imageView, pickInfo?.userInfo?.getDetailAvatar()) }
        // For example, with `activePosition` 3, position 5, `isPicked` true and `noAnim` false,
        // the entry animates. With `activePosition` -1, or 5, it stays static.
        if (itemView.visibility == View.VISIBLE && !noAnim && activePosition != position && activePosition >= 0 && pickInfo?.isPicked == true) {
            // Cancelling first makes a rebind during an animation start over.
            animSet.cancel()
            // The sequence is attached only on the first animated bind. Later binds reuse the same
            // children.
            if (animSet.childAnimations?.size?:0 <= 0) {
                animSet.playSequentially(pickAnim, revertAnim)
            }
            animSet.start()

            ActivityLogger.instance.logError("做动画","${itemView.hashCode()}--${pickInfo.isPicked}--${pickInfo.getPickFlatCount()?.pickedCount}")
        } else {
            // This resets to the end state: content fully visible and the overlay hidden.
            fadeOutView?.alpha = 0f
            contentView?.alpha = 1f
        }
    }

    var pickInfo: PickInfo? = null
        private set

    companion object {
        fun create(itemView: View, pageTracker: Tracker?): PickUserAnimViewHolder {
            return PickUserAnimViewHolder(itemView, pageTracker)
        }
    }
}
