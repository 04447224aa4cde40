/*
 * Displays an image carousel whose height follows the banner's width-to-height ratio. The
 * constructor wires XBanner to the shared BannerLoader, which loads each BannerPicData image
 * through Glide with a colored placeholder. It also adds a click listener that routes a tapped
 * item's action. bindData skips equal data, sets the weight ratio on the WeightFrameLayout and
 * hands the picture list to the banner.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickBannerInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.WeightImageView

import com.stx.xhb.androidx.XBanner

import app.image.tag.TaggedImageTarget
import app.pick.model.Tracker
import app.route.RouteNavigator
import app.util2.ImageLoader
import app.util2.WindowUtils

import com.bumptech.glide.Glide

class PickBannerViewHolder(itemView: View, pageTracker: Tracker?) : BaseViewHolder(itemView, pageTracker) {

    private val frameLayout = itemView.findViewById<WeightFrameLayout>(R.id.frame_layout)
    private val banner = itemView.findViewById<XBanner>(R.id.banner)

    init {
        // BannerLoader is a singleton object, so every holder shares one loader, and that loader
        // keeps no per-holder state.
        banner?.loadImage(BannerLoader)
        banner?.setOnItemClickListener(object : XBanner.OnItemClickListener{
            override fun onItemClick(
                banner: XBanner?, model: Any?, view: View?,
                position: Int
            ) {
                (model as? PickBannerInfo.BannerPicData)?.run {
                    action?.run {
                        RouteNavigator.navigate(itemContext,this)
                    }
                }
            }
        })
    }

    object BannerLoader: XBanner.XBannerAdapter{
        override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
            (model as? PickBannerInfo.BannerPicData)?.run {
                val iv = view.findViewById<WeightImageView>(R.id.iv_banner)
                iv?.let {
                    // The placeholder uses the item's imageColor, and the image goes into a
                    // BannerImageTarget built from this same view and data object.
                    Glide.with(iv).load(imageUrl).apply(
                        ImageLoader.placeholderOptions(imageColor, -1)).into(BannerImageTarget(it,iv,this,this))
                }
            }

        }

        /**
         * Only view1 and any reach TaggedImageTarget; in loadBanner both view arguments are the
         * same iv, and any is the BannerPicData itself.
         */
        class BannerImageTarget(view: WeightImageView, view1: ImageView, any: Any?, data: PickBannerInfo.BannerPicData
        ) : TaggedImageTarget<Any?>(view1,any) {

        }
    }

    companion object {
        fun create(parent: ViewGroup, pageTracker: Tracker?): PickBannerViewHolder {
            return PickBannerViewHolder(WindowUtils.inflateLayout(2131492970,parent),pageTracker)
        }
    }
    private var bannerInfo : PickBannerInfo? = null
    fun bindData(info: PickBannerInfo?) {
        // Equal info returns early, so rebinding the same data does not reset the carousel pages.
        if(bannerInfo == info){
            return
        }
        info?.let {
            var rate = 3.125f //拟定默认比例
            // The ratio is width/height with a floor of 1: 750x240 gives 3.125, while 300x600
            // gives 0.5, which becomes 1. A height of zero or less keeps the default.
            if(info.height>0){
                rate = info.width*1f/info.height
                if(rate<1){
                    rate = 1f
                }
            }
            frameLayout?.setWeight(rate)

        }
        bannerInfo = info
        // Null info leaves the weight untouched but still passes an empty list to the banner.
        banner?.setBannerData(2131492969, info?.picList ?: arrayListOf())
    }

}
