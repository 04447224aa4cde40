/*
 * Binds a publish-guide card from a bean: title and subtitle text, plus an icon loaded from a URL
 * with Glide. A null bean sets both texts to null and still starts a Glide load for the icon.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickPublishGuideBean
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker
import app.util2.WindowUtils
import com.bumptech.glide.Glide

class PickPublishGuideViewHolder(itemView: View, tracker: Tracker?) : BaseViewHolder(itemView, tracker) {

    companion object Factory {
        fun create(parent: ViewGroup, tracker: Tracker?): PickPublishGuideViewHolder {
            val itemView = WindowUtils.inflateLayout(2131492999, parent)
            return PickPublishGuideViewHolder(itemView, tracker)
        }
    }

    private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
    private val subTitleView = itemView.findViewById<TextView>(R.id.tv_sub_title)
    private val iconView = itemView.findViewById<ImageView>(R.id.iv_guide_image)

    fun bind(bean: PickPublishGuideBean?) {
        titleView?.text = bean?.titleName
        subTitleView?.text = bean?.subTitle
        if (iconView != null) {
            // Glide.with(itemView) ties the request to the lifecycle of the view's host, so the
            // load stops when that host goes away.
            Glide.with(itemView).load(bean?.iconUrl).into(iconView)
        }
    }

}
