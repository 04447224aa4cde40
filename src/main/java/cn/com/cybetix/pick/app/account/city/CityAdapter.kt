/*
 * Binds a list of City items to CityViewHolder rows and reports taps through
 * CityCallback.onCitySelected. The first and last rows also show their top or bottom decoration
 * views.
 */
package cn.com.cybetix.pick.app.account.city

import android.view.View
import android.view.ViewGroup
import account.city.CityCallback
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.city.entity.City
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

class CityAdapter(val listener: CityCallback?) : BaseDiffAdapter() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = CityViewHolder.create(parent)
        // The listener is attached once per holder and reads holder.city at click time, so it
        // follows whatever city was last bound. Rows without a city are ignored.
        holder.itemView.setOnClickListener {
            val city = holder.city
            if (city != null) {
                listener?.onCitySelected(city)
            }
        }
        return holder
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        val cityVH = holder as? CityViewHolder ?: return

        cityVH.bind(getItem(position) as? City, position == itemCount - 1)
        // Only VISIBLE is ever set here, so the first and last holders are made non-recyclable to
        // keep their decoration from being reused on middle rows.
        if (position == 0) {
            cityVH.itemView.findViewById<View>(R.id.v_top)?.visibility = View.VISIBLE
            cityVH.setIsRecyclable(false)
        }
        if (position == itemCount - 1) {
            cityVH.itemView.findViewById<View>(R.id.v_bottom)?.visibility = View.VISIBLE
            cityVH.setIsRecyclable(false)
        }
    }
}
