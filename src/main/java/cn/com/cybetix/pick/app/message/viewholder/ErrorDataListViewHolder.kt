/*
 * Supplies the row holder for the error_data_list_item layout; it only inflates the view and adds
 * no binding or click handling of its own beyond BaseViewHolder.
 */
package cn.com.cybetix.pick.app.message.viewholder

import android.view.View
import android.view.ViewGroup
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

class ErrorDataListViewHolder(itemView: View): BaseViewHolder(itemView, null) {
    companion object{
        /**
         * Inflates error_data_list_item against the given parent through ViewUtils.inflate and
         * wraps the result.
         */
        fun create(parent: ViewGroup): ErrorDataListViewHolder{
            val v = ViewUtils.inflate(
                R.layout.error_data_list_item,
                parent
            )
            return ErrorDataListViewHolder(v)
        }
    }
}
