package cn.com.cybetix.pick.app.main.message.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.WeightImageView
import app.callback.RecentMessageCallback
import app.chat.model.CustomGreetingSettings
import app.message.widget.ItemClickChecker
import app.util2.WindowUtils as ViewUtils

class MessageAddFriendViewHolder(
  itemView: View,
  private val listener: RecentMessageCallback?
) : RecyclerView.ViewHolder(itemView), ItemClickChecker.ClickableHolder {

  init {
    itemView.findViewById<TextView?>(R.id.tv_name)?.setText(R.string.message_notification_title)
    itemView.setClickable(true)
  }

  override fun isClickable(id: Int): Boolean {
    listener?.onValueChanged(layoutPosition, null)
    return true
  }

  fun bind(setting: CustomGreetingSettings?) {
    itemView.findViewById<WeightImageView>(R.id.iv_avatar)?.setImageResource(R.drawable.ic_message_added)
    setting?.let {
      itemView.findViewById<TextView>(R.id.tv_content)?.text = it.text ?: ""
      itemView.findViewById<ImageView>(R.id.iv_point)?.visibility = if (it.show) View.VISIBLE else View.INVISIBLE
    }
  }

  companion object MessageAddFriendFactory {

    fun create(parent: ViewGroup, listener: RecentMessageCallback?): MessageAddFriendViewHolder {
      val view = ViewUtils.inflate(2131493015, parent)
      return MessageAddFriendViewHolder(view, listener)
    }
  }
}
