/*
 * Shows one picker's card in a list, filling avatar, name, gender icon and an age plus
 * online-status-or-city line from a PickInfo, and opens that user's profile on tap. bind stores
 * the PickInfo that the click listener created in init reads later, so a tap always acts on the
 * most recently bound item.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.pick.model.Tracker
import app.util2.ImageLoader
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import org.jetbrains.anko.imageResource

class PickUserInfoViewHolder(itemView: View, tracker: Tracker?) :
    BaseViewHolder(itemView, tracker) {
    private val avatarView: ImageView?
    private val nameView: TextView?
    private val genderIcon: ImageView?
    private val infoView: TextView?
    var pickInfo: PickInfo? = null
        private set

    init {
        avatarView = itemView.findViewById(R.id.picker_avatar)
        nameView = itemView.findViewById(R.id.picker_name)
        genderIcon = itemView.findViewById(R.id.picker_gender_iv)
        infoView = itemView.findViewById(R.id.picker_info)
        // The listener reads the pickInfo property at click time, so rebinding changes what a tap
        // opens; it does nothing when there is no userInfo or the pick is not marked picked.
        itemView.setOnClickListener(View.OnClickListener {
            pickInfo?.userInfo?.let { userInfo ->
                if (pickInfo?.isPicked == true) {
                    UserProfileActivity.launch(it.context, userInfo.userId)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun bind(pickInfo: PickInfo?) {
        this.pickInfo = pickInfo
        genderIcon?.let {
            // Anything other than a true isMale(), including a null pickInfo or userInfo, falls
            // through to the female icon.
            it.imageResource =
                if (pickInfo?.userInfo?.isMale() == true)
                    R.drawable.male_avatar_icon else R.drawable.female_avatar_icon
        }
        // Assigning text here resets the line before the appends below, so rebinding never stacks
        // old text; a missing age shows as "0岁".
        infoView?.text = "${pickInfo?.userInfo?.age ?: 0}岁"

        // lastOnlineMsg wins only when it is non-blank after trimming and showLocation is not
        // true; otherwise city is appended, which prints "null" when absent.
        val hasLastOnlineMsg =
            !TextUtils.isEmpty(pickInfo?.userInfo?.lastOnlineMsg?.trim()) && pickInfo?.userInfo?.showLocation != true
        if (hasLastOnlineMsg) {
            infoView?.append("·${pickInfo?.userInfo?.lastOnlineMsg}")
        } else {
            infoView?.append("·${pickInfo?.userInfo?.city}")
        }

        // INVISIBLE rather than GONE keeps the row's space in the layout.
        itemView.visibility = if (pickInfo?.isPicked == true) View.VISIBLE else View.INVISIBLE
        nameView?.text = pickInfo?.userInfo?.userName

        avatarView?.let {
            ImageLoader.loadUserPic(it, pickInfo?.userInfo?.getDetailAvatar())
        }
    }
}
