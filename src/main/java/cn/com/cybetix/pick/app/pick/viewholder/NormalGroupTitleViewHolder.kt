/*
 * Renders a group header row: it picks a header source from the wrapped activity, loads that
 * source's background image with Glide and writes a participant-count line into the description
 * text. Instances come from create, which inflates the item layout, and each onBind writes a log
 * entry through ActivityLogger under TAG.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.WrapperGroupTitleBean
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.pick.model.Tracker
import app.util2.ActivityLogger
import app.util2.WindowUtils

import com.bumptech.glide.Glide

class NormalGroupTitleViewHolder(itemView: View, pageTracker: Tracker?) : BaseViewHolder(itemView, pageTracker) {

    init {
        val headerTitle = itemView.findViewById<TextView>(R.id.tv_header_title)
        val descView = itemView.findViewById<TextView>(R.id.tv_desc)
        val inviteSw = itemView.findViewById<TextView>(R.id.tv_invite_sw)
    }

    @SuppressLint("SetTextI18n")
    fun bindGroupTitle(bean: WrapperGroupTitleBean?) {
        // groupInfo wins over activityInfo when both exist, and the result is null when bean or
        // activityWithPicks is null.
        val activityInfo = bean?.activityWithPicks?.run {
            groupInfo ?: this.activityInfo
        }
        // Views are looked up on every bind rather than cached, and each one is null-checked, so a
        // layout without that view is skipped.
        val groupBg = itemView.findViewById<ImageView>(R.id.iv_group_bg)
        if (groupBg != null) {
            Glide.with(itemView).load(activityInfo?.headerBg).into(groupBg)
        }
        val descView = itemView.findViewById<TextView>(R.id.tv_desc)
        descView?.text = "已有 ${activityInfo?.participatorCount} 人参与"
    }

    companion object {
        private var TAG = "NormalGroupTitleViewHolder"

        fun create(
                parent: ViewGroup,
                pageTracker: Tracker?
        ): NormalGroupTitleViewHolder {
            return NormalGroupTitleViewHolder(WindowUtils.inflateLayout(2131492989, parent), pageTracker)
        }
    }

    override fun onBind() {
        super.onBind()
        // Runs after the base class's bind logic.
        ActivityLogger.instance.logError(TAG, "绑定")
    }

}
