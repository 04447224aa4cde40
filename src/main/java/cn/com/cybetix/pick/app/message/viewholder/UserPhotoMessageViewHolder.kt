/*
 * Shows a chat row holding a user's photo message. bindMessageItem stores the item, clears the
 * avatar and photo, loads the chatter's avatar with Glide, then hands off to loadMessage.
 * loadMessage either starts an attachment download or shows the local thumbnail; after a
 * successful download it calls itself again. The download future is kept in downloadFuture so
 * recycle can abort it. Clicks on the avatar and the photo read messageItem, so they do nothing
 * until bindMessageItem has run with a non-null item.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.com.cybetix.pick.R
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.callback.LongCallback
import app.callback.ItemEntryCallback as PickCallback
import app.util2.ImageLoader
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.widget.CircleImageView
import cn.com.cybetix.pick.widget.bubble.SodaBubbleImageView
import com.bumptech.glide.Glide
import com.github.lzyzsd.circleprogress.DonutProgress
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import java.io.File

class UserPhotoMessageViewHolder(itemView: View) : BaseMessagePhotoViewHolder(itemView), ItemClickChecker.ClickableHolder {

    companion object Factory {

        /**
         * Inflates chat_item_user_photo against parent, so the views looked up by id below
         * (avatar, iv_photo, progress) come from that layout.
         */
        fun create(parent: ViewGroup): UserPhotoMessageViewHolder = UserPhotoMessageViewHolder(ViewUtils.inflate(R.layout.chat_item_user_photo,
                parent))

    }

    var clickListener: PickCallback? = null

    var previewListener: LongCallback? = null

    /**
     * Set only by bindMessageItem and read when a click happens, not when the row binds, so a
     * rebound row reports its current message.
     */
    private var messageItem: SDMessage? = null

    /*文件下载请求*/
    var downloadFuture: AbortableFuture<Void>? = null

    /*更新下载进度，1 到 99 之间显示进度条，否则隐藏*/
    fun updateProgress(percent: Int) {

        itemView.apply {
            val progress = itemView.findViewById<DonutProgress>(R.id.progress)
            progress?.let {
                // A percent of 0 or 100 hides the ring, so a transfer that has not started or has
                // finished shows nothing; 50 shows the ring at 50.
                if (1 > percent || 99 < percent) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    it.progress = percent
                }
            }

        }

    }

    override fun recycle() {
        // 释放头像和图片，并取消未完成的下载
        itemView.apply {
            if (findViewById<CircleImageView>(R.id.avatar) != null) {
                clearImages(itemView.findViewById<CircleImageView>(R.id.avatar))
            }

            if (findViewById<SodaBubbleImageView>(R.id.iv_photo) != null) {
                clearImages(itemView.findViewById<SodaBubbleImageView>(R.id.iv_photo))
            }
        }

        // downloadFuture stays null when loadMessage never took the download branch, hence the
        // null-safe call.
        downloadFuture?.abort()

    }

    override fun isClickable(viewId: Int): Boolean {
        // Returns true for iv_photo and avatar even when the item, its chatter or the listener is
        // null and nothing is forwarded; any other id returns false.
        when (viewId) {
            R.id.iv_photo -> messageItem?.chatter?.let {
                previewListener?.onResult2(it.id)
            }

            R.id.avatar -> messageItem?.let {
                clickListener?.onItemEntry(position = layoutPosition, item = it)
            }
            else -> {
                return false
            }
        }

        return true
    }

    /**
     * 显示图片消息：附件未下载完成时先下载，下载结束后重新加载
     */
    fun loadMessage(item: SDMessage?) {
        item?.message?.also {msg ->
            when (msg.attachStatus) {
                // Any attachment not yet downloaded, or whose last transfer failed, is downloaded
                // first. The callback runs for every result code and hides the progress; only on
                // success does it re-enter loadMessage, which then picks its branch from the new attachStatus.
                AttachStatusEnum.transferring, AttachStatusEnum.def, AttachStatusEnum.fail -> {
                    // The future is stored so recycle can abort it; a later call to loadMessage
                    // replaces the stored reference.
                    downloadFuture = NIMClient.getService(MsgService::class.java).downloadAttachment(msg, true)
                    (downloadFuture as InvocationFuture<Any>?)?.setCallback(object : RequestCallbackWrapper<Any>() {
                        override fun onResult(code: Int, result: Any?, exception: Throwable?) {
                            // Runs for every result code, so the progress ring is hidden whether
                            // the download succeeded or not.
                            itemView.findViewById<DonutProgress>(R.id.progress).visibility = View.GONE
                            try {
                                if (code == ResponseCode.RES_SUCCESS.toInt()) {
                                    loadMessage(item)
                                }
                            } catch (e: Exception) {

                            }
                        }
                    })
                }

                else -> {
                    val attachment: MsgAttachment? = msg.attachment
                    if (attachment is ImageAttachment) {
                        val path = attachment.thumbPath
                        // existingPath is null both when the SDK has no thumbPath and when the
                        // file at that path no longer exists; showPhoto receives that null along
                        // with the attachment's width and height.
                        val existingPath = if (path != null && File(path).exists()) {
                            path
                        } else {
                            null
                        }

                        itemView.findViewById<SodaBubbleImageView>(R.id.iv_photo).apply {
                             scaleType = ImageView.ScaleType.CENTER_CROP
                             showPhoto(existingPath, attachment.width, attachment.height, this)
                        }
                        // The listener reads messageItem when the click happens rather than the
                        // item passed in, so it follows the row's current binding.
                        itemView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener(View.OnClickListener {
                            messageItem?.let { notNullItem ->
                                clickListener?.onItemEntry(position = layoutPosition, item = notNullItem)
                            }
                        })
                    }
                }

            }
        }

    }

    /**
     * 绑定消息项，装填头像和消息正文（message body）
     */
    fun bindMessageItem(item: SDMessage?) {
        messageItem = item
        // The body runs only when the view's context is an Activity that is not destroyed, because
        // Glide.with on a destroyed Activity throws. Otherwise messageItem is still updated but
        // the views are left unchanged.
        itemView.takeIf {
            when (it.context) {
                is Activity -> (it.context as Activity).let { activity ->
                    !activity.isDestroyed
                }
                else -> false
            }
        }?.apply {
            // 清空头像和图片，隐藏进度
            val messageAvatar = findViewById<CircleImageView>(R.id.avatar)
            messageAvatar.setImageDrawable(null)
            val messageImage = findViewById<SodaBubbleImageView>(R.id.iv_photo)
            messageImage.setImageDrawable(null)

            val progress = findViewById<DonutProgress>(R.id.progress).apply {
                visibility = View.GONE
            }
            item?.let { notNullItem ->
                notNullItem.chatter?.let {
                    with(itemView) {
                        Glide.with(this).load(it.avatar).apply(ImageLoader.colorOptions(Color.WHITE)).into(
                                findViewById<CircleImageView>(R.id.avatar)
                        )
                    }

                }
                // With no chatter, no Glide load replaces the avatar, so it stays empty.
                if (notNullItem.chatter == null) {
                    findViewById<CircleImageView>(R.id.avatar).setImageDrawable(null)
                }
                // loadMessage runs before the progress decision below, so this branch sets the
                // visibility for the first frame. A later download callback hides the ring again.
                loadMessage(notNullItem)
                // 附件传输中或消息发送中时显示进度
                if (AttachStatusEnum.transferring == notNullItem.message.attachStatus || MsgStatusEnum.sending == notNullItem.message.status) {
                    progress.visibility = View.VISIBLE
                } else {
                    progress.visibility = View.GONE
                }

            }

        }
    }

}
