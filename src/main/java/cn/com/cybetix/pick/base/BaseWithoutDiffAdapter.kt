/*
 * A list adapter that keeps its items in a plain mutable list and refreshes the whole view with
 * notifyDataSetChanged after each change, without diffing. addData appends to the list and setData
 * replaces it.
 */
package cn.com.cybetix.pick.base

import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker

abstract class BaseWithoutDiffAdapter(
    tracker: Tracker? = null
) : BaseAdapter(tracker) {

    /**
     * Stays null until the first addData or setData call, so getDataList returns null until then,
     * while getDataCopy returns an empty list.
     */
    private var items: MutableList<Any?>? = null

    open fun addData(list: List<Any?>?) {
        if (items == null) {
            items = mutableListOf()
        }

        // A null list adds nothing, but a refresh is still triggered.
        list?.let { items?.addAll(it) }

        notifyDataSetChanged()
    }

    override fun setData(dataList: List<Any?>?) {
        // A fresh list is made on each call, so a list obtained earlier from getDataList no longer
        // reflects the adapter; a null dataList leaves an empty list, not null.
        items = mutableListOf()
        dataList?.let { items?.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getDataList(): MutableList<Any?>? {
        return items
    }

    /**
     * Returns a new list holding the current items, or a new empty list when none exists.
     */
    override fun getDataCopy(): MutableList<Any?> {
        return items?.toMutableList() ?: mutableListOf()
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
    }
}
