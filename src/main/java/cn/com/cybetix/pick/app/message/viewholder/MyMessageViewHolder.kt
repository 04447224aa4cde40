/*
 * Shows a text message sent by the current user, with a loading indicator and a tag icon that
 * reflect its send state. bindMessage keeps the message, fills tv_content with emoji spans and
 * optional link spans, then calls updateStatus. When isClickable is asked about iv_tag_icon, the
 * kept message is passed to the EntryCallback. That callback only reaches anyone after setListener
 * has been called. updateStatus can also be called alone to refresh the indicators after the
 * status changes.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.callback.EntryCallback
import app.util2.ClickableLinkSpan
import app.util2.EmojiManager
import app.util2.LinkifyHelper
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

class MyMessageViewHolder(
    itemView: View,
    private val linkListener: ClickableLinkSpan.OnLinkClickListener?
) : RecyclerView.ViewHolder(itemView), ItemClickChecker.ClickableHolder {
    /**
     * Set by every bindMessage call, before the activity check, so the icon click can still report
     * it even when the views were not refreshed.
     */
    private var message : SDMessage? = null
    private var listener : EntryCallback? = null

    fun setListener(callback: EntryCallback?) {
        listener = callback
    }

    fun updateStatus(entity: SDMessage?) {
        if (entity == null) {
            return
        }
        // sending shows only the loading view, fail shows only the tag icon, and success or any
        // other status hides both. INVISIBLE keeps their layout space, so the bubble does not
        // shift between states.
        when (entity.messageStatus) {
            MsgStatusEnum.sending -> {
                itemView.findViewById<View>(R.id.loading)
                    .visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.iv_tag_icon)
                    .visibility = View.INVISIBLE
            }
            MsgStatusEnum.fail -> {
                itemView.findViewById<View>(R.id.loading)
                    .visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.iv_tag_icon)
                    .visibility = View.VISIBLE
            }
            MsgStatusEnum.success -> {
                itemView.findViewById<View>(R.id.loading)
                    .visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.iv_tag_icon)
                    .visibility = View.INVISIBLE
            }

            else -> {
                itemView.findViewById<View>(R.id.loading)
                    .visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.iv_tag_icon)
                    .visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returns true for iv_tag_icon even when no message or listener is set, so the click is
     * treated as handled. Any other view id returns false.
     */
    override fun isClickable(viewId: Int): Boolean {
        if(viewId== R.id.iv_tag_icon){
            message?.apply {
                listener?.onEntry(this)
            }
            return true
        }
        return false
    }

    fun bindMessage(entity : SDMessage?){
        this.message = entity
        // Skip binding when the host activity is missing or already destroyed
        val tmp = itemView.context as? Activity
        // v is non-null only when the context is an Activity that is not destroyed.
        val v = tmp?.takeIf { !it.isDestroyed }?.let {
            itemView
        }
        // When the activity check fails or the entity is null, the row keeps whatever text it
        // showed before.
        if(v==null || entity == null){
            return
        }
        v.findViewById<TextView>(R.id.tv_content).text = EmojiManager.getInstance(itemView.context).toSpannable(entity.message.content)
        // The transparent highlight color keeps a tapped link from showing the default selection
        // tint.
        if (linkListener != null) {
            itemView.findViewById<TextView>(R.id.tv_content).highlightColor = Color.TRANSPARENT
            LinkifyHelper.linkify(itemView.findViewById(R.id.tv_content), 3, linkListener)
        }
        // Status is applied last, so a bound row always matches the message's current state.
        updateStatus(entity)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            linkClickListener: ClickableLinkSpan.OnLinkClickListener?
        ): MyMessageViewHolder {
            return MyMessageViewHolder(
                ViewUtils.inflate(R.layout.my_message_list_item, parent),
                linkClickListener
            )
        }
    }

}
