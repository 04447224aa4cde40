/*
 * Binds the shared header of a pick detail item: title, description, pick count and up to three
 * selected-user avatars. It also wires an action button that opens the hosting activity's options.
 * Subclasses call bindInfo through super first, then bind their own media views on top. View
 * lookups mostly use safe calls, so a layout that lacks an id simply skips that view.
 */
package cn.com.cybetix.pick.app.pick.pickdetail

import android.view.View
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.WeightImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import app.pick.model.Tracker
import app.util2.ImageLoader

open class PickDetailBaseInfoViewHolder(itemView: View, pageTracker: Tracker?) :
    BaseViewHolder(itemView, pageTracker) {
    /**
     * Null when the inflated layout has no ivAction, in which case no click listener is set.
     */
    val actionView: View?

    init {
        actionView = itemView.findViewById(R.id.ivAction)
        // Options open only when the holder sits inside a PickDetailActivity; otherwise the cast
        // yields null and only the click tracking runs.
        actionView?.setOnClickListener {
            (itemContext as? PickDetailActivity)?.showOptions()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * With null info, every text field is set to null and all three avatar slots stay hidden.
     */
    open fun bindInfo(info: ProfilePickInfo?) {
        itemView.findViewById<TextView>(R.id.tv_title)?.text =
            info?.pickActivityInfo?.activityTitle
        itemView.findViewById<TextView>(R.id.tv_sub_title)?.text =
            info?.pickActivityInfo?.activityDesc
        itemView.findViewById<TextView>(R.id.tv_beat_count)?.text =
            "获得 ${info?.selectedPickcount} 个PICK"
        // Avatar slots stay hidden unless a selected user exists for them
        itemView.findViewById<WeightFrameLayout>(R.id.fl1)?.visibility = View.GONE
        // Resetting all slots first matters for recycled holders: a holder that earlier showed
        // three users would otherwise keep fl3 visible for a pick with two.
        itemView.findViewById<WeightFrameLayout>(R.id.fl2)?.visibility = View.GONE
        itemView.findViewById<WeightFrameLayout>(R.id.fl3)?.visibility = View.GONE
        // List index maps to slot, so a two-user list shows fl1 and fl2, and users past the third
        // are never shown.
        info?.selectedUserList?.getOrNull(0)?.let {
            itemView.findViewById<WeightFrameLayout>(R.id.fl1)?.visibility = View.VISIBLE
            itemView.findViewById<WeightImageView>(R.id.iv1)?.let { iv ->
                ImageLoader.loadUserPic(iv, it.getDetailAvatar())
            }
        }
        info?.selectedUserList?.getOrNull(1)?.let {
            itemView.findViewById<WeightFrameLayout>(R.id.fl2)?.visibility = View.VISIBLE
            itemView.findViewById<WeightImageView>(R.id.iv2)?.let { iv ->
                ImageLoader.loadUserPic(iv, it.getDetailAvatar())
            }
        }
        info?.selectedUserList?.getOrNull(2)?.let {
            itemView.findViewById<WeightFrameLayout>(R.id.fl3)?.visibility = View.VISIBLE
            itemView.findViewById<WeightImageView>(R.id.iv3).let { iv ->
                ImageLoader.loadUserPic(iv, it.getDetailAvatar())
            }
        }
    }
}
