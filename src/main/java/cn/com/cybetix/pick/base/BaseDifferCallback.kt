/*
 * Forwards DiffUtil's item and content comparisons to a BaseDiffAdapter that is held weakly, so
 * the callback never keeps the adapter alive.
 */
package cn.com.cybetix.pick.base

import androidx.recyclerview.widget.DiffUtil
import java.lang.ref.WeakReference

open class BaseDifferCallback(weakAdapter: WeakReference<BaseDiffAdapter>) : DiffUtil.ItemCallback<Any>() {

    private val adapterRef: WeakReference<BaseDiffAdapter> = weakAdapter

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        val adapter = adapterRef.get()
        return if (adapter != null) {
            adapter.isContentSame(oldItem, newItem)
        } else {
            // Once the adapter has been collected, contents count as unchanged.
            true
        }
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        val adapter = adapterRef.get()
        return if (adapter != null) {
            adapter.isSameItem(oldItem, newItem)
        } else {
            // Without an adapter, this falls back to identity or equals, the same test as the
            // default isSameItem.
            oldItem === newItem || oldItem == newItem
        }
    }
}
