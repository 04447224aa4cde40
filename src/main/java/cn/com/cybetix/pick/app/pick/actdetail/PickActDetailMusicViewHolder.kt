/*
 * Shows a music-type pick in the act detail list with two stacked avatar cards, front and back. A
 * normal bind loads the current pick's avatar into the front image. playFlip swaps every front and
 * back reference, including the inherited frontImage and backImage, so the old card becomes the
 * back one. It then reloads both cards and animates the new front growing in while the old card
 * slides and turns away to one side. resetViews undoes those transforms and hides the back card,
 * and because of the swaps the layout view called front alternates after each flip.
 */
package cn.com.cybetix.pick.app.pick.actdetail

import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.viewholder.PickMusicViewHolder
import com.bumptech.glide.Glide
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.ImageLoader
import app.util2.WindowUtils

class PickActDetailMusicViewHolder(
        itemView: View,
        tracker: Tracker?,
        pickCallBack: PickCallback
) : PickMusicViewHolder(itemView, tracker, pickCallBack) {
    companion object {
        fun create(parent: ViewGroup, tracker: Tracker?, pickCallBack: PickCallback): PickActDetailMusicViewHolder {
            val itemView = WindowUtils.inflateLayout(R.layout.item_pick_actdetail_music, parent)
            return PickActDetailMusicViewHolder(itemView, tracker, pickCallBack)
        }
    }

    /**
     * These references are swapped by playFlip, so they do not stay tied to the view ids they were
     * first found with.
     */
    private var mFrontImageView: ImageView?
    private var mBackImageView: ImageView?

    private var mFrontContainer: View?
    private var mBackContainer: View?

    init {
        mFrontImageView = itemView.findViewById(R.id.iv_music_cover_front)
        mBackImageView = itemView.findViewById(R.id.iv_music_cover_back)
        mFrontContainer = itemView.findViewById(R.id.fl_music_front)
        mBackContainer = itemView.findViewById(R.id.fl_music_back)
    }

    override fun bind(position: Int, curInfo: PickInfo?, wrapperPickInfo: WrapperPickInfo?, isChanging: Boolean,
                      changePosition: Int) {
        super.bind(position, curInfo, wrapperPickInfo, isChanging, changePosition)
        if (!isChanging) {
            // The placeholder colour comes from the avatar's picColor and is shown both while
            // loading and when loading fails.
            val color = ImageLoader.uileColor2PlaceHolderColor(curInfo?.userInfo?.getDetailAvatar()?.picColor)
            mFrontImageView?.let {
                val drawable = ColorDrawable(color)
                Glide.with(itemView)
                    .load(curInfo?.userInfo?.getDetailAvatar()?.photoUrl)
                    .apply(ImageLoader.defaultOptions)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(mFrontImageView!!)
            }
        }
    }

    /**
     * Uses the same Glide setup as bind, but for any target, so playFlip can fill whichever image
     * view is front or back at the time.
     */
    fun loadAvatar(imageView: ImageView, curInfo: PickInfo?) {
        val color = ImageLoader.uileColor2PlaceHolderColor(curInfo?.userInfo?.getDetailAvatar()?.picColor)
        val drawable = ColorDrawable(color)
        Glide.with(imageView)
            .load(curInfo?.userInfo?.getDetailAvatar()?.photoUrl)
            .apply(ImageLoader.defaultOptions)
            .placeholder(drawable)
            .error(drawable)
            .into(imageView)
    }

    /**
     * Both cards go back to unit scale with no shift or rotation. Only the back card is hidden;
     * the front card's visibility is left as it is.
     */
    override fun resetViews() {
        mFrontContainer?.let {
            it.scaleX = 1.0f
            it.scaleY = 1.0f
            it.translationX = 0f
            it.rotation = 0f
        }
        mBackContainer?.let {
            it.visibility = View.GONE
            it.scaleX = 1.0f
            it.scaleY = 1.0f
            it.translationX = 0f
            it.rotation = 0f
        }
    }

    override fun playFlip(curInfo: PickInfo?) {
        // Both cards must be visible during the flip, because the old card animates on top of the
        // new one.
        mFrontContainer?.visibility = View.VISIBLE
        mBackContainer?.visibility = View.VISIBLE
        // 搞下顺序
        val tempFlipImage = frontImage
        frontImage = backImage
        backImage = tempFlipImage

        val tempFlipIV = mFrontImageView
        mFrontImageView = mBackImageView
        mBackImageView = tempFlipIV

        val tempView = mFrontContainer
        mFrontContainer = mBackContainer
        mBackContainer = tempView

        // After the swap the back container holds the old card, so raising it keeps it drawn over
        // the new front while it leaves.
        mBackContainer?.bringToFront()

        // The properties are copied to local vals so the null check below can smart-cast them.
        val nonNullFrontImage = frontImage
        val nonNullBackImage = backImage
        val nonNullFrontIV = mFrontImageView
        val nonNullBackIV = mBackImageView
        val nonNullFrontContainer = mFrontContainer
        val nonNullBackContainer = mBackContainer

        if (nonNullFrontImage != null && nonNullFrontIV != null
            && nonNullBackImage != null && nonNullBackIV != null
            && nonNullFrontContainer != null && nonNullBackContainer != null) {
            // 加载图片列表
            loadAvatar(nonNullFrontIV, curInfo)
            // The back card is reloaded only when there is an oldPickInfo; otherwise it keeps
            // whatever it showed before.
            wrapperPickInfo?.oldPickInfo?.let { loadAvatar(nonNullBackIV, it) }
            loadAnimCover(nonNullFrontImage, curInfo)
            wrapperPickInfo?.oldPickInfo?.let { loadAnimCover(nonNullBackImage, it) }

            // Taking the larger size gives both pivots the same box even if one container measured
            // smaller or zero.
            val changeContainerWidth = Math.max(nonNullFrontContainer.width, nonNullBackContainer.width)
            val changeContainerHeight = Math.max(nonNullFrontContainer.height, nonNullBackContainer.height)

            // 此处注意判断从左 还是 从右
            val rightRatio = if (pickIndex == 0) -1.0f else 1.0f

            nonNullFrontContainer.pivotX = changeContainerWidth / 2.0f
            nonNullFrontContainer.pivotY = changeContainerHeight / 2.0f

            // For pickIndex 0, rightRatio is -1 and the old card turns about its bottom-left
            // corner. With a width of 300 it moves 0 to -300 and rotates 0 to -90; other indexes
            // pivot bottom-right and go +300 and +90.
            if (pickIndex == 0) {
                nonNullBackContainer.pivotX = 0.0f
                nonNullBackContainer.pivotY = changeContainerHeight * 1.0f
            } else {
                nonNullBackContainer.pivotX = changeContainerWidth * 1.0f
                nonNullBackContainer.pivotY = changeContainerHeight * 1.0f
            }

            // The front scales from half to full size about its centre. Animators 2, 3, 6 and 7
            // run from a value to itself, so they only hold those properties fixed.
            val animator0 = ObjectAnimator.ofFloat(nonNullFrontContainer, View.SCALE_X, 0.5f, 1.0f)
            val animator1 = ObjectAnimator.ofFloat(nonNullFrontContainer, View.SCALE_Y, 0.5f, 1.0f)
            val animator2 = ObjectAnimator.ofFloat(nonNullFrontContainer, View.TRANSLATION_X, 0f, 0f)
            val animator3 = ObjectAnimator.ofFloat(nonNullFrontContainer, View.ROTATION, 0f, 0f)
            val animator4 = ObjectAnimator.ofFloat(nonNullBackContainer, View.TRANSLATION_X, 0.0f, changeContainerWidth * rightRatio)
            val animator5 = ObjectAnimator.ofFloat(nonNullBackContainer, View.ROTATION, 0f, 90 * rightRatio)
            val animator6 = ObjectAnimator.ofFloat(nonNullBackContainer, View.SCALE_X, 1.0f, 1.0f)
            val animator7 = ObjectAnimator.ofFloat(nonNullBackContainer, View.SCALE_Y, 1.0f, 1.0f)

            playFlipAnimators(animator0, animator1, animator2, animator3, animator4, animator5, animator6,
                animator7)
            // playFlipAnimators receives all eight animators, then the inherited animatorSet is
            // started.
            animatorSet.start()
        }
    }
}
