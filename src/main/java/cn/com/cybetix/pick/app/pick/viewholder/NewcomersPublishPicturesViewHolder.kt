/*
 * Title holder for the newcomer picture-publishing case: it passes a null tracker and false to
 * PickTitleViewHolder and binds through the parent.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo

/**
 * 新人发布图片ViewHolder
 * 负责新用户发布图片场景下的标题显示
 */
class NewcomersPublishPicturesViewHolder protected constructor(itemView: View) :
    PickTitleViewHolder(itemView, null, false) {
    /**
     * 绑定新人图片发布数据
     * 绑定数据到标题视图
     */
    override fun bind(info: WrapperPickTitleInfo?) {
        super.bind(info)
    }

    companion object

}
