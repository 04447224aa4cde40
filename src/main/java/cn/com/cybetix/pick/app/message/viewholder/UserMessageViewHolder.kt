/*
 * Renders one chat message row: the sender avatar and the message text, with emoji converted and
 * links made clickable. bindMessage stores the message only while the host Activity is alive.
 * ItemClickChecker calls isClickable with a view id; when the id matches, the chatter id is
 * forwarded to the callback from setCallback. releaseResources cancels the avatar load.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import app.callback.LongCallback
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.util2.ClickableLinkSpan
import app.util2.EmojiManager
import app.util2.ImageLoader
import app.util2.LinkifyHelper
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.viewholder.GlideViewHolder
import cn.com.cybetix.pick.widget.CircleImageView

class UserMessageViewHolder(itemView: View, private val linkHandler: ClickableLinkSpan.OnLinkClickListener?) :
    GlideViewHolder(itemView), ItemClickChecker.ClickableHolder {
    /**
     * Set through setCallback. When it is null, matching clicks are still consumed.
     */
    private var callback: LongCallback? = null
    private var message: SDMessage? = null

    override fun releaseResources() {
        if (itemView.findViewById<CircleImageView>(R.id.avatar) != null) {
            Glide.with(itemView).clear(itemView.findViewById<CircleImageView>(R.id.avatar))
        }
    }

    fun setCallback(callback: LongCallback?) {
        this.callback = callback
    }

    /**
     * Returns true for the one matching id even when the callback or chatter is missing, so that
     * click is swallowed. Every other id returns false.
     */
    override fun isClickable(id: Int): Boolean {
        if (id == 2131296342) {
            if (callback != null && message != null) {
                val chatter = message?.chatter
                if (chatter != null) {
                    callback?.onResult2(chatter.id)
                }
            }
            return true
        }
        return false
    }

    /**
     * When the context is not a live Activity, nothing changes. The previous message stays stored,
     * so isClickable would still report the old chatter.
     */
    fun bindMessage(message: SDMessage?) {
        val context = itemView.context
        if (context is Activity && !context.isDestroyed) {
            this@UserMessageViewHolder.message = message
            if (message != null) {
                // The elvis branch runs only when chatter is null, because the Target returned by
                // into is non-null. That case clears the avatar.
                message.chatter?.let {
                    Glide.with(itemView).load(it.avatar)
                        .apply(ImageLoader.colorOptions(Color.WHITE))
                        .into(itemView.findViewById<CircleImageView>(R.id.avatar))
                } ?: itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(null)
                itemView.findViewById<View>(R.id.tv_content).visibility = View.VISIBLE
                // The text becomes an emoji spannable first, so links are added on top of it.
                itemView.findViewById<TextView>(R.id.tv_content).text = EmojiManager
                    .getInstance(itemView.context)
                    .toSpannable(message.message.content)
                linkHandler?.let {
                    // A transparent highlight hides the tap flash on links. The links are then
                    // attached with the handler.
                    itemView.findViewById<TextView>(R.id.tv_content).setHighlightColor(Color.TRANSPARENT)
                    LinkifyHelper.linkify(itemView
                        .findViewById(R.id.tv_content), 3, it)
                }
            } else {
                // A null message clears the avatar and hides the text view.
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(null)
                itemView.findViewById<View>(R.id.tv_content).visibility = View.GONE
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, handler: ClickableLinkSpan.OnLinkClickListener?): UserMessageViewHolder {
            val itemView: View = ViewUtils.inflate(2131493028, parent)
            return UserMessageViewHolder(itemView, handler)
        }
    }
}
