/*
 * Shows a flipping marquee of pick messages that open a route when tapped. The constructor
 * configures the MarqueeView once with animations, a flip interval and click routing. bindData
 * installs a new PickMessageAdapter only when the bean changes, then restarts flipping on every
 * call. create inflates the item layout and passes the page tracker on to BaseViewHolder.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.view.ViewGroup

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickBannerMsgBean
import cn.com.cybetix.pick.app.pick.entity.PickMsgInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import com.gongwen.marqueen.MarqueeView

import app.pick.message.PickMessageAdapter
import app.pick.model.Tracker
import app.route.RouteNavigator
import app.util2.WindowUtils

import com.gongwen.marqueen.util.OnItemClickListener

class PickBannerMsgViewHolder(itemView: View, pageTracker: Tracker?) : BaseViewHolder(itemView, pageTracker) {

    /**
     * The result is null when the layout has no marquee_view, and every use below is null-safe for
     * that case.
     */
    private val marqueeView = itemView.findViewById<MarqueeView<*, PickMsgInfo>>(R.id.marquee_view) as? MarqueeView<View, PickMsgInfo>

    init {
        marqueeView?.apply {
            // anim ids 2130772009 / 2130772016 (type 0x01), named as aapt1 cannot pin them
            setInAndOutAnim(R.anim.marquee_in, R.anim.marquee_out)
        }
        marqueeView?.setAnimateFirstView(false)
        marqueeView?.setFlipInterval(4000)
        marqueeView?.setOnItemClickListener(object : OnItemClickListener<View, PickMsgInfo> {
            override fun onItemClickListener(view: View?, info: PickMsgInfo?, position: Int) {
                // Tapping a message without a gotoAction does nothing; otherwise navigation uses
                // the holder's context.
                info?.gotoAction?.run {
                    RouteNavigator.navigate(itemContext, this)
                }
            }
        })
    }

    companion object {
        fun create(parent: ViewGroup, pageTracker: Tracker?): PickBannerMsgViewHolder {
            return PickBannerMsgViewHolder(WindowUtils.inflateLayout(2131492979, parent), pageTracker)
        }
    }

    private var adapter: PickMessageAdapter? = null

    private var msgBean : PickBannerMsgBean? = null
    fun bindData(bean: PickBannerMsgBean?) {
        // The comparison uses equals, so an equal bean keeps the existing adapter and factory,
        // while a different bean, including null, rebuilds both.
        if(msgBean != bean){
            msgBean = bean
            if (marqueeView != null) {
                adapter = PickMessageAdapter(marqueeView).apply {
                    setData(bean?.msgInfoList)
                }
                marqueeView.setMarqueeFactory(adapter)
            }
        }
        // Flipping is restarted even when the data was unchanged.
        marqueeView?.startFlipping()
    }

}
