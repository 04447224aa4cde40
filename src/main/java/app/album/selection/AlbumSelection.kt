/*
 * Tracks which album items are selected and toggles them on clicks from the adapter, capping the
 * count at maxSelection. Each change goes both to the adapter and to the SelectionCallbacks. bind
 * must run first, because it creates the list and registers this object as the adapter's click
 * listener; unbind detaches it and drops the list. Callbacks receive read-only views of the live
 * list, not copies.
 */
package app.album.selection

import android.database.Cursor
import cn.com.cybetix.pick.app.album.AlbumAdapter
import cn.com.cybetix.pick.app.album.AlbumViewHolder
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import java.util.Collections

class AlbumSelection: AlbumViewHolder.AlbumItemListener {

    interface SelectionCallbacks {
        fun onItemsChanged(items: List<AlbumItem>?)
        fun onLimitReached(max: Int)
        fun onItemToggled(position: Int, item: AlbumItem)
    }

    private var adapter: AlbumAdapter? = null
    private var items: ArrayList<AlbumItem>? = null
    private var maxSelection: Int = 0
    private var singleMode: Boolean = false
    private var listener: SelectionCallbacks? = null

    fun bind(adapter: AlbumAdapter, maxSelection: Int, singleMode: Boolean, listener: SelectionCallbacks) {
        //初始化
        items = ArrayList(maxSelection)

        //设置适配器
        this.adapter = adapter
        adapter.setOnItemClickListener(this)

        this.maxSelection = maxSelection
        this.singleMode = singleMode
        this.listener = listener
    }

    fun unbind() {
        adapter?.setOnItemClickListener(null)
        adapter?.clearSelectedPaths()
        adapter = null

        items?.clear()
        items = null
    }

    override fun isSelectionMode(): Boolean {
        // Only a limit of one outside single mode counts as selection mode.
        return (maxSelection == 1 && !singleMode)
    }

    override fun onItemClick(position: Int, item: AlbumItem) {
        var foundItem = false
        val itemIndex = items?.indexOf(item)
        // indexOf compares with equals, so an equal item already in the list counts as selected
        // and is removed.
        if (itemIndex == null || itemIndex != -1) {
            foundItem = true
        }

        //如果存在则移除这个
        if (foundItem) {
            items?.remove(item)

            //设置
            adapter?.setSelectedItems(items)
            listener?.onItemsChanged(items?.let { Collections.unmodifiableList(it) })
        } else {
            //当前是否已经到最大张数
            val currentSize = items?.size ?: 0
            // With maxSelection 9 and nine items chosen, 9 < 9 fails and onLimitReached(9) fires
            // instead of adding.
            val allowToAppend = currentSize < maxSelection
            if (allowToAppend) {
                items?.add(item)
                //设置
                adapter?.setSelectedItems(items)
                listener?.onItemsChanged(Collections.unmodifiableList(items))
            } else {
                listener?.onLimitReached(maxSelection)
            }
        }
    }

    override fun onItemSelect(position: Int, item: AlbumItem) {
        listener?.onItemToggled(position, item)
    }

    fun getItems(): ArrayList<AlbumItem>? {
        return items
    }

    fun setItems(newItems: ArrayList<AlbumItem>?) {
        var identity = false
        // Replacement is skipped when both lists hold equal items in the same order, or when both
        // are null. For example, a different three-item list given in place of a three-item list
        // still replaces it.
        if (items?.size == newItems?.size) {
            identity = newItems == null || newItems.indices.all { newItems[it] == items?.get(it) }
        }

        //只有 identity 为 false的时候 才能进行设置
        if (!identity) {
            // The caller's list is kept as is, so later clicks add to and remove from that same
            // list.
            this.items = newItems
            //赋值给适配器
            this.adapter?.setSelectedItems(newItems)
            //回调
            this.listener?.onItemsChanged(newItems?.let { Collections.unmodifiableList(it) })
        }

    }

    fun swapCursor(cursor: Cursor?) {
        adapter?.swapCursorAndItems(cursor, items)
    }
}
