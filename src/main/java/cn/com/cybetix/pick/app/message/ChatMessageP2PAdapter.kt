/*
 * Backs a one-to-one chat RecyclerView with an AsyncListDiffer of SDMessage entries, choosing a
 * view holder by each entry's type value and binding it. Every list change copies the differ's
 * current list, edits the copy and submits it, so positions follow the differ's list once the diff
 * is applied. A single playingPosition marks the voice entry shown as playing. Play state reaches
 * holders as Boolean payloads, progress as Long percent payloads, and status changes as SDMessage
 * payloads from the diff callback. The listener and link config are handed to holders when they
 * are created, so they should be set before the first layout.
 */
package cn.com.cybetix.pick.app.message

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.callback.EntryCallback
import app.callback.IndexedEntryCallback
import app.callback.IntStringCallback
import app.callback.ItemEntryCallback
import app.callback.LongCallback
import app.chat.model.SDMessage
import app.util.resolveColor
import app.util2.ClickableLinkSpan
import app.util2.TimeFormatter as DateUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.viewholder.UserCustomMessage1ViewHolder
import cn.com.cybetix.pick.app.main.message.viewholder.UserCustomMessage2ViewHolder
import cn.com.cybetix.pick.app.message.entity.CustomMsgAttachment
import cn.com.cybetix.pick.app.message.entity.CustomSayHelloMsg
import cn.com.cybetix.pick.app.message.viewholder.ErrorDataListViewHolder
import cn.com.cybetix.pick.app.message.viewholder.MyMessageViewHolder
import cn.com.cybetix.pick.app.message.viewholder.MyPhotoMessageViewHolder
import cn.com.cybetix.pick.app.message.viewholder.MyVoiceMessageViewHolder
import cn.com.cybetix.pick.app.message.viewholder.UserMessageViewHolder
import cn.com.cybetix.pick.app.message.viewholder.UserPhotoMessageViewHolder
import cn.com.cybetix.pick.app.message.viewholder.UserVoiceMessageViewHolder
import cn.com.cybetix.pick.app.setting.data.Time
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.util.concurrent.CopyOnWriteArrayList

