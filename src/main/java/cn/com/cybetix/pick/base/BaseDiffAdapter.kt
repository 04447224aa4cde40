package cn.com.cybetix.pick.base

import app.pick.model.Tracker
import java.lang.ref.WeakReference

abstract class BaseDiffAdapter(tracker: Tracker? = null) : BaseAdapter(tracker) {

    /**
     * The callback holds the adapter weakly and reaches back into isSameItem/isContentSame.
     */
    val differ: MyAsyncListDiffer<Any> by lazy {
        MyAsyncListDiffer<Any>(this, BaseDifferCallback(WeakReference(this)))
    }

    override fun getDataList(): List<Any>? {
        return differ.currentList
    }


    override fun setData(dataList: List<Any?>?) {
        differ.submitList(dataList?.filterNotNull())
    }

    /**
     * A null list is ignored and null elements are dropped. Items are appended to a new list, so
     * currentList is never mutated.
     */
    open fun addData(list: List<Any?>?) {
        list?.also { data ->
            val newList = mutableListOf<Any>()
            newList.addAll(differ.currentList)
            data.forEach {
                it?.also {
                    newList.add(it)
                }
            }
            differ.submitList(newList)
        }
    }

    /**
     * 返回当前数据的副本
     */
    override fun getDataCopy(): ArrayList<Any> {
        return ArrayList<Any>().apply {
            addAll(differ.currentList)
        }
    }

    /**
     * 重载此方法对比会调用此方法对比新旧两个item是否是同一个item
     *
     * @param oldItem old data
     * @param newItem new data
     * @return true if oldItem and newItem are the same item
     */
    open fun isSameItem(oldItem: Any, newItem: Any): Boolean {
        return oldItem === newItem || oldItem == newItem
    }

    /**
     * 会在[BaseDiffAdapter.isSameItem]调用并返回true之后调用
     *
     * @param oldItem old data
     * @param newItem new data
     * @return true if oldItem and newItem are the same
     */
    open fun isContentSame(oldItem: Any, newItem: Any): Boolean {
        // Defaults to true, so matched items are never reported as changed unless a subclass
        // overrides this.
        return true
    }

    open fun onDataChanged() {}


}
