/*
 * Shows a card that loads a background image into iv_change_one_bg and, when that image is tapped,
 * hands the bound wrapper's activity to the callback. The background URL comes from the group info
 * and falls back to the activity info when the group value is null.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.WrapperPickChangeOneInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.util2.WindowUtils

import com.bumptech.glide.Glide

/**
 * 换一张ViewHolder
 * 负责换一张视图的展示和交互
 */
class ChangeOneViewHolder(
    itemView: View,
    pageTracker: Tracker?,
    listener2: PickCallback?
) : BaseViewHolder(itemView, pageTracker) {

    // 点击回调
    val listener2: PickCallback? = listener2
    
    // 当前绑定的数据
    var info: WrapperPickChangeOneInfo? = null

    init {
        // 设置底部区域点击事件
        itemView.findViewById<View>(R.id.iv_change_one_bg)?.setOnClickListener { v ->
            val activity = info?.activityWithPicks
            // A tap does nothing until bind has supplied data with a non-null activity.
            if (activity != null) {
                listener2?.onActivityLoaded(activity)
            }
        }
    }

    /**
     * 绑定数据到视图
     */
    fun bind(changeOneInfo: WrapperPickChangeOneInfo?) {
        this.info = changeOneInfo

        // 加载底部背景图
        val bottomBg: String? =
            changeOneInfo?.activityWithPicks?.groupInfo?.bottomBg ?: changeOneInfo?.activityWithPicks?.activityInfo?.bottomBg
        val ivChangeOneBg = itemView.findViewById<ImageView>(R.id.iv_change_one_bg)
        if (ivChangeOneBg != null) {
            // Glide.with(itemView) ties the request to the lifecycle of the view's host.
            Glide.with(itemView).load(bottomBg).into(ivChangeOneBg)
        }

    }
    
    companion object {
        /**
         * 创建ChangeOneViewHolder实例
         */
        fun create(
            parent: ViewGroup, pageTracker: Tracker?,
            pickAdapterListener: PickCallback?
        ): ChangeOneViewHolder {
            // Inflates item_recommended2 into parent and wraps it with the given tracker and
            // callback.
            return ChangeOneViewHolder(
                WindowUtils.inflateLayout(
                    R.layout.item_recommended2, parent
                ), pageTracker, pickAdapterListener
            )
        }
    }
}
