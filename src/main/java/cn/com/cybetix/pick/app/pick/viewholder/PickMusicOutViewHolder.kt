/*
 * Lays out one row with two pick slots; each slot shows either a music pick view or a smaller
 * finish view. init builds two finish holders and two music holders over fixed child layouts and
 * stores the music holders in the base class's primary and secondary fields. bindAt runs the base
 * binding, then bindPicks chooses per slot which view is visible, then bindStartPick runs.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.widget.WeightFrameLayout

class PickMusicOutViewHolder(itemView: View, pageTracker: Tracker?, pickCallback: PickCallback?) : BasePickOutViewHolder(itemView, pageTracker, pickCallback) {
    private val photoLayout1: ViewGroup
    private val photoLayout2: ViewGroup
    private val finishHolder1: PickFinishViewHolder
    private val finishHolder2: PickFinishViewHolder
    private val finishLayout1: ViewGroup
    private val finishLayout2: ViewGroup

    init {
        // The non-null assertions make construction throw if the inflated layout lacks any of
        // these ids.
        photoLayout1 = itemView.findViewById(R.id.fl_photo_1)!!
        photoLayout2 = itemView.findViewById(R.id.fl_photo_2)!!
        finishLayout1 = itemView.findViewById(R.id.fl_small_finish)!!
        finishLayout2 = itemView.findViewById(R.id.fl_small_finish2)!!

        finishHolder1 = PickFinishViewHolder.create(finishLayout1, pageTracker, actionCallback)
        finishHolder2 = PickFinishViewHolder.create(finishLayout2, pageTracker, actionCallback)

        primaryPickViewHolder = PickMusicViewHolder.create(photoLayout1, pageTracker, actionCallback)
        secondaryPickViewHolder = PickMusicViewHolder.create(photoLayout2, pageTracker, actionCallback)

        finishHolder1.itemView.findViewById<WeightFrameLayout>(R.id.wfl_outlayout)?.setWeight(0.9242f)
        finishHolder2.itemView.findViewById<WeightFrameLayout>(R.id.wfl_outlayout)?.setWeight(0.9242f)
    }

    override fun bind(pickInfo: WrapperPickInfo?) {
        super.bind(pickInfo)
    }

    override fun bindAt(index: Int, pickInfo: WrapperPickInfo?) {
        // The base bindAt runs first, so the slot-specific binding below builds on whatever state
        // the base class sets.
        super.bindAt(index, pickInfo)

        bindPicks(pickInfo, index)
        bindStartPick()
    }

    private fun bindPicks(wrapperPickInfo: WrapperPickInfo?, index: Int) {
        val actInfo = wrapperPickInfo?.activityInfoWithPicks
        val pick1 = actInfo?.pickList?.getOrNull(0)
        val pick2 = actInfo?.pickList?.getOrNull(1)
        // Every slot is hidden first so a recycled row never keeps visibility from a previous
        // item.
        photoLayout1.visibility = View.GONE
        photoLayout2.visibility = View.GONE
        finishLayout1.visibility = View.GONE
        finishLayout2.visibility = View.GONE

        // A missing list, a list shorter than two, or a null pick all give -1, which is treated as
        // having no media.
        val mediaType1 = pick1?.mediaType ?: -1
        val mediaType2 = pick2?.mediaType ?: -1

        // The row background is black when the activity contains a group or limited pick, and
        // transparent otherwise.
        if (actInfo?.isContainGroupOrLimited() == true) {
            itemView.setBackgroundColor(Color.BLACK)
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        // A slot with media shows its music view, and a slot without media shows its finish view;
        // for example, mediaType1 3 and mediaType2 -1 shows photoLayout1 and finishLayout2.
        if (mediaType1 != -1 && mediaType2 != -1) {
            photoLayout1.visibility = View.VISIBLE
            photoLayout2.visibility = View.VISIBLE
        } else if (mediaType1 == -1 && mediaType2 == -1) {
            finishLayout1.visibility = View.VISIBLE
            // Each finish holder receives its own pick first, the other pick second, and its slot
            // index.
            finishHolder1.bind(wrapperPickInfo, pick1, pick2, 0)
            finishLayout2.visibility = View.VISIBLE
            finishHolder2.bind(wrapperPickInfo, pick2, pick1, 1)
        } else if (mediaType1 == -1) {
            photoLayout2.visibility = View.VISIBLE
            finishLayout1.visibility = View.VISIBLE
            finishHolder1.bind(wrapperPickInfo, pick1, pick2, 0)
        } else {
            if (mediaType2 == -1) {
                photoLayout1.visibility = View.VISIBLE
                finishLayout2.visibility = View.VISIBLE
                // The finish view sits in finishLayout2 and is bound as slot 1 with pick2 listed
                // first.
                finishHolder2.bind(wrapperPickInfo, pick2, pick1, 1)
            } else {
                photoLayout1.visibility = View.VISIBLE
                photoLayout2.visibility
            }
        }




        // Both music holders are bound even when hidden; flip is true only for the holder whose
        // slot equals index, so index 1 flips only the secondary one.
        primaryPickViewHolder?.bind(0, pick1, wrapperPickInfo, index == 0, index)
        secondaryPickViewHolder?.bind(1, pick2, wrapperPickInfo, index == 1, index)
    }

    companion object {
        /**
         * Inflates item_pick_music_out into parent and wraps it in a new holder.
         */
        fun create(parent: ViewGroup, pageTracker: Tracker?, pickCallback: PickCallback?): PickMusicOutViewHolder {
            val itemView = WindowUtils.inflateLayout(R.layout.item_pick_music_out, parent)
            return PickMusicOutViewHolder(itemView, pageTracker, pickCallback)
        }
    }

}
