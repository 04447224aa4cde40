/*
 * Lays out a row with a left and a right pick side, each showing either a photo card or a finish
 * placeholder. Construction finds four frame slots, builds one finish holder per finish slot, and
 * assigns photo holders into the inherited primary and secondary fields. bindAt runs the base
 * binding, then showPicks, then bindStartPick. showPicks hides every slot, reveals slots according
 * to which sides have a pick with a media type, and then binds both photo holders.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.WindowUtils

class PickPhotoOutViewHolder(itemView: View, tracker: Tracker?, pickCallback: PickCallback?) : BasePickOutViewHolder(itemView, tracker, pickCallback) {

    companion object Factory {
        fun create(parent: ViewGroup, tracker: Tracker?, pickCallback: PickCallback?): PickPhotoOutViewHolder {
            val itemView = WindowUtils.inflateLayout(2131492997, parent)
            return PickPhotoOutViewHolder(itemView, tracker, pickCallback)
        }
    }

    /**
     * The !! throws during construction if the layout lacks this id, and the same holds for the
     * other three slots.
     */
    private val mPhotoSlotOne: ViewGroup = itemView.findViewById<FrameLayout>(R.id.fl_photo_1)!!
    private val mPhotoSlotTwo: ViewGroup = itemView.findViewById<FrameLayout>(R.id.fl_photo_2)!!

    private val mFinishSlotOne: ViewGroup = itemView.findViewById<FrameLayout>(R.id.fl_small_finish)!!
    private val mFinishSlotTwo: ViewGroup = itemView.findViewById<FrameLayout>(R.id.fl_small_finish2)!!

    private val mFinishHolderOne = PickFinishViewHolder.create(mFinishSlotOne, tracker, actionCallback)
    private val mFinishHolderTwo = PickFinishViewHolder.create(mFinishSlotTwo, tracker, actionCallback)

    /**
     * Must stay below the slot properties, since Kotlin runs initializers and init blocks in
     * textual order.
     */
    init {
        primaryPickViewHolder = PickPhotoViewHolder.create(mPhotoSlotOne, tracker, actionCallback)
        secondaryPickViewHolder = PickPhotoViewHolder.create(mPhotoSlotTwo, tracker, actionCallback)
    }

    /**
     * Both branches set a colour, so a reused holder does not keep a previous row's black; null
     * info gives transparent.
     */
    override fun updateBackground(info: WrapperPickInfo?) {
        super.updateBackground(info)
        if (info?.activityInfoWithPicks?.isContainGroupOrLimited() == true) {
            itemView.setBackgroundColor(Color.BLACK)
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun bindAt(position: Int, info: WrapperPickInfo?) {
        super.bindAt(position, info)
        showPicks(info, position)
        bindStartPick()
    }

    fun showPicks(wrapperPickInfo: WrapperPickInfo?, position: Int) {
        val leftPick = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(0)
        val rightPick = wrapperPickInfo?.activityInfoWithPicks?.pickList?.getOrNull(1)

        // Resetting all four slots first stops visibility from a previous bind from leaking into
        // this one.
        mPhotoSlotOne.visibility = View.GONE
        mPhotoSlotTwo.visibility = View.GONE

        mFinishSlotOne.visibility = View.GONE
        mFinishSlotTwo.visibility = View.GONE

        // -1 marks a side with no pick or no media type. Example: one pick of type 2 gives left 2
        // and right -1, so photo slot one and finish slot two show.
        val leftMediaType = leftPick?.mediaType ?: -1
        val rightMediaType = rightPick?.mediaType ?: -1

        if (leftMediaType != -1 && rightMediaType != -1) {
            //两张图
            mPhotoSlotOne.visibility = View.VISIBLE
            mPhotoSlotTwo.visibility = View.VISIBLE
        } else if (leftMediaType == -1
            && rightMediaType == -1
        ) {
            //两边都没有图
            mFinishSlotOne.visibility = View.VISIBLE
            mFinishSlotTwo.visibility = View.VISIBLE
            mFinishHolderOne.bind(wrapperPickInfo, leftPick, rightPick, 0)
            mFinishHolderTwo.bind(wrapperPickInfo, rightPick, leftPick, 1)
        } else if ((leftPick?.mediaType ?: -1) == -1) {//左边没有图，右边是图
            mPhotoSlotTwo.visibility = View.VISIBLE
            mFinishSlotOne.visibility = View.VISIBLE
            mFinishHolderOne.bind(wrapperPickInfo, leftPick, rightPick, 0)
        } else if ((rightPick?.mediaType ?: -1) == -1) { //左边是图片，右边没有图
            mPhotoSlotOne.visibility = View.VISIBLE
            mFinishSlotTwo.visibility = View.VISIBLE
            // Only slot two hosts a finish view here. It is bound as side 1, with the missing
            // right pick passed first.
            mFinishHolderTwo.bind(wrapperPickInfo, rightPick, leftPick, 1)
        } else {
            mPhotoSlotOne.visibility = View.VISIBLE
            mPhotoSlotTwo.visibility
        }

        // Photo holders are bound even when their slot is hidden. Only the side whose index equals
        // position animates, so 0 animates left, 1 animates right and any other value animates
        // neither.
        primaryPickViewHolder?.bind(0, leftPick, wrapperPickInfo, position == 0, position)
        secondaryPickViewHolder?.bind(1, rightPick, wrapperPickInfo, position == 1, position)
    }

}
