package cn.com.cybetix.pick.app.main.message.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.entity.MainMessageBean
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightImageView
import app.pick.model.Tracker as PageTracker
import app.util2.WindowUtils as ViewUtils
import com.bumptech.glide.Glide

class MainMessageCommonViewHolder(itemView: View, tracker: PageTracker?) : BaseViewHolder(itemView, tracker) {

	/**
	 * 透传部分数据信息
	 */
	var bean: MainMessageBean? = null
		private set

	init {
		itemView.setOnClickListener {
			val type = bean?.type
			// No message type triggers an action on click
			if (type == 3 || type == 1) {
			} else if (type != null) {
			}
		}
	}

	fun bind(bean: MainMessageBean?) {
		//绑定关系
		this.bean = bean

		//绑定数据
		itemView.findViewById<TextView>(R.id.tv_name)?.text = bean?.title
		if (TextUtils.isEmpty(bean?.subTitle)) {
			itemView.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
		} else {
			itemView.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
		}
		itemView.findViewById<TextView>(R.id.tv_content)?.text = bean?.subTitle

		val imageView = itemView.findViewById<WeightImageView>(R.id.iv_avatar)
		if (imageView != null) {
			if (TextUtils.isEmpty(bean?.url)) {
				imageView.setImageResource(bean?.drawableId ?: 0)
			} else {
				Glide.with(itemView).load(bean?.url).into(imageView)
			}
		}
		itemView.findViewById<ImageView>(R.id.iv_point)?.visibility = View.GONE
	}

	companion object MainMessageCommonFactory {
		fun create(parent: ViewGroup, tracker: PageTracker?): MainMessageCommonViewHolder {
			val view = ViewUtils.inflate(2131493015, parent)
			return MainMessageCommonViewHolder(view, tracker)
		}
	}
}
