/*
 * Shows a share prompt over a pick, visible only while the pick's isShowShareLayout flag is true.
 * Close clears that flag and hides the view, while share builds parameters from the wrapper's
 * activity info and opens ShareBottomDialog. bindPick stores both models and sets visibility, so
 * the click handlers act on whatever was bound last.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker
import app.pick.model.PickType

class PickShareViewHolder(itemView: View, tracker: Tracker?) : BaseViewHolder(itemView, tracker) {

    companion object Factory {
        fun create(itemView: View, tracker: Tracker?): PickShareViewHolder {
            return PickShareViewHolder(itemView, tracker)
        }
    }

    private var closeButton = itemView.findViewById<View>(R.id.close_button)
    private var shareButton = itemView.findViewById<View>(R.id.share_button)

    var pickInfo: PickInfo? = null
        private set
    var wrapperInfo: WrapperPickInfo? = null
        private set

    init {
        closeButton?.setOnClickListener {
            // Writing the flag back to the model keeps the prompt hidden when the same pick is
            // bound again.
            pickInfo?.isShowShareLayout = false
            itemView.visibility = View.GONE
        }
        shareButton?.setOnClickListener {
            wrapperInfo?.activityInfoWithPicks?.let {
                // With no pick list no dialog opens; a missing first or second pick sends -1 as
                // its id.
                if (it.pickList == null) return@setOnClickListener
                val builder = ShareBottomDialog.ShareParamsBuilder().apply {
                    setActivityId(it.getActivityId())
                    setPickIds(it.pickList?.getOrNull(0)?.pickId ?: -1, it.pickList?.getOrNull(1)?.pickId ?: -1)
                    asActivityType()
                    setActivityInfo(it)
                    setShareFrom(PickType.activityFivePick)
                }
                ShareBottomDialog
                    .createArguments(builder.build())
                    .also { bundle ->
                        (itemView.context as? AppCompatActivity)?.apply {
                            ShareBottomDialog.show(this, bundle)
                        }
                    }
            }
        }

        //防止点击事件穿透
        itemView.setOnClickListener(NoOpClickListener)
    }

    fun bindPick(pickInfo: PickInfo?, wrapperInfo: WrapperPickInfo?) {
        this.pickInfo = pickInfo
        this.wrapperInfo = wrapperInfo
        if (pickInfo?.isShowShareLayout == true) {
            itemView.visibility = View.VISIBLE
        } else {
            itemView.visibility = View.GONE
        }
    }

    /**
     * A shared empty listener; registering it makes the prompt consume taps.
     */
    internal object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

    }
}
