/*
 * Renders one City row: the name, plus a trailing arrow when the city has more than one sub-city.
 * The bound city is kept in a field so the adapter's click listener can read it later.
 */
package cn.com.cybetix.pick.app.account.city

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util2.CommonUtils
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.city.entity.City
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

class CityViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Read by CityAdapter's click handler; stays null for rows bound with a null item.
     */
    var city: City? = null

    fun bind(city: City?, last: Boolean) {
        this.city = city
        val textView = itemView.findViewById<TextView>(R.id.tv_name)
        // A null city or a null name yields empty text, and the compound drawables are not touched
        // on this path.
        if (city?.name == null) {
            textView.text = ""
        } else {
            textView.text = city.name
            // The more-than-one test matches ProfileCityActivity, which opens a second level only
            // in that case. With exactly one sub-city, the row gets no arrow and the selection
            // returns the name directly.
            if (CommonUtils.sizeOf(city.cities) > 1) {
                // The start drawable is shown only on the last row; 0 means no drawable.
                val drawableStart = if (last) 2131624099 else 0
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawableStart,
                    0,
                    R.drawable.ic_arrow_right_notice,
                    0
                )
            } else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    companion object {

        fun create(parent: ViewGroup): CityViewHolder {
            val itemView =
                ViewUtils.inflate(2131493058, parent)
            return CityViewHolder(itemView)
        }
    }
}
