/*
 * Shows one cluster card in a list and opens that cluster's pick list when the card is tapped.
 * create inflates item_pick_cluster and builds the holder, and init looks up the title, subtitle
 * and image views once. bind stores the item in clusterInfo and refreshes the views, and the click
 * listener reads that field when the tap happens.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.activitylist.ClusterPickListActivity
import cn.com.cybetix.pick.app.pick.entity.ClusterInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.route.RouteNavigator
import app.pick.model.Tracker
import app.util2.ImageLoader
import app.util2.ResourceUtils
import app.util2.WindowUtils
import com.bumptech.glide.Glide

class PickClusterViewHolder(itemView: View, tracker: Tracker?) : BaseViewHolder(itemView, tracker) {
    private val titleView: TextView?
    private val subTitleView: TextView?
    private val guideImageView: ImageView?

    var clusterInfo: ClusterInfo? = null
        private set

    init {
        titleView = itemView.findViewById(R.id.tv_title)
        subTitleView = itemView.findViewById(R.id.tv_sub_title)
        guideImageView = itemView.findViewById(R.id.iv_guide_image)
        // The listener follows whatever item bind stored last; before any bind, or after binding
        // null, a tap does nothing.
        itemView.setOnClickListener {
            clusterInfo?.let {
                // The cluster id is passed in string form, together with the title, to build the
                // list screen's intent.
                val intent = ClusterPickListActivity.newIntent(itemContext, it.id.toString(), it.title)
                RouteNavigator.startIntent(itemContext, intent)
            }
        }
    }

    fun bind(item: ClusterInfo?) {
        clusterInfo = item

        // The item's backgroundColor is converted together with the transparent color resource; a
        // null item still passes a null color here.
        itemView.setBackgroundColor(ImageLoader.uileColor2PlaceHolderColor(item?.backgroundColor, ResourceUtils.getColor(R.color.transparent)))
        titleView?.text = item?.title
        subTitleView?.text = item?.subTitle
        // The image load is skipped only when the layout has no iv_guide_image view; a null
        // clusterPic is handed to Glide as is.
        guideImageView?.let {
            Glide
                    .with(itemView)
                    .load(item?.clusterPic)
                    .into(it)
        }
    }

    companion object {

        fun create(parent: ViewGroup, tracker: Tracker?): PickClusterViewHolder {
            return PickClusterViewHolder(WindowUtils.inflateLayout(R.layout.item_pick_cluster, parent), tracker)
        }

    }
}
