package cn.com.cybetix.pick.app.main.message.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import app.util2.WindowUtils as ViewUtils

class MessageTopBottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  companion object MessageTopBottomFactory {
    fun create(parent: ViewGroup, top: Boolean): MessageTopBottomViewHolder {
      val view = ViewUtils.inflate(R.layout.item_message_more, parent)
      if (!top) {
        view.rotation = 180f
      }
      return MessageTopBottomViewHolder(view)
    }
  }

}
