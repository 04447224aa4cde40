/*
 * Adapter on BaseDiffAdapter that gives every row a CommonSettingViewHolder, while type lookup and
 * binding pass straight to the base class.
 */
package cn.com.cybetix.pick.app.setting

import android.view.ViewGroup
import cn.com.cybetix.pick.app.setting.viewholder.CommonSettingViewHolder
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

class SettingAdapter: BaseDiffAdapter() {
    /**
     * viewType is ignored, so all rows share one holder layout.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return CommonSettingViewHolder.create(parent)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        super.bindItemViewHolder(holder, position)
    }
}