class ChatMessageP2PAdapter(activity: ChatMessageP2PActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read by onCreateViewHolder when each holder is built, so holders made before a setListener
     * call keep the old value; only the voice wrapper reads it at click time.
     */
    var listener: MessageListener? = null
        private set
    /**
     * Link click handler given to the type 0 and 1 holders at creation; like listener, a later
     * change doesn't reach holders that already exist.
     */
    private var config: ClickableLinkSpan.OnLinkClickListener? = null

    fun setListener(listener: MessageListener?) {
        this.listener = listener
    }

    fun appendMessages(messages: List<SDMessage>) {
        // The differ's list is not edited in place; the copy gives the diff an old and a new list
        // to compare. Appended entries go after existing ones, so playingPosition needs no shift
        // here.
        val copy = CopyOnWriteArrayList<SDMessage>()
        copy.addAll(differ.currentList)

        copy.addAll(messages)


        differ.submitList(copy)
    }

    fun getLastMessage(): SDMessage? {
        return differ.currentList.lastOrNull()
    }

    fun removeMessage(message: IMMessage) {
        val copy = CopyOnWriteArrayList<SDMessage>()
        copy.addAll(differ.currentList)
        // Searches from the newest end and stops after the first match, so at most one entry, plus
        // possibly its notification entry, is removed.
        for (item in copy.reversed()) {
            if (item.message.isTheSame(message)) {
                val index = copy.indexOf(item)
                val prev = copy.getOrNull(index - 1)
                if (prev != null) {
                    // the tip above the removed message goes too, unless a regular message follows it
                    val next = copy.getOrNull(index + 1)
                    // Example: in [N, M] with N a notification entry, removing M finds next null,
                    // so N goes too; in [N, M, M2] with M2 a valid type, N stays.
                    if ((next == null || !next.isValidType) && prev.isNotificationType) {
                        copy.remove(prev)
                    }
                }
                copy.remove(item)
                break
            }
        }
        differ.submitList(copy)
    }


    override fun getItemCount(): Int {
        return differ.currentList.size
    }


    /**
     * The entry's type value is also the key that onCreateViewHolder and onBindViewHolder switch
     * on.
     */
    override fun getItemViewType(position: Int): Int {
        return differ.currentList[position].type
    }

    fun setConfig(d: ClickableLinkSpan.OnLinkClickListener?) {
        config = d
    }

    /**
     * Marks the matching entry as playing; does nothing when the message is not in the list.
     */
    fun selectMessage(message: IMMessage) {
        val index = indexOfMessage(message)
        if (index != null) {
            setPlayingPosition(index)
        }
    }

    fun prependMessages(messages: List<SDMessage>) {
        val copy = CopyOnWriteArrayList<SDMessage>()
        copy.addAll(differ.currentList)

        copy.addAll(0, messages)


        // The shift runs in the commit callback, after the differ has applied the new list, so
        // later play-state payloads use the new positions. Example: playing at 3 with 5 entries
        // prepended becomes 8; NO_POSITION (-1) is left as is.
        differ.submitList(copy) {
            if (playingPosition >= 0) {
                playingPosition += messages.size
            }
        }

    }

    /**
     * Equal positions return early, so repeated calls send no payloads. The old position gets
     * false before the new one gets true; out-of-range positions are skipped by
     * notifyPlayStateChanged, so passing NO_POSITION just clears the mark.
     */
    fun setPlayingPosition(position: Int) {
        val oldPosition = this.playingPosition
        if (oldPosition == position) return

        if (oldPosition != -1 && oldPosition != RecyclerView.NO_POSITION) {
            notifyPlayStateChanged(oldPosition, false)
        }

        this.playingPosition = position
        notifyPlayStateChanged(playingPosition, true)
    }

    fun replaceMessage(message: SDMessage) {

        val copy = CopyOnWriteArrayList<SDMessage>()
        copy.addAll(differ.currentList)
        // If no entry matches, nothing is submitted and the new message is not added (the list
        // holding it may still be diffed; a submit of this copy would drop it).
        val item = copy.firstOrNull { item -> item.message.isTheSame(message.message) }
        if (item != null) {
            val index = copy.indexOf(item)
            copy[index] = message
            differ.submitList(copy)
        }

    }

    /**
     * Position in the differ list of the voice entry shown as playing, or NO_POSITION; read by the
     * full bind of voice types.
     */
    private var playingPosition: Int = RecyclerView.NO_POSITION


    /**
     * Finds the entry by uuid and sends the percent as a Long payload; an unknown id sends
     * nothing. Example: 512 of 2048 gives 512*100/2048 = 25, truncated by Long division; a total
     * of 0 throws ArithmeticException whether or not the id matches.
     */
    fun updateProgress(id: String, progress: Long, total: Long) {
        val item = differ.currentList.firstOrNull { it.message.uuid == id }
        var index: Int? = null
        if (item != null) {
            index = differ.currentList.indexOf(item)
        }
        val progressPercent = (progress * 100 / total)
        index?.let { notifyItemChanged(it, progressPercent) }
    }

    /**
     * Created on first use with this adapter as the update target, so diff results arrive as
     * notify calls on it.
     */
    val differ by lazy { AsyncListDiffer(this, MessageDifferCallback()) }

    /**
     * With payloads, only what they carry is refreshed instead of a full bind; an empty payload
     * list falls back to the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the last payload is applied: Boolean is play state, Long is a progress
            // percent, SDMessage comes from the differ's change payload.
            val item = payloads.last()
            when (item) {
                is Boolean -> {
                    // Play state applies only to the two voice holders; other holders ignore the
                    // Boolean.
                    if (holder is MyVoiceMessageViewHolder) {
                        holder.setPlaying(item)
                    } else if (holder is UserVoiceMessageViewHolder) {
                        holder.setPlaying(item)
                    }
                }
                is Long -> {
                    // The percent reaches only the two photo holders.
                    if (holder is UserPhotoMessageViewHolder) {
                        holder.updateProgress(item.toInt())
                    } else if (holder is MyPhotoMessageViewHolder) {
                        holder.updateProgress(item.toInt())
                    }
                }

                is SDMessage -> {
                    // The MyMessage, MyVoice and MyPhoto holders update status in place from the
                    // new entry rather than rebinding.
                    if (holder is MyMessageViewHolder) {
                        holder.updateStatus(item)
                    } else if (holder is MyVoiceMessageViewHolder) {
                        holder.updateStatus(item)
                    } else if (holder is MyPhotoMessageViewHolder) {
                        holder.updateStatus(item)
                    } else if (holder !is UserPhotoMessageViewHolder || item.attachStatus == AttachStatusEnum.transferred) {
                        // A full bind would start another download for a photo still transferring
                        // or failed; only a finished one is bound again.
                        onBindViewHolder(holder, position)
                    }
                }
            }

        }
    }

    /**
     * Returns the anchor's message first, then every later entry that passes the filter below, in
     * list order. If the anchor is not in the list, indexOf(null) gives -1 and the scan covers the
     * whole list, with the anchor still placed first.
     */
    fun getMessagesAfter(anchor: SDMessage): List<IMMessage> {
        val result = mutableListOf<IMMessage>()
        result.add(anchor.message)

        val anchorItem = differ.currentList.firstOrNull { it.message.isTheSame(anchor.message) }
        val anchorIndex = differ.currentList.indexOf(anchorItem)

        for (i in (anchorIndex + 1) until differ.currentList.size) {
            val message = differ.currentList[i].message

            // only received voice messages that are downloaded and not yet listened to
            if (message.msgType == MsgTypeEnum.audio &&
                message.attachment is AudioAttachment &&
                message.direct == MsgDirectionEnum.In &&
                message.attachStatus == AttachStatusEnum.transferred &&
                message.status != MsgStatusEnum.read
            ) {

                result.add(message)
            }
        }

        return result
    }

    /**
     * Known type values build and wire their holder; any other value gets an
     * ErrorDataListViewHolder. Voice holders take onVoiceClickListenerWrapper instead of listener
     * for indexed clicks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val myMessageViewHolder = MyMessageViewHolder.create(parent, config)
                myMessageViewHolder.setListener(listener)
                myMessageViewHolder
            }

            2 -> {
                val myVoiceMessageViewHolder = MyVoiceMessageViewHolder.create(parent)
                myVoiceMessageViewHolder.setEntryCallback(listener)
                // The wrapper reads listener on each click, so voice clicks reach a listener set
                // after this holder was built.
                myVoiceMessageViewHolder.setListener(onVoiceClickListenerWrapper)
                myVoiceMessageViewHolder
            }

            4 -> {
                val holder = MyPhotoMessageViewHolder.create(parent)
                holder.setListener(listener)
                holder.setEntryCallback(listener)
                holder
            }

            1 -> {
                val holder = UserMessageViewHolder.create(parent, config)
                holder.setCallback(listener)
                holder
            }

            3 -> {
                val holder = UserVoiceMessageViewHolder.create(parent)
                holder.setCallback(listener)
                holder.setListener(onVoiceClickListenerWrapper)
                holder
            }

            5 -> {
                val holder = UserPhotoMessageViewHolder.create(parent)
                holder.clickListener = listener
                holder.previewListener = listener
                holder
            }

            20 -> {
                val holder = UserCustomMessage1ViewHolder.create(parent)
                holder.clickListener = listener
                holder.callback = listener
                holder
            }

            22 -> {
                val holder = UserCustomMessage2ViewHolder.create(parent)
                holder.clickListener = listener
                holder.callback = listener
                holder
            }

            // Tip, time and say-hello holders take no callbacks.
            11 -> TipViewHolder.create(parent)
            10 -> TimeTipViewHolder.create(parent)
            100 -> SayHelloViewHolder.create(parent)
            else -> ErrorDataListViewHolder.create(parent)
        }

    }

    /**
     * The casts rely on onCreateViewHolder having built the matching holder for the same type
     * value. Types without a branch here, including the error fallback, are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = differ.currentList[position]
        when (getItemViewType(position)) {
            0 -> {
                holder as MyMessageViewHolder
                holder.bindMessage(item)
            }

            2 -> {
                holder as MyVoiceMessageViewHolder
                holder.bindMessage(item)
                // Recomputed on every full bind so a recycled holder doesn't keep another entry's
                // play state.
                val isPlaying = playingPosition == position
                holder.setPlaying(isPlaying)
            }

            4 -> {
                holder as MyPhotoMessageViewHolder
                holder.bindMessage(item)
            }


            1 -> {
                holder as UserMessageViewHolder
                holder.bindMessage(item)
            }

            3 -> {
                holder as UserVoiceMessageViewHolder
                holder.bindMessage(item)
                val isPlaying = playingPosition == position
                holder.setPlaying(isPlaying)
            }

            5 -> {
                holder as UserPhotoMessageViewHolder
                holder.bindMessageItem(item)
            }

            20 -> {
                holder as UserCustomMessage1ViewHolder
                holder.bindData(item)

            }

            22 -> {
                holder as UserCustomMessage2ViewHolder
                holder.bindData(item)

            }

            11 -> {
                holder as TipViewHolder
                holder.bindMessage(item)

            }

            10 -> {
                holder as TimeTipViewHolder
                holder.bindTime(item)
            }

            100 -> {
                holder as SayHelloViewHolder
                holder.bindMessage(item)
            }
        }
    }

    /**
     * Returns null when nothing matches, otherwise the index of the first entry equal to the
     * match.
     */
    fun indexOfMessage(message: IMMessage): Int? {
        val item = differ.currentList.firstOrNull { it.message.isTheSame(message) }

        return item?.let {
            differ.currentList.indexOf(item)
        }
    }

    fun stopPlaying(message: IMMessage) {
        indexOfMessage(message)?.let { stopPlayingAt(it) }
    }

    /**
     * Clears the mark only if this position holds it, but always sends a false payload, so the
     * holder there shows stopped either way.
     */
    fun stopPlayingAt(position: Int) {
        if (position == playingPosition) {
            playingPosition = RecyclerView.NO_POSITION
        }

        notifyPlayStateChanged(position, false)
    }

    fun notifyPlayStateChanged(position: Int, isPlaying: Boolean) {
        // Keeps NO_POSITION and positions past the end from reaching notifyItemChanged.
        if (position in 0 until itemCount) {
            notifyItemChanged(position, isPlaying)
        }
    }

    /**
     * One type covering every callback the holders take, so a single object can be handed to all
     * of them.
     */
    interface MessageListener : LongCallback, ItemEntryCallback, EntryCallback, IndexedEntryCallback, IntStringCallback

    class MessageDifferCallback : DiffUtil.ItemCallback<SDMessage>() {
        /**
         * Identity comes from the IM message, so a new SDMessage wrapping the same message counts
         * as the same item.
         */
        override fun areItemsTheSame(oldItem: SDMessage, newItem: SDMessage): Boolean {
            return oldItem.message.isTheSame(newItem.message)
        }

        override fun areContentsTheSame(oldItem: SDMessage, newItem: SDMessage): Boolean {
            // Only messageStatus and attachStatus count as a content change; any other difference
            // produces no rebind.
            return oldItem.messageStatus == newItem.messageStatus && oldItem.attachStatus == newItem.attachStatus
        }

        override fun getChangePayload(oldItem: SDMessage, newItem: SDMessage): Any? {
            // The whole new entry is the payload, handled by the SDMessage branch of the payload
            // bind.
            return newItem
        }
    }

    class TipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindMessage(message: SDMessage) {
            // The inflated layout's root must be a TextView for this cast.
            val item = itemView as TextView
            item.text = message.message.content
        }

        companion object {
            fun create(parent: ViewGroup): TipViewHolder {
                val r = WindowUtils.inflateLayout(R.layout.chat_p2p_tip_list_item, parent)
                return TipViewHolder(r)
            }
        }
    }


    fun getMessages(): List<SDMessage> {
        return differ.currentList
    }

    fun getFirstMessage(): SDMessage? {
        return differ.currentList.firstOrNull()
    }


    class TimeTipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindTime(item: SDMessage?) {
            item?.let { entry ->
                val msg = entry.message
                val time = msg.time
                // Example: a message from yesterday at 23:00 is not today, but adding 24 hours
                // lands on today, so the yesterday format is used; two days back falls through to
                // the this-year check.
                val text = if (DateUtils.isToday(time)) {
                    Time(time).formatTime("HH:mm")
                } else if (DateUtils.isToday(time + 24 * 60 * 60 * 1000)) {
                    Time(time).formatTime("昨天 HH:mm")
                } else if (DateUtils.isThisYear(time)) {
                    Time(time).formatTime("MM月dd日 HH:mm")
                } else {
                    Time(time).formatTime("yyyy年MM月dd日 HH:mm")
                }
                val tvTag = itemView.findViewById<TextView>(R.id.tv_tag)
                tvTag.text = text
            }

        }

        companion object {
            fun create(parent: ViewGroup): TimeTipViewHolder {
                val r = WindowUtils.inflateLayout(R.layout.chat_p2p_time_list_item, parent)
                return TimeTipViewHolder(r)
            }
        }
    }

    /**
     * One instance shared by all voice holders; it forwards to whatever listener is set at call
     * time and drops the click while none is set.
     */
    val onVoiceClickListenerWrapper: IndexedEntryCallback by lazy {
         object : IndexedEntryCallback {

            override fun onIndexedEntry(position: Int, entry: SDMessage) {
                listener?.onIndexedEntry(position, entry)
            }
        }
    }

    /**
     * Spacing above an entry: 0 when it or the entry before it is not a valid type;
     * resolveColor(12) for the first entry and between two isOutgoing or two isIncomingType
     * entries; resolveColor(20) otherwise. Example: an incoming entry at 4 after an outgoing one
     * at 3 gives resolveColor(20).
     */
    fun getItemSpacing(position: Int): Int {
        val message = differ.currentList[position]
        return if (message.isValidType) {
            if (position == 0) {
                resolveColor(12)
            } else {
                if (differ.currentList[position - 1].isValidType) {
                    if (differ.currentList[position].isOutgoing && differ.currentList[position - 1].isOutgoing) {
                        resolveColor(12)
                    } else if (differ.currentList[position].isIncomingType && differ.currentList[position - 1].isIncomingType) {
                        resolveColor(12)
                    } else {
                        resolveColor(20)
                    }
                } else {
                    0
                }
            }


        } else {
            0
        }
    }


    class SayHelloViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindMessage(item: SDMessage?) {
            val activity = itemView.context as? Activity
            // Skips binding when the context is not an Activity or the activity is already
            // destroyed.
            if (activity == null || activity.isDestroyed) return
            // Entries without a CustomMsgAttachment, or a layout without tv_text, leave the view
            // as it was.
            val attachment = item?.message?.attachment as? CustomMsgAttachment ?: return
            val tvText = itemView.findViewById<TextView>(R.id.tv_text) ?: return

            val msg = CustomSayHelloMsg.fromJson(attachment.content)
            // If fromJson returns null or there is no title, the text is set to null, which the
            // TextView shows as empty.
            tvText.text = msg?.data?.messageTitle
        }

        companion object {
            fun create(parent: ViewGroup): SayHelloViewHolder {
                val r =
                    WindowUtils.inflateLayout(R.layout.chat_p2p_say_hello_list_item, parent)
                return SayHelloViewHolder(r)
            }

        }
    }
}
