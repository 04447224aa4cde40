/*
 * Shows the user of the continue-pick bean's current pick as a guide row, and on tap opens that
 * user's profile and moves the guide on. bind stores guideInfo, copies the bean's currentShowPick
 * into pickInfo, and hides the row when there is no current pick. The click listener works on the
 * same bean: it records a pick click when the shown pick is the continue-pick target, then clears
 * currentShowPick. After 800 ms it calls onGuide, but only if the callback is a
 * PickAdapterListener. create adds the pageTag sub-page to the tracker.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickUserGuideInfo
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.click.PickAdapterListener
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.ImageLoader
import app.util2.WindowUtils
import org.jetbrains.anko.imageResource

class PickContinueClickUserGuideViewHolder(itemView: View,
                                           tracker: Tracker?,
                                           val callback: PickCallback?) : BaseViewHolder(itemView, tracker) {
    private val avatarView: ImageView?
    private val nameView: TextView?
    private val genderView: ImageView?
    private val ageCityView: TextView?

    var guideInfo: WrapperPickUserGuideInfo? = null
        private set
    var pickInfo: PickInfo? = null
        private set

    init {
        avatarView = itemView.findViewById(R.id.iv_avatar)
        nameView = itemView.findViewById(R.id.tv_name)
        genderView = itemView.findViewById(R.id.iv_gender)
        ageCityView = itemView.findViewById(R.id.tv_age_city)
        // A tap acts only when the pick has userInfo and isPicked is true; otherwise nothing
        // happens.
        itemView.setOnClickListener {
            pickInfo?.let { p ->
                if (p.userInfo != null && p.isPicked) {
                    UserProfileActivity.launch(it.context, p.userInfo!!.userId, tracker)

                    // Clearing currentShowPick changes the bean that guideInfo shares, so a later
                    // bind of the same guideInfo finds no pick and hides the row.
                    this.guideInfo?.wrapperPickInfo?.continuePickBean?.let { bean ->
                        if (bean.currentShowPick?.pickId == bean.continuePickId) {
                            bean.addPickClick(null)
                        }
                        bean.currentShowPick = null

                        callback?.let {
                            // The delayed lambda reads the guideInfo property when it runs, so
                            // rebinding within the 800 ms sends the newer item to onGuide.
                            itemView.postDelayed({
                                (it as? PickAdapterListener)?.onGuide(guideInfo, guideInfo?.wrapperPickInfo)
                            }, 800)
                        }
                    }
                }
            }
        }
    }

    fun bind(guideInfo: WrapperPickUserGuideInfo?) {
        this.guideInfo = guideInfo
        // The also block assigns pickInfo even when the value is null, so a hidden row leaves
        // pickInfo null and its taps do nothing.
        if (guideInfo?.wrapperPickInfo?.continuePickBean?.currentShowPick.also { pickInfo = it } == null) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE

        genderView?.let {
            // Any value other than isMale() == true shows the female icon, including a missing
            // userInfo.
            it.imageResource = if (pickInfo!!.userInfo?.isMale() == true) R.mipmap.ic_male_square else R.mipmap.ic_female_square
        }
        // For example, age 25 and a city give "25岁·" followed by the city; a missing age shows 0.
        ageCityView?.text = "${pickInfo!!.userInfo?.age ?: 0}岁·${pickInfo!!.userInfo?.city}"
        // The suffix is added only when lastOnlineMsg is non-blank after trimming, and the
        // untrimmed text is what gets appended.
        if (!pickInfo?.userInfo?.lastOnlineMsg?.trim().isNullOrEmpty()) {
            ageCityView?.append("·${pickInfo?.userInfo?.lastOnlineMsg}")
        }
        nameView?.text = pickInfo!!.userInfo?.userName
        avatarView?.let {
            ImageLoader.loadUserPic(it, pickInfo!!.userInfo?.getDetailAvatar())
        }
    }

    companion object {
        val pageTag = "continuationClickUserGuide"
        fun create(parent: ViewGroup, tracker: Tracker?, callback: PickCallback?) =
                PickContinueClickUserGuideViewHolder(
                        WindowUtils.inflateLayout(R.layout.item_pick_continue_click_user_guide, parent),
                        tracker?.appendSubPage(pageTag),
                        callback
                )
    }
}
