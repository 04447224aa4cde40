/*
 * Renders one row of the notification list. bind clears the row, stores the wrapper, loads the
 * sender avatar through Glide and formats the time against the caller's currentTime. It then picks
 * the title and picture layout from the notification type. The click listeners set up in init read
 * the stored wrapper when a click happens, so they always act on the most recent bind.
 * releaseResources cancels Glide loads for both images, but only while the host Activity is still
 * alive.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import app.chat.model.NotificationEntityWrapper
import app.status.listener.NotificationListener
import app.util2.ImageLoader
import app.util2.SpannableBuilder
import app.util2.TimeFormatter
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.message.entity.Notification
import cn.com.cybetix.pick.base.viewholder.GlideViewHolder
import cn.com.cybetix.pick.widget.CircleImageView
import cn.com.cybetix.pick.widget.ScaleImageView

/**
 * 通知
 */
class NotificationViewHolder(itemView: View, val listener: NotificationListener?) :
    GlideViewHolder(itemView) {

    /**
     * Resolved once, on first read, from the item view's context.
     */
    private val deleteTextColor by lazy { ContextCompat.getColor(itemView.context, R.color.color_background) }
    /**
     * Holds the wrapper from the last bind. Both click listeners read it at click time, so a click
     * does nothing while it is null or carries no notification.
     */
    private var item: NotificationEntityWrapper? = null

    init {
        itemView.findViewById<CircleImageView>(R.id.avatar)?.setOnClickListener {
            item?.notification?.userInfo?.let {
                listener?.onUserInfo(it)
            }
        }
        // A click on the whole row reports the adapter layout position together with the
        // notification.
        itemView.setOnClickListener {
            item?.notification?.let {
                listener?.onValueChanged(layoutPosition, it)
            }
        }
    }

    /**
     * resetViews runs first so a recycled holder drops the previous row's photo, tag and texts.
     * Type 0 shows only the action text and the content. Types 1 and 2 add the user name and a
     * fixed drawable. Types 3 and 4 add the user name and the content. Any other type shows a
     * fixed system title.
     */
    fun bind(entity: NotificationEntityWrapper?, currentTime: Long) {
        resetViews()
        item = entity
        entity?.notification?.let {
            bindAvatar(it)
            bindTime(it, currentTime)

            // The photo is made visible before the type dispatch; showDeleted hides it again when
            // the content was deleted.
            itemView.findViewById<ScaleImageView>(R.id.iv_photo).visibility = View.VISIBLE
            when (it.type) {
                0 -> {
                    // Example: type 0 with text "liked" gives the title "liked" with no name in
                    // front.
                    setTitle(null, entity.notification.text ?: "", null)
                    bindContent(it)
                }
                1 -> {
                    bindTitle(entity.notification, entity.notification.text ?: "")
                    showDefaultPhoto(it, entity.isUpdate)
                }
                2 -> {
                    bindTitle(entity.notification, entity.notification.text ?: "")
                    showPlaceholderPhoto(it)
                }
                3, 4 -> {
                    bindTitle(entity.notification, entity.notification.text ?: "")
                    bindContent(it)
                }
                else -> {
                    showSystemTitle()
                }
            }
        }
    }


    private fun bindAvatar(entity: Notification?) {
        // Without user info the URL is empty and the placeholder colour falls back to white.
        val url = ViewUtils.getAvatarUrl(entity?.userInfo) ?: ""
        val defaultColor = entity?.userInfo?.avatarBackgroundColor?.color ?: Color.WHITE
        val manager = Glide.with(itemView)
        val builder = manager.load(url)
        builder.apply(ImageLoader.colorOptions(defaultColor)).into(itemView.findViewById<CircleImageView>(R.id.avatar))
    }

    /**
     * With no time, tv_time keeps the empty text that resetViews set.
     */
    private fun bindTime(entity: Notification?, currentTime: Long) {
        if (entity == null) return
        val time = entity.time
        if (time != null) {
            val tv = itemView.findViewById<TextView>(R.id.tv_time) ?: return
            tv.text = TimeFormatter.format(tv.resources, time.time, currentTime)
            tv.visibility = View.VISIBLE
        }
    }

    private fun bindContent(entity: Notification) {
        if (entity.isDeleted) {
            showDeleted()
        } else {
            bindPhoto(entity)
        }
    }

    private fun bindTitle(entity: Notification, action: String) {
        val markName = entity.userInfo?.userName
        setTitle(markName, action, null)
    }

    /**
     * If there is no pickInfo, the method returns and the photo view stays visible but empty. If
     * pickInfo has no imageInfo, a fixed drawable is shown instead.
     */
    private fun bindPhoto(entity: Notification) {
        val imageInfo = entity.pickDetail?.pickInfo ?: return
        if (imageInfo.imageInfo == null) {
            itemView.findViewById<ScaleImageView>(R.id.iv_photo).setImageResource(2131624162)
            return
        }
        itemView.findViewById<ScaleImageView>(R.id.iv_photo)?.let {
            ImageLoader.loadPickImage(it, imageInfo)
        }
    }

    /**
     * Null parts are skipped. With mark "Ann" and action "liked" the text is "Ann liked".
     * markHighlight is called right after the mark and after the post part, never after the
     * action.
     */
    private fun setTitle(mark: String?, action: String?, post: String?) {
        val tv = itemView.findViewById<TextView>(R.id.tv_title) ?: return
        SpannableBuilder().apply {
            if (mark != null) {
                append("$mark ")
                markHighlight()
            }
            if (action != null) {
                append(action)
            }
            if (post != null) {
                append(" $post")
                markHighlight()
            }
        }.let { spannable ->
            tv.text = spannable.build()
        }
    }

    private fun showSystemTitle() {
        itemView.findViewById<TextView>(R.id.tv_title).text = "通知消息"
    }

    private fun showDefaultPhoto(notification: Notification?, isUpdate: Boolean) {
        val resourceId = 2131624160
        itemView.findViewById<ScaleImageView>(R.id.iv_photo).setImageResource(resourceId)
    }

    private fun showPlaceholderPhoto(notification: Notification?) {
        val resourceId = 2131624161
        itemView.findViewById<ScaleImageView>(R.id.iv_photo).setImageResource(resourceId)
    }

    /**
     * Replaces the photo with a tag box reading that the content was deleted; the next bind undoes
     * this through resetViews.
     */
    private fun showDeleted() {
        itemView.findViewById<FrameLayout>(R.id.tv_tag_bg).visibility = View.VISIBLE
        itemView.findViewById<ScaleImageView>(R.id.iv_photo).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_tag).text = "该内容\n已删除"
        itemView.findViewById<FrameLayout>(R.id.tv_tag_bg).setBackgroundResource(R.drawable.bg_tag)
    }

    /**
     * Clearing the Glide request on the photo stops a late image from an earlier row landing in
     * this one. tv_comment is hidden here and nothing in this class shows it again.
     */
    private fun resetViews() {
        itemView.findViewById<TextView>(R.id.tv_comment).visibility = View.GONE
        itemView.findViewById<ScaleImageView>(R.id.iv_photo).visibility = View.GONE
        Glide.with(itemView).clear(itemView.findViewById<ScaleImageView>(R.id.iv_photo))
        itemView.findViewById<ScaleImageView>(R.id.iv_photo).setImageDrawable(null)
        itemView.findViewById<FrameLayout>(R.id.tv_tag_bg).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_tag).text = ""
        itemView.findViewById<TextView>(R.id.tv_title).text = ""
        itemView.findViewById<TextView>(R.id.tv_time).text = ""
    }

    /**
     * Glide rejects loads tied to a destroyed Activity, so clearing is skipped then; non-Activity
     * contexts also skip it.
     */
    override fun releaseResources() {
        val context = itemView.context
        if (context is Activity && !context.isDestroyed) {
            val avatar = itemView.findViewById<CircleImageView>(R.id.avatar)
            avatar?.let { Glide.with(it).clear(it.findViewById<CircleImageView>(R.id.avatar)) }
            val photo = itemView.findViewById<ScaleImageView>(R.id.iv_photo)
            photo?.let { Glide.with(it).clear(it.findViewById<ScaleImageView>(R.id.iv_photo)) }
        }
    }

    fun onItemSet(entity: NotificationEntityWrapper?) {
    }

    companion object {
        /**
         * Inflates the row layout into the parent and passes the listener on to the holder.
         */
        fun create(
            parent: ViewGroup,
            onItemClickListener: NotificationListener?
        ): NotificationViewHolder {
            val itemView = ViewUtils.inflate(2131493036, parent)
            return NotificationViewHolder(itemView, onItemClickListener)
        }
    }
}
