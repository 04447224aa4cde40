/*
 * Binds a user's profile header into a list row and wires its two buttons. bindData stores the
 * holder in profileData, then fills the name, gender icon, info line and description. It shows
 * either the add-friend button or the message button, depending on the relationship flags. The
 * click handlers set up in init read profileData when clicked, so they always act on the last
 * bound user. Friend-request clicks go to updateListener.onUserInfo, while the message button
 * opens the profile editor for oneself or a chat for anyone else. updateListener.onComplete fires
 * once, after the add-friend view's first layout.
 */
package cn.com.cybetix.pick.app.main.profile.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cn.com.cybetix.pick.R
import app.chat.model.Chatter
import app.account.callback.UserInfoCallback
import app.account.wrapper.UserProfileWrapper as UserInfoHolder
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.profile.edit.ProfileEditActivity
import app.route.RouteNavigator
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker as PageTracker
import app.util2.ToastUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.widget.WeightLinearLayout
import kotlin.random.Random
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColor

class ProfileDataViewHolder(
    itemView: View,
    pageTracker: PageTracker?,
    val updateListener: UserInfoCallback
) : BaseViewHolder(itemView, pageTracker) {
    companion object Factory {
        fun create(
            parent: ViewGroup,
            pageTracker: PageTracker?,
            updateListener: UserInfoCallback
        ): ProfileDataViewHolder {
            return ProfileDataViewHolder(
                WindowUtils.inflateLayout(R.layout.item_profile_data, parent),
                pageTracker,
                updateListener
            )
        }
    }

    /**
     * Holds the state shared by bindData and both click handlers. It is null until the first bind
     * and can be reset to null by binding a null holder.
     */
    var profileData: UserInfoHolder? = null

    init {
        itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.setOnClickListener {
            // When there is no user info, a toast is shown and the labeled return inside apply
            // exits the click handler early.
            profileData?.userInfo ?: ToastUtils.showMessage("用户信息不能为空").apply { return@setOnClickListener }
            profileData?.userInfo?.apply {
                // Branch order matters: the block checks come first, so a blocked user gets a
                // toast even if a request is pending. A request already sent does nothing. Every
                // other case hands the user info to the listener to send or accept the request.
                when {
                    this.relationShip.block -> {
                        ToastUtils.showResource(R.string.chat_has_block_user)
                    }
                    this.relationShip.beBlocked -> {
                        ToastUtils.showResource(R.string.chat_has_been_block_from_user)
                    }
                    this.isIFollowHim() -> {
                    }
                    else -> updateListener.onUserInfo(this)
                }
            }
        }
        itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small)?.setOnClickListener {
            profileData?.userInfo?.apply {
                when {
                    // Self is checked before the block flags, so one's own profile always opens
                    // the editor.
                    this.isSelf() -> {
                        ProfileEditActivity.createIntent(
                            itemView.context,
                            this
                        ).apply {
                            RouteNavigator.startIntent(itemView.context, this)
                        }
                    }
                    this.relationShip.block -> {
                        ToastUtils.showResource(R.string.chat_has_block_user)
                    }
                    this.relationShip.beBlocked -> {
                        ToastUtils.showResource(R.string.chat_has_been_block_from_user)
                    }
                    else -> {
                        // The chat partner is built from the bound user info before the chat
                        // screen is started.
                        ChatMessageP2PActivity.createIntent(itemView.context, Chatter.FACTORY.fromUserInfo(this))
                            .apply {
                                RouteNavigator.startIntent(itemView.context, this)
                            }
                    }
                }
            }
        }
        // Notifies the listener once, after the first layout pass of the add-friend button
        itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself inside its own callback, so onComplete runs for
                    // the first layout pass only. Without this, every later layout of the button
                    // would call it again.
                    itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    updateListener.onComplete()
                }

            })
    }

    fun bindData(profileData: UserInfoHolder?) {
        this.profileData = profileData
        // Both branches first hide both buttons and recolor the add-friend view. A recycled row
        // therefore never shows the previous user's button until the relationship checks below
        // reveal the right one.
        if (profileData?.userInfo == null) {
            itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.visibility = View.INVISIBLE
            itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small)?.visibility = View.INVISIBLE
            // The fill color is a fresh random int on each bind.
            itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.setSolidColor(Random.nextInt())
            itemView.findViewById<AppCompatTextView>(R.id.tv_user_name)?.text = null
            itemView.findViewById<TextView>(R.id.tv_user_info)?.text = null
            itemView.findViewById<TextView>(R.id.tv_user_desc)?.text = ""
        } else {
            itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.visibility = View.INVISIBLE
            itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small)?.visibility = View.INVISIBLE
            itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend)?.setSolidColor(Random.nextInt())
            profileData.userInfo?.apply {
                itemView.findViewById<AppCompatTextView>(R.id.tv_user_name)?.text = userName
                itemView.findViewById<ImageView>(R.id.iv_gender)?.setImageResource(
                    if (isMale()) {
                        R.drawable.ic_male
                    } else {
                        R.drawable.ic_female
                    }
                )
                // For example, age 22 with a null city and bePickedcount 3 gives "22•--", then the
                // pick suffix with 3 is appended. A count of 0 or below omits the suffix.
                itemView.findViewById<TextView>(R.id.tv_user_info)?.text = "$age•${city ?: "--"}"
                if (bePickedcount > 0) {
                    itemView.findViewById<TextView>(R.id.tv_user_info)?.append("•获得${bePickedcount}个PICK")
                }
                itemView.findViewById<TextView>(R.id.tv_user_desc)?.text = desc
                // Self and friends get the message button. Self gets the edit label in black on
                // the white70 background, and a friend gets the send-message label in white on
                // white30.
                if (isSelf() || isFriend()) {
                    itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend).visibility = View.INVISIBLE
                    itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small).visibility = View.VISIBLE
                    if (isSelf()) {
                        itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small).backgroundColorResource = R.color.colorWhite70
                        itemView.findViewById<TextView>(R.id.tv_message_button).setText("编辑资料")
                        itemView.findViewById<TextView>(R.id.tv_message_button).textColor = Color.BLACK
                    } else {
                        itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small).backgroundColorResource = R.color.colorWhite30
                        itemView.findViewById<TextView>(R.id.tv_message_button).setText("发消息")
                        itemView.findViewById<TextView>(R.id.tv_message_button).textColor = Color.WHITE
                    }
                } else {
                    itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend).visibility = View.VISIBLE
                    itemView.findViewById<WeightLinearLayout>(R.id.ll_message_small).visibility = View.INVISIBLE
                    // An incoming request is checked before an outgoing one. When both flags are
                    // set, the row shows the green accept-request label, and clicking it reaches
                    // the listener rather than the no-op branch.
                    if (isHeFollowMe()) {
                        itemView.findViewById<TextView>(R.id.tv_action_button).setText("接受好友申请")
                        itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend).backgroundColorResource = R.color.green_200
                    } else if (isIFollowHim()) {
                        // An outgoing request shows the sent label on white20. The click handler's
                        // isIFollowHim branch makes this button do nothing.
                        itemView.findViewById<TextView>(R.id.tv_action_button).setText("已发送申请")
                        itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend).backgroundColorResource = R.color.colorWhite20
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_action_button).setText("申请加为好友")
                        itemView.findViewById<WeightLinearLayout>(R.id.ll_add_friend).backgroundColorResource = R.color.colorWhite30
                    }
                }
            }
        }
    }

}
