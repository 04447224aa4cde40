package cn.com.cybetix.pick.app.main.message.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.base.viewholder.GlideViewHolder
import cn.com.cybetix.pick.widget.CircleImageView
import app.callback.RecentMessageCallback
import app.message.widget.ItemClickChecker
import app.util2.ImageLoader
import app.util2.TimeFormatter
import app.util2.WindowUtils as ViewUtils
import com.bumptech.glide.Glide

class MessageNotificationViewHolder(itemView: View, private val listener: RecentMessageCallback?) : GlideViewHolder(itemView), ItemClickChecker.ClickableHolder {

  var message: RecentMessage? = null

  init {
    itemView.isClickable = true
  }

  override fun isClickable(id: Int): Boolean {
    message?.let {
      if (id == R.id.avatar) {
        if (RecentMessage.isStranger(it)) {
          listener?.onValueChanged(layoutPosition, it)
        } else {
          listener?.onMessageResult(layoutPosition, it.userId)
        }
      } else {
        listener?.onValueChanged(layoutPosition, it)
      }
    }
    return true
  }

  override fun releaseResources() {
    clearImages(itemView.findViewById<CircleImageView>(R.id.avatar))
  }

  fun updateTime(milliseconds: Long) {
    val textView = itemView.findViewById<TextView?>(R.id.tv_time)
    textView?.text = TimeFormatter.format(itemView.resources, message?.time ?: 0L, milliseconds)
  }

  fun bind(message: RecentMessage, milliseconds: Long) {
    this.message = message
    val itemView = itemView
    if (RecentMessage.isStranger(message)) {
      itemView.findViewById<CircleImageView?>(R.id.avatar)?.setImageResource(R.drawable.ic_message_system)
      itemView.findViewById<TextView?>(R.id.tv_name)?.setText(R.string.message_item_system)
      itemView.findViewById<TextView?>(R.id.tv_content)?.text = itemView.resources.getString(R.string.message_system_default, message.content ?: "")
    } else {
      Glide.with(itemView)
            .load(message.avatar)
            .apply(ImageLoader.colorOptions(ContextCompat.getColor(itemView.context, R.color.grey_cee)))
            .into(itemView.findViewById<CircleImageView>(R.id.avatar))
      itemView.findViewById<TextView?>(R.id.tv_name)?.text = message.name
      itemView.findViewById<TextView?>(R.id.tv_content)?.text = message.content
    }
    itemView.findViewById<TextView?>(R.id.tv_time)?.text =
          TimeFormatter.format(itemView.resources, message.time, milliseconds)
    val count = message.unreadCount
    if (count > 0) {
      itemView.findViewById<TextView?>(R.id.tv_count)?.apply {
        visibility = View.VISIBLE
        text = count.toString()
      }
    } else {
      itemView.findViewById<TextView?>(R.id.tv_count)?.apply {
        visibility = View.INVISIBLE
      }
    }
  }

  companion object MessageNotificationFactory {

    fun create(parent: ViewGroup, listener: RecentMessageCallback?): MessageNotificationViewHolder {
      val view = ViewUtils.inflate(2131493016, parent)
      return MessageNotificationViewHolder(view, listener)
    }
  }
}
