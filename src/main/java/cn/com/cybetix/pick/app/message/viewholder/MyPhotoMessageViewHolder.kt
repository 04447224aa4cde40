/*
 * Shows an image message sent by the current user, with a DonutProgress ring and a tag icon that
 * marks failure. bindMessage clears the old image and picks a local file or a remote url from the
 * ImageAttachment. It then passes that path and the attachment's size to loadImage from
 * BaseMessagePhotoViewHolder and applies updateStatus. Clicks on item_context go to the
 * ItemEntryCallback with the position and the message. Clicks on iv_tag_icon hide the icon and go
 * to the EntryCallback. updateProgress moves the ring between binds.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.callback.EntryCallback
import app.callback.ItemEntryCallback
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.bubble.SodaBubbleImageView
import com.github.lzyzsd.circleprogress.DonutProgress
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import java.io.File

class MyPhotoMessageViewHolder(
    itemView: View
) : BaseMessagePhotoViewHolder(itemView), ItemClickChecker.ClickableHolder {
    /**
     * Despite its name, this field holds the EntryCallback, and the bound message lives in
     * messageItem.
     */
    private var message: EntryCallback? = null
    private var messageItem: SDMessage? = null
    private var listener: ItemEntryCallback? = null
    fun setListener(entry: ItemEntryCallback?) {
        listener = entry
    }

    fun updateStatus(entity: SDMessage?) {
        if (entity == null) {
            return
        }
        // The two checks together give these states: fail shows the icon with no ring, sending
        // shows the ring with no icon, and any other status hides both.
        if (entity.message.status === MsgStatusEnum.fail) {
            itemView.findViewById<View>(R.id.iv_tag_icon)
                .visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.progress)
                .visibility = View.GONE
        } else {
            itemView.findViewById<View>(R.id.iv_tag_icon)
                .visibility = View.GONE
        }
        if (entity.message.status === MsgStatusEnum.sending) {
            itemView.findViewById<View>(R.id.progress)
                .visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.progress)
                .visibility = View.GONE
        }
    }


    /**
     * Registers iv_photo through setImageViews, but only when the inflated layout actually
     * contains it.
     */
    override fun getItemContext() {
        if (itemView.findViewById<View?>(R.id.iv_photo) != null) {
            setImageViews(itemView.findViewById<SodaBubbleImageView>(R.id.iv_photo))
        }
    }

    fun setEntryCallback(callback: EntryCallback?) {
        message = callback
    }

    /**
     * item_context and iv_tag_icon return true even if no callback or message is set. Every other
     * id returns false.
     */
    override fun isClickable(viewId: Int): Boolean {
        if (viewId == R.id.item_context) {
            if (listener != null && messageItem != null) {
                listener!!.onItemEntry(layoutPosition, messageItem!!)
            }
        } else if (viewId == R.id.iv_tag_icon) {
            if (messageItem != null && message != null) {
                // The icon is hidden before the callback runs, so it vanishes as soon as it is
                // tapped. If the send fails again, updateStatus shows it again.
                itemView.findViewById<View>(R.id.iv_tag_icon)
                    .visibility = View.INVISIBLE
                message!!.onEntry(messageItem!!)
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Values from 0 to 99 show the ring at that value. For example, 45 shows 45, while -1 or 100
     * hides the ring, so reaching 100 removes it.
     */
    fun updateProgress(current: Int) {
        val donutProgress = itemView.findViewById<DonutProgress?>(R.id.progress)
        donutProgress?.also { progress ->
            if(current<0 || 99<current){
                progress.visibility = View.GONE
            }else{
                progress.visibility = View.VISIBLE
                progress.progress = current
            }
        }
    }

    fun bindMessage(g: SDMessage?) {
        messageItem = g
        // Skip binding when the host activity is missing or already destroyed
        val tmp = itemView.context as? Activity
        val v = tmp?.takeIf { !it.isDestroyed }?.let {
            itemView
        }
        if (v != null) {
            // Clearing the drawable keeps a recycled row from showing the previous image while the
            // new one loads.
            v.findViewById<SodaBubbleImageView>(R.id.iv_photo).setImageDrawable(null)
            val imageLoadProgress = v.findViewById<DonutProgress>(R.id.progress)
            imageLoadProgress.visibility = View.GONE
            // A null message or a non-image attachment ends the bind here, with no image, no ring
            // and no status applied.
            g ?: return
            val attachment = g.message.attachment as? ImageAttachment ?: return
            // Prefer the local file while it still exists, otherwise the remote url
            var path: String? = attachment.path
            // A path whose file has been deleted falls back to attachment.url, as does a null
            // path. The url itself may also be null.
            if (path != null) {
                path = if (File(path).exists()) path else null
                if (path == null) {
                    path = attachment.url
                }
            } else {
                path = attachment.url
            }
            val photo = v.findViewById<SodaBubbleImageView>(R.id.iv_photo)
            photo
                .scaleType = ImageView.ScaleType.CENTER_CROP
            val width = attachment.width
            val height = attachment.height
            loadImage(
                path,
                width,
                height,
                v.findViewById(R.id.iv_photo)
            )
            updateStatus(g)
        }
    }

    companion object {
        fun create(parent: ViewGroup): MyPhotoMessageViewHolder {
            return MyPhotoMessageViewHolder(
                ViewUtils.inflate(
                    R.layout.my_photo_message_list_item,
                    parent
                )
            )
        }
    }

}
