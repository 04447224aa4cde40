package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.EntryCallback
import app.callback.IndexedEntryCallback
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

/**
 * A voice message the user sent: the bubble shows the length in seconds and plays it when tapped;
 * a failed send shows the tag icon, which resends.
 */
class MyVoiceMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemClickChecker.ClickableHolder {

    private var message: SDMessage? = null
    private var entryCallback: EntryCallback? = null
    private var listener: IndexedEntryCallback? = null

    fun setEntryCallback(callback: EntryCallback?) {
        entryCallback = callback
    }

    fun setListener(callback: IndexedEntryCallback?) {
        listener = callback
    }

    override fun isClickable(viewId: Int): Boolean {
        val message = message
        when (viewId) {
            R.id.iv_tag_icon -> message?.let { entryCallback?.onEntry(it) }
            R.id.tv_content -> message?.let { listener?.onIndexedEntry(layoutPosition, it) }
            else -> return false
        }
        return true
    }

    fun setPlaying(playing: Boolean) {
        VoiceBubble.showPlaying(itemView.findViewById(R.id.tv_content), playing)
    }

    /**
     * The spinner shows while sending and the tag icon on failure.
     */
    fun updateStatus(entity: SDMessage?) {
        if (entity == null) {
            return
        }
        itemView.findViewById<View>(R.id.loading).visibility =
            if (entity.messageStatus == MsgStatusEnum.sending) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<View>(R.id.iv_tag_icon).visibility =
            if (entity.messageStatus == MsgStatusEnum.fail) View.VISIBLE else View.INVISIBLE
    }

    fun bindMessage(entity: SDMessage?) {
        message = entity
        val context = itemView.context
        if (entity == null || (context is Activity && context.isDestroyed)) {
            return
        }
        VoiceBubble.showDuration(itemView.findViewById(R.id.tv_content), entity.message.attachment as? AudioAttachment)
        updateStatus(entity)
    }

    companion object {
        fun create(parent: ViewGroup): MyVoiceMessageViewHolder {
            return MyVoiceMessageViewHolder(WindowUtils.inflate(R.layout.my_message_list_item, parent))
        }
    }
}

/**
 * The voice bubble shared by both sides of the chat: the length in whole seconds after a voice
 * icon, which turns into a stop icon while the message plays.
 */
internal object VoiceBubble {

    fun showDuration(view: TextView, attachment: AudioAttachment?) {
        val seconds = (attachment?.duration ?: 0L) / 1000
        view.text = "$seconds\""
    }

    fun showPlaying(view: TextView, playing: Boolean) {
        val icon = if (playing) R.mipmap.ic_play_stop_btn else R.mipmap.ic_anim_voice_3
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    }
}
