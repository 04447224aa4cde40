package cn.com.cybetix.pick.app.main.message.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.CircleImageView
import app.callback.RecentMessageCallback
import app.message.widget.ItemClickChecker
import app.notification.cache.NotificationCache
import app.util2.WindowUtils as ViewUtils

class MessageSDNotificationViewHolder(
  itemView: View,
  private val listener: RecentMessageCallback?
) : RecyclerView.ViewHolder(itemView), ItemClickChecker.ClickableHolder {

  init {
    itemView.findViewById<TextView?>(R.id.tv_name)?.let {
      it.setText(R.string.message_sd_notification_title)
    }
    itemView.setClickable(true)
  }

  override fun isClickable(id: Int): Boolean {
    listener?.onValueChanged(layoutPosition, null)
    return true
  }

  fun bind(cache: NotificationCache?) {
    val itemView = itemView
    itemView.findViewById<CircleImageView?>(R.id.avatar)?.setImageResource(R.drawable.ic_sd_notifications)
    if (cache == null || cache.text?.length == 0 || cache.unreadCount <= 0) {
      itemView.findViewById<TextView?>(R.id.tv_content)?.text = itemView.resources.getString(R.string.message_sd_notification_default)
      itemView.findViewById<TextView?>(R.id.tv_count)?.visibility = View.INVISIBLE
    } else {
      itemView.findViewById<TextView?>(R.id.tv_content)?.text = cache.text
          ?: itemView.resources.getString(R.string.message_sd_notification_default)
      itemView.findViewById<TextView?>(R.id.tv_count)?.text = cache.unreadCount.toString()
      itemView.findViewById<TextView?>(R.id.tv_count)?.visibility = View.VISIBLE
    }
  }

  companion object MessageSDNotificationFactory {

    fun create(parent: ViewGroup, listener: RecentMessageCallback?): MessageSDNotificationViewHolder {
      val view = ViewUtils.inflate(2131493016, parent)
      return MessageSDNotificationViewHolder(view, listener)
    }
  }
}
