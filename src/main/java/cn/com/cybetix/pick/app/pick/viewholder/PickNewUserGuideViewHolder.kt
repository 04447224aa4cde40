/*
 * Shows the new-user guide row, filled with the locally stored account's name and avatar.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import account.api.AccountManager
import app.pick.model.Tracker
import app.util2.ImageLoader
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickNewUserGuideBean
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.CircleImageView

class PickNewUserGuideViewHolder(itemView: View, pageTracker: Tracker?) : BaseViewHolder(itemView, pageTracker) {

    /**
     * When no local user is found, the name and avatar views keep whatever content they already
     * had.
     */
    fun bindUser(guideBean: PickNewUserGuideBean?) {
        val localUser = AccountManager.findLocalUserInfo()
        if (localUser != null) {
            itemView.findViewById<TextView>(R.id.user_name)?.text = localUser.userName
            itemView.findViewById<CircleImageView>(R.id.user_avatar)?.run { ImageLoader.loadUserPic(this, localUser.getDetailAvatar()) }
        }
    }

    companion object {

        /**
         * Inflates item_pick_newguide into parent and wraps it in a new holder.
         */
        fun create(parent: ViewGroup, pageTracker: Tracker?): PickNewUserGuideViewHolder {
            val itemView = WindowUtils.inflateLayout(R.layout.item_pick_newguide, parent)
            return PickNewUserGuideViewHolder(itemView, pageTracker)
        }
    }
}
