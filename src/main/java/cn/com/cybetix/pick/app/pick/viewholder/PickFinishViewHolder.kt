/*
 * Shows the end-of-list card, with a message, a blank icon, the item's user info and an action
 * area tied to the last pick. bind stores the wrapper, the current pick, the last pick and the
 * mode. It enables the action area only when the current item is deleted and lastPick has a
 * positive pickId, and that state picks the background and which of the picked or pending views is
 * shown. A nested PickUserInfoViewHolder built on ll_user_info renders the item. Clicking the
 * action area checks the same condition and sends the flipped mode to the callback.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.WindowUtils
import java.lang.ref.WeakReference
import org.jetbrains.anko.backgroundColorResource

class PickFinishViewHolder(itemView: View, tracker: Tracker?, callback: PickCallback?) : BaseViewHolder(itemView, tracker) {
    private var messageView: TextView?
    private var iconView: ImageView?
    val actionLayout: WeightFrameLayout?
    private val userInfoView: View?
    private var userInfoHolder: PickUserInfoViewHolder? = null

    private val pickedView: View?
    private val pendingView: View?

    var wrapperInfo: WrapperPickInfo? = null
        private set
    var pickInfo: PickInfo? = null
        private set
    var lastPick: PickInfo? = null
        private set
    var mode: Int = 0
        private set

    init {
        messageView = itemView.findViewById(R.id.tv_message)
        iconView = itemView.findViewById(R.id.iv_pic)
        actionLayout = itemView.findViewById(R.id.ll_action)
        userInfoView = itemView.findViewById(R.id.ll_user_info)
        pickedView = itemView.findViewById(R.id.tv_picked_text)
        pendingView = itemView.findViewById(R.id.iv_show_pending)
        userInfoView?.let {
            // The nested holder is created only when the layout contains ll_user_info.
            userInfoHolder = PickUserInfoViewHolder(it, tracker)
        }
        actionLayout?.setOnClickListener {
            // This is the same check bind uses for enabling. A mode of 0 sends 1 and 1 sends 0,
            // while any other value gives 1 - mode, so 2 sends -1.
            if (pickInfo?.isDeleted == true && (lastPick?.pickId ?: 0L) > 0L) {
                // Toggle between mode 0 and 1
                callback?.onPickViewClicked(1 - mode, lastPick, wrapperInfo, WeakReference(this), WeakReference(actionLayout))
            }
        }
    }

    fun bind(wrapperPickInfo: WrapperPickInfo?, item: PickInfo?, lastPickInfo: PickInfo?, mode: Int) {
        wrapperInfo = wrapperPickInfo
        lastPick = lastPickInfo
        pickInfo = item
        this.mode = mode
        // When the item or its msg is null, the fixed two-line message is shown instead.
        messageView?.text = item?.msg ?: "全部都被你PICK啦\n看看其他的吧"
        actionLayout?.setEnabled(false)
        // isNullActivity equal to true selects pick_new_blank_2, and every other case, including a
        // null item, uses pick_new_blank.
        if (item?.isNullActivity == true) {
            iconView?.setImageResource(R.mipmap.pick_new_blank_2)
        } else {
            iconView?.setImageResource(R.mipmap.pick_new_blank)
        }
        userInfoHolder?.bind(item)

        // For example, a deleted item with a lastPick pickId of 12 enables the area, while a null
        // lastPick or a pickId of 0 leaves it disabled.
        actionLayout?.setEnabled(item?.isDeleted == true && (lastPick?.pickId ?: 0L) > 0L)
        // When enabled, the area shows the picked text on bg_pick_finish_painting; when disabled,
        // it shows the pending image on bg_app_main_color_ra2.
        if (actionLayout?.isEnabled() == true) {
            actionLayout?.let { it.backgroundColorResource = R.color.bg_pick_finish_painting }
            pendingView?.visibility = View.GONE
            pickedView?.visibility = View.VISIBLE
        } else {
            actionLayout?.let { it.backgroundColorResource = R.color.bg_app_main_color_ra2 }
            pendingView?.visibility = View.VISIBLE
            pickedView?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * This overload wraps a view that is already inflated, while the next one inflates
         * item_pick_finish into the parent.
         */
        fun create(itemView: View, tracker: Tracker?, callback: PickCallback?): PickFinishViewHolder {
            return PickFinishViewHolder(itemView, tracker, callback)
        }

        fun create(parent: ViewGroup, tracker: Tracker?, callback: PickCallback?): PickFinishViewHolder {
            return PickFinishViewHolder(WindowUtils.inflateLayout(R.layout.item_pick_finish, parent), tracker, callback)
        }
    }
}
