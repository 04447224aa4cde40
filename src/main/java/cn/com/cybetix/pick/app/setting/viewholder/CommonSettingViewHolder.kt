/*
 * Supplies the row holder for generic settings content. create inflates layout_setting_content
 * into the given parent and wraps it, and the class adds no binding of its own.
 */
package cn.com.cybetix.pick.app.setting.viewholder

import android.view.View
import android.view.ViewGroup

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.util2.WindowUtils

class CommonSettingViewHolder constructor(
        itemView: View
) : BaseViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup): CommonSettingViewHolder {
            return CommonSettingViewHolder(WindowUtils.inflate(R.layout.layout_setting_content, parent))
        }
    }
}
