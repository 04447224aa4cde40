package cn.com.cybetix.pick.ui.list

/**
 * Receives the click on a list item: its position and the item, which may be absent.
 */
interface OnItemClickListener<T> {
    fun onItemClick(position: Int, item: T?)
}
