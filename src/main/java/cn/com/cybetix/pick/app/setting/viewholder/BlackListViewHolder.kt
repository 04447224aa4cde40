/*
 * Shows one blocked user in a RecyclerView row. create inflates the row layout, and bind stores
 * the user, then loads the avatar and name. Click listeners registered once in init read the
 * stored user at click time and pass it to the UserInfoCallback. Clicks that arrive before bind do
 * nothing, because userInfo is still null.
 */
package cn.com.cybetix.pick.app.setting.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.widget.CircleImageView

import com.bumptech.glide.Glide

import app.account.callback.UserInfoCallback
import app.util2.ImageLoader
import app.util2.WindowUtils

class BlackListViewHolder constructor(
    view: View, val listener: UserInfoCallback?
) : RecyclerView.ViewHolder(view) {

    /**
     * Written only by bind, so a recycled holder always reports the user it was last bound to.
     */
    var userInfo: UserInfo? = null
        private set

    init {
        itemView.findViewById<CircleImageView>(R.id.avatar)?.setOnClickListener {
            userInfo?.let {
                listener?.onUserInfo(it)
            }
        }
        itemView.findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
            // Unlike the avatar click, this callback also receives the row's current
            // layoutPosition.
            userInfo?.let { listener?.onUserInfo(layoutPosition, it) }
        }
    }


    companion object {

        fun create(
            parent: ViewGroup, listener: UserInfoCallback?
        ): BlackListViewHolder {
            return BlackListViewHolder(WindowUtils.inflate(R.layout.layout_setting_black_list_item, parent), listener)
        }

    }

    fun bind(userInfo: UserInfo) {

        this.userInfo = userInfo

        // The user's avatarBackgroundColor, or white when it is null, is passed to
        // ImageLoader.colorOptions before the avatar loads.
        Glide.with(itemView).load(WindowUtils.avatarUrl(userInfo)).apply(
            ImageLoader.colorOptions(
                userInfo.avatarBackgroundColor?.color ?: Color.WHITE
            )
        ).into(itemView.findViewById<CircleImageView>(R.id.avatar)!!)

        itemView.findViewById<TextView>(R.id.tv_name)!!.text = userInfo.userName

    }

}
