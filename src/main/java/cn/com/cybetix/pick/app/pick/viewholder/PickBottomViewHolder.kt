/*
 * Binds the footer of an activity card: title and subtitle, a publish icon chosen from posting
 * state and media type, and share and rank buttons. The listeners set up in init read bottomInfo
 * at tap time, so they act on whatever bindBottomInfo stored last and do nothing while it is null.
 * bindBottomInfo stores the info and fills the views. It also sets a black background for group or
 * limited activities and enables sharing only when a second pick exists.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.WrapperPickBottomInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.pick.model.Tracker
import app.route.RouteNavigator
import app.util2.ActivityLogger
import app.util2.ToastUtils
import app.util2.WindowUtils

open class PickBottomViewHolder(itemView: View, pageTracker: Tracker?) :
        BaseViewHolder(itemView, pageTracker) {

    /**
     * Written by bindBottomInfo and read later by the click listeners and getIconRes.
     */
    var bottomInfo: WrapperPickBottomInfo? = null
    var titleView: TextView? = itemView.findViewById(R.id.tv_title)
    var subtitleView: TextView? = itemView.findViewById(R.id.tv_subtitle)
    var actionIcon: ImageView? = itemView.findViewById(R.id.iv_action_icon)
    var shareButton: View? = itemView.findViewById(R.id.iv_share)
    var rankButton: View? = itemView.findViewById(R.id.fl_rank)


    companion object {
        fun create(
                parent: ViewGroup,
                pageTracker: Tracker?
        ): PickBottomViewHolder {
            return PickBottomViewHolder(WindowUtils.inflateLayout(2131492990, parent), pageTracker)

        }
    }

    init {
        val rankTextView: TextView? = itemView.findViewById(R.id.tv_rank)
        actionIcon?.setOnClickListener {
            ActivityLogger.instance.logError("去拍摄","111")
            // Publishing passes the current activityWithPicks, which is null before the first
            // bind.
            RouteNavigator.publishPick(itemContext,bottomInfo?.activityWithPicks,pageTracker)
        }
        shareButton?.setOnClickListener {
            // The dialog needs a FragmentActivity context; with any other context the tap does
            // nothing.
            val activity = itemContext as? FragmentActivity
            if (activity != null) {
                bottomInfo?.activityWithPicks?.run {
                    // A null pick list stops sharing, and a missing first or second pick is sent
                    // as id -1L.
                    if (pickList == null) {
                        return@run
                    }
                    val builder = ShareBottomDialog.ShareParamsBuilder()
                    builder.setActivityId(getActivityId())
                    builder.setPickIds(
                            pickList?.getOrNull(0)?.pickId ?: -1L,
                            pickList?.getOrNull(1)?.pickId ?: -1L
                    )

                    builder.asActivityType()
                    builder.setActivityInfo(this)
                    builder.setShareFrom(pageTracker?.currentPageName)
                    ShareBottomDialog.show(
                            activity,
                            ShareBottomDialog.createArguments(builder.build())
                    )
                }
            }
        }
        rankButton?.setOnClickListener {

            bottomInfo?.activityWithPicks?.activityInfo?.run {
                // The rank page opens only when ranKClickAble or hasPosted is true. Otherwise the
                // activity's tip is shown, or the built-in message when that tip is null.
                if(!ranKClickAble && !hasPosted){
                    ToastUtils.showMessage(rankClickAbleTips ?: "10次PICK或参与该话题后即可查看当前排行")
                    return@run
                }
                rankGotoAction?.run {
                    // The payload gets a copy whose activityInfo has rankGotoAction set to null,
                    // so the passed data does not carry the action being followed. With a null
                    // payload, navigation still happens without it.
                    payload?.activityInfoWithPicks = bottomInfo?.activityWithPicks?.run {
                        copy(activityInfo = bottomInfo?.activityWithPicks?.activityInfo?.copy(rankGotoAction = null))
                    }
                    RouteNavigator.navigate(itemContext, this)
                }
            }
        }
    }


    @DrawableRes
    fun getIconRes(): Int? {

        // Posted state takes priority and returns its icon before media type is checked. Otherwise
        // media types 0, 1, 10 and 11 map to icons, and any other type yields null.
        var iconRes: Int? = null
        bottomInfo?.activityWithPicks?.run {
            if (getHasPosted()) iconRes = 2131624117
        }
        if (iconRes != null) return iconRes
        bottomInfo?.activityWithPicks?.run {
            iconRes = when (getMediaType()) {
                0 -> 2131624120
                1 -> 2131624119
                10 -> 2131624123
                11 -> 2131624125
                else -> null
            }
        }
        return iconRes
    }


    open fun bindBottomInfo(info: WrapperPickBottomInfo?) {
        bottomInfo = info
        val activityWithPicks = bottomInfo?.activityWithPicks

        bottomInfo?.activityWithPicks?.let {
            titleView?.text = it.getTitleName() ?: ""
            subtitleView?.text = it.getSubTitle() ?: ""
            // A null icon becomes resource 0, which clears the image.
            actionIcon?.setImageResource(getIconRes()?:0)
            // The icon is disabled when activityInfo or its publish flag is missing.
            actionIcon?.isEnabled = bottomInfo?.activityWithPicks?.activityInfo?.isPublishButtonEnable()?:false
        }

        // Only an explicit true turns the row black; false or a null activity sets color 0, which
        // is transparent.
        if (activityWithPicks?.isContainGroupOrLimited() == true) {
            itemView.setBackgroundColor(Color.BLACK)
        } else {
            itemView.setBackgroundColor(0)
        }

        // Share is enabled only when a second pick exists.
        shareButton?.isEnabled = activityWithPicks?.pickList?.getOrNull(1) != null
    }

}
