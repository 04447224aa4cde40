/*
 * Adapter that lists filters with a name, a logo and a selection mark. Tapping a row stores its
 * adapter position in selectedPosition, reports that row's filter to the listener and rebinds
 * every row. On rebinding, each holder gets selectedPosition and shows the mark only if its own
 * adapterPosition matches.
 */
package cn.com.cybetix.pick.app.publish.image

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseWithoutDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cybetix.filter.FilterData

import app.util2.WindowUtils

class FilterAdapter : BaseWithoutDiffAdapter() {
    private var listener: OnFilterSelectedListener? = null
    /**
     * -1 matches no row, so nothing is marked at first.
     */
    var selectedPosition = -1

    fun setListener(listener: OnFilterSelectedListener?) {
        this.listener = listener
    }
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return FilterViewHolder.create(parent).run {
            itemView.setOnClickListener {
                // The position is read at tap time, so it reflects the row's current place in the
                // list.
                selectedPosition = adapterPosition
                this@FilterAdapter.listener?.onFilterSelected(filter, selectedPosition)
                // A full rebind clears the old mark and draws the new one.
                notifyDataSetChanged()
            }
            // This returns from createItemViewHolder itself, not just from the run block.
            return this
        }
    }

    class FilterViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var logoView: ImageView? = null
        private var nameText: TextView? = null
        private var selectedIcon: ImageView? = null
        var filter: FilterData? = null
            private set

        init {
            selectedIcon = itemView.findViewById(R.id.selected_icon)
            logoView = itemView.findViewById(R.id.iv_filter_logo)
            nameText = itemView.findViewById(R.id.tv_filter_name)
        }

        /**
         * position is the adapter's selected position, not this row's. With selectedPosition 2,
         * only the row at adapterPosition 2 shows the icon.
         */
        fun bind(filterData: FilterData?, position: Int) {
            this.filter = filterData

            // A missing filter or name shows a fixed fallback label.
            nameText?.text = filterData?.chineseName ?: "原片"

            if (position == adapterPosition) {
                selectedIcon?.visibility = View.VISIBLE
            } else {
                selectedIcon?.visibility = View.GONE
            }

            logoView?.let {
                // The placeholder drawable shows until the logo loads.
                Glide.with(itemView)
                        .load(filterData?.logo)
                        .apply(RequestOptions().placeholder(R.drawable.pick_default_horizontal))
                        .into(it)
            }
        }

        companion object {
            fun create(parent: ViewGroup): FilterViewHolder {
                return FilterViewHolder(WindowUtils.inflateLayout(R.layout.image_filter_item_layout, parent))
            }
        }
    }

    interface OnFilterSelectedListener {
        /**
         * position is the tapped row's adapter position at the moment of the tap.
         */
        fun onFilterSelected(filter: FilterData?, position: Int)
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        super.bindItemViewHolder(holder, position)
        // An item that is not a FilterData is bound as null, so the row shows the fallback label.
        val filter = getItem(position)
        (holder as? FilterViewHolder)?.bind(filter as? FilterData, selectedPosition)
    }
}
