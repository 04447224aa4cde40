/*
 * Binds one received voice message row and turns taps on its views into callbacks. bindMessage
 * stores the message that isClickable later reads, so a tap on the avatar or the bubble acts on
 * the message bound most recently.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.IndexedEntryCallback
import app.callback.LongCallback
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.util2.ImageLoader
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.CircleImageView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment

/**
 * A voice message from the other user: the avatar opens their profile, the bubble shows the length
 * in seconds and plays it when tapped.
 */
class UserVoiceMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemClickChecker.ClickableHolder {

    private var message: SDMessage? = null
    private var callback: LongCallback? = null
    private var listener: IndexedEntryCallback? = null

    fun setCallback(callback: LongCallback?) {
        this.callback = callback
    }

    fun setListener(callback: IndexedEntryCallback?) {
        listener = callback
    }

    override fun isClickable(viewId: Int): Boolean {
        val message = message
        when (viewId) {
            // The avatar passes the chatter's id; the bubble passes the row position along with
            // the message.
            R.id.avatar -> message?.chatter?.let { callback?.onResult2(it.id) }
            R.id.tv_content -> message?.let { listener?.onIndexedEntry(layoutPosition, it) }
            else -> return false
        }
        // Both known ids count as handled even when no message or callback is set.
        return true
    }

    fun setPlaying(playing: Boolean) {
        VoiceBubble.showPlaying(itemView.findViewById(R.id.tv_content), playing)
    }

    fun bindMessage(entity: SDMessage?) {
        message = entity
        val context = itemView.context
        // Binding is skipped once the activity is destroyed, because Glide refuses to load for a
        // destroyed activity.
        if (entity == null || (context is Activity && context.isDestroyed)) {
            return
        }
        val avatar = itemView.findViewById<CircleImageView>(R.id.avatar)
        val chatter = entity.chatter
        if (chatter != null) {
            Glide.with(itemView).load(chatter.avatar).apply(ImageLoader.colorOptions(Color.WHITE)).into(avatar)
        } else {
            // Cleared so a recycled row does not keep the previous sender's avatar.
            avatar.setImageDrawable(null)
        }
        // An attachment that is not audio shows 0".
        VoiceBubble.showDuration(itemView.findViewById(R.id.tv_content), entity.message.attachment as? AudioAttachment)
    }

    companion object {
        fun create(parent: ViewGroup): UserVoiceMessageViewHolder {
            return UserVoiceMessageViewHolder(WindowUtils.inflate(R.layout.item_chat_user_message, parent))
        }
    }
}
