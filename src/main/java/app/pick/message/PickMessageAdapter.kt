/*
 * Supplies the item views of a scrolling MarqueeView from a list of PickMsgInfo messages and fills
 * each view from its message. setData stamps each message with its list index and records the
 * views already attached to the marquee, then passes the list to the MarqueeFactory superclass.
 * generateMarqueeItemView reuses the recorded view at a message's index or inflates a new one, and
 * bindView writes the texts, background colour and icon onto it.
 */
package app.pick.message

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickMsgInfo
import com.gongwen.marqueen.MarqueeView
import com.gongwen.marqueen.MarqueeFactory
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.imageResource

class PickMessageAdapter(private val marqueeView: MarqueeView<View, *>) :
        MarqueeFactory<View, PickMsgInfo>(marqueeView.context) {

    /**
     * Views indexed by message position; a view is reused only when its list index equals a
     * message's positionIndex.
     */
    private val cachedViews = arrayListOf<View>()

    override fun setData(data: List<PickMsgInfo>?) {
        if (data != null) {
            for (i in 0..data.size) {
                data.getOrNull(i)?.apply {
                    // The inclusive range reaches data.size, where getOrNull yields null and
                    // nothing is set.
                    this.positionIndex = i
                }
            }
        }

        // keep the views already attached to the marquee so they can be reused by position
        for (i in 0..marqueeView.childCount) {
            val childView = marqueeView.getChildAt(i)
            // Skips nulls and views already cached, so repeated setData calls add no duplicates.
            if (childView != null && !cachedViews.contains(childView)) {
                cachedViews.add(childView)
            }
        }
        super.setData(data)
    }

    override fun generateMarqueeItemView(data: PickMsgInfo?): View {
        // Without a message the index is -1, which getOrNull maps to null, so a new view is
        // inflated. Example: with 2 cached views, a message at index 2 finds nothing, so a new
        // view is inflated and appended at index 2 for later reuse.
        val cachedView = cachedViews.getOrNull(data?.positionIndex ?: -1)
        if (cachedView == null) {
            val messageView = LayoutInflater.from(mContext).inflate(2131492992, marqueeView, false)
            cachedViews.add(messageView)
            bindView(messageView, data)
            return messageView
        } else {
            bindView(cachedView, data)
            return cachedView
        }
    }

    fun bindView(v: View?, data: PickMsgInfo?) {
        v?.apply {
            findViewById<TextView>(R.id.tv_user_name)?.text = data?.userInfo?.userName
            findViewById<TextView>(R.id.tv_time)?.text = data?.secondIntervalMsg
            // With no activity title this text view is cleared, so a reused view does not keep its
            // earlier text.
            findViewById<TextView>(R.id.tv_activity_name)?.text = data?.activityInfo?.activityTitle?.let {
                this@PickMessageAdapter.mContext.getString(2131755233, it)
            }
            findViewById<TextView>(R.id.tv_desc)?.text = data?.msgText
        }

        // A null msgType becomes an empty string and takes the else branch, as any unlisted type
        // does; each branch sets both background and icon, so a reused view does not keep the
        // previous type's look.
        when ((data?.msgType) ?: "") {
            "MSG_TYPE_GET_NEW_SELECT" -> {
                v?.let { it.backgroundColorResource = 2131099879 }
                v?.findViewById<ImageView>(R.id.iv_icon)?.let { it.imageResource = 2131624168 }
            }
            "MSG_TYPE_SELECT_NEW_PICK" -> {
                v?.let { it.backgroundColorResource = 2131099878 }
                v?.findViewById<ImageView>(R.id.iv_icon)?.let { it.imageResource = 2131624167 }
            }
            "MSG_TYPE_ADD_NEW_PICK" -> {
                v?.let { it.backgroundColorResource = 2131099875 }
                v?.findViewById<ImageView>(R.id.iv_icon)?.let { it.imageResource = 2131624164 }
            }
            "MSG_TYPE_ON_RANK_TOP3" -> {
                v?.let { it.backgroundColorResource = 2131099877 }
                v?.findViewById<ImageView>(R.id.iv_icon)?.let { it.imageResource = 2131624166 }
            }
            else -> {
                v?.let { it.backgroundColorResource = 2131099876 }
                v?.findViewById<ImageView>(R.id.iv_icon)?.let { it.imageResource = 2131624165 }
            }
        }
    }
}
