/*
 * Provides a base RecyclerView adapter that leaves data storage to subclasses through getDataList
 * and setData, and derives the item count and position lookup from them. onCreateViewHolder and
 * onBindViewHolder are final. Creation falls back to an error placeholder holder when the subclass
 * returns null, and binding runs the subclass hook with exceptions logged rather than thrown.
 * Holder attach, detach and recycle events are forwarded to the holder, and the RecyclerView is
 * held only weakly.
 */
package cn.com.cybetix.pick.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.app.message.viewholder.ErrorDataListViewHolder
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.model.Tracker
import app.util2.ActivityLogger
import java.lang.ref.WeakReference

abstract class BaseAdapter(var tracker: Tracker? = null) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * 当前关联的RecyclerView，以便按需使用
     */
    var recyclerViewRef: WeakReference<RecyclerView>? = null
        /**
         * Written only in onAttachedToRecyclerView. Detaching clears the referent but keeps the
         * WeakReference, so get() returns null afterwards.
         */
        private set

    /**
     * 当前数据列表
     */
    abstract fun getDataList(): List<Any?>?

    /**
     * 设置数据
     */
    abstract fun setData(dataList: List<Any?>?)

    /**
     * 数据列表的副本
     */
    abstract fun getDataCopy(): List<Any?>

    /**
     * 创建ViewHolder，返回null时使用错误占位ViewHolder
     */
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder?

    open fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // do nothing
    }

    final override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A failing bind is logged and swallowed, and the holder keeps whatever it showed before.
        try {
            bindItemViewHolder(holder, position)
        } catch (e: Exception) {
            ActivityLogger.instance.logException(e)
        }
    }


    /**
     * View附加到窗口时通知ViewHolder
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        // The holder is notified before the framework's own attach handling.
        holder.onBind()
        super.onViewAttachedToWindow(holder)
    }

    /**
     * 在View被回收后，注销ViewHolder事件
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        holder.onRecycled()
        super.onViewRecycled(holder)
    }

    /**
     * View离开窗口时通知ViewHolder
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        holder.onUnbind()
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemViewType(position: Int): Int = super.getItemViewType(position)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerViewRef = WeakReference(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerViewRef?.clear()
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // When the subclass gives a holder, it gets the adapter's tracker as its listener unless
        // it already has one. When the subclass gives null, the holder comes from
        // ErrorDataListViewHolder.create.
        return createItemViewHolder(parent, viewType)?.let { holder ->
            // 未指定Tracker的ViewHolder沿用Adapter的Tracker
            if (holder.listener == null) {
                holder.listener = tracker
            }
            holder
        } ?: ErrorDataListViewHolder.create(parent)
    }

    fun getItem(position: Int): Any? {
        // A null list or an out-of-range position returns null instead of throwing.
        return getDataList()?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        // A null data list counts as zero items.
        return getDataList()?.size ?: 0
    }

    companion object {

    }
}
