/*
 * Shows a notification list in a RecyclerView as wrapper rows, each carrying a view type: a top
 * row, an optional footer tip, section tags, notification items and a bottom row.
 * updateNotifications and setFooterVisible each copy the last submitted list and insert rows at
 * positions set by that layout. They hand the result to an AsyncListDiffer and store it as the new
 * base, so calls made in quick succession build on each other before a diff commits. Rendering
 * reads the differ's committed list instead. Item rows whose content changed get the new wrapper
 * as a partial payload rather than a full bind.
 */
package cn.com.cybetix.pick.app.message

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.viewholder.MessageTopBottomViewHolder
import cn.com.cybetix.pick.app.message.entity.Notification
import cn.com.cybetix.pick.app.message.viewholder.NotificationTipViewHolder
import cn.com.cybetix.pick.app.message.viewholder.NotificationViewHolder
import cn.com.cybetix.pick.base.GlideRecycleAdapter

import app.chat.model.NotificationEntityWrapper as NotificationItem
import app.status.listener.NotificationListener

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

import kotlin.math.max

/**
 * View type codes, also stored as each wrapper's type, so getItemViewType returns a row's type
 * unchanged.
 */
private const val TYPE_TAG = 0
private const val TYPE_NEW_TAG = 1
private const val TYPE_ITEM = 2
private const val TYPE_END = 3
private const val TYPE_TOP = 4
private const val TYPE_BOTTOM = 5

class NotificationAdapter() : GlideRecycleAdapter<RecyclerView.ViewHolder>() {

    /**
     * Built on first use with this adapter as its update target; its currentList is what the
     * screen shows.
     */
    val differ: AsyncListDiffer<NotificationItem> by lazy { AsyncListDiffer<NotificationItem>(this, NotificationDiffCallback()) }
    /**
     * Set on each updateNotifications call and passed to every full item bind.
     */
    private var lastUpdateTime = 0L
    /** The list last handed to the differ, whose diff may not be committed yet; changes build on it. */
    private var submitted: List<NotificationItem> = emptyList()
    private var listener: NotificationListener? = null
    /**
     * The footer tip and, on the first fill, the recent tag go here; footer removal also expects
     * the footer at this position.
     */
    val headIndex = 1 //顶部条目之后的插入位置

    fun setListener(listener: NotificationListener?) {
        this.listener = listener
    }

    /**
     * Reads the committed list, so rows submitted but not yet diffed are not seen; returns null
     * when there is no item row.
     */
    fun getLastNotification(): Notification? {
        return differ.currentList.findLast { it.type == TYPE_ITEM }?.notification
    }

    fun isFooterVisible(): Boolean = differ.currentList.any { it.type == TYPE_END }

    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int): Int = differ.currentList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TAG -> TagViewHolder.create(parent)
            TYPE_NEW_TAG -> TagViewHolder.create(parent)
            TYPE_END -> NotificationTipViewHolder.create(parent, listener)
            TYPE_TOP -> MessageTopBottomViewHolder.create(parent, true)
            TYPE_BOTTOM -> MessageTopBottomViewHolder.create(parent, false)
            else -> NotificationViewHolder.create(parent, listener)
        }
    }

    /**
     * A non-empty payload list comes from getChangePayload, whose first element is the new
     * wrapper. Only item holders act on it; other holders or payloads get neither a partial nor a
     * full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder is NotificationViewHolder) {
                val notification = payloads[0] as? NotificationItem
                if (null != notification) {
                    holder.onItemSet(notification)
                }
            }
        }
    }

    /**
     * Tag rows get a fixed string. Every other type reaches the item bind, which the safe cast
     * skips for top, bottom and footer holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_TAG -> (holder as? TagViewHolder)?.setText2(R.string.title_message_new_recent_notification)
            TYPE_NEW_TAG -> (holder as? TagViewHolder)?.setText2(R.string.title_message_recent_notification)
            else -> (holder as? NotificationViewHolder)?.bind(differ.currentList[position], lastUpdateTime)
        }
    }

    fun updateNotifications(updatedNotifications: List<Notification>?, updatedNewNotifications: List<Notification>?) {
        lastUpdateTime = System.currentTimeMillis()
        val list = mutableListOf<NotificationItem>()
        // Builds on submitted rather than the committed list so that back-to-back calls don't drop
        // each other's rows.
        list.addAll(submitted)
        val isEmpty = list.isNullOrEmpty()
        if (isEmpty) {
            list.add(NotificationItem(TYPE_TOP, null, false))
            list.add(NotificationItem(TYPE_BOTTOM, null, false))
        }
        if (!updatedNotifications.isNullOrEmpty()) {
            // More than two rows means something besides top and bottom exists, so the insert
            // point must step past the footer and tag, which sit right after TOP.
            if (list.size > 2) {
                val hasFooter = list.any { it.type == TYPE_END }
                val hasTag = list.any { it.type == TYPE_TAG }
                // 跳过顶部条目、提示条目和已有的标签
                var index = when {
                    // Both present gives [TOP, END, TAG, ...], so items go at 3; with one of them
                    // present they go at 2; with neither, at 1.
                    hasFooter && hasTag -> 3
                    !hasFooter && !hasTag -> 1
                    else -> 2
                }
                // A missing tag is placed at the computed spot and the items follow it, e.g. [TOP,
                // END, ...] becomes [TOP, END, TAG, items..., ...].
                if (!hasTag) {
                    list.add(index, NotificationItem(TYPE_TAG, null, false))
                    index++
                }
                list.addAll(index, updatedNotifications.map { NotificationItem(TYPE_ITEM, it, false) })
            } else {
                // Traced from [TOP, BOTTOM]: the tag makes [TOP, TAG, BOTTOM], getLastIndex gives
                // 2, and the items land before BOTTOM.
                list.add(headIndex, NotificationItem(TYPE_TAG, null, false))
                val lastIndex = getLastIndex(list)
                list.addAll(lastIndex, updatedNotifications.map { NotificationItem(TYPE_ITEM, it, false) })
            }

        }
        // These rows go at the tail, just before BOTTOM, under one new tag that is added only the
        // first time.
        if (!updatedNewNotifications.isNullOrEmpty()) {
            val hasNewTag = list.any { it.type == TYPE_NEW_TAG }
            if (!hasNewTag) {
                list.add(getLastIndex(list), NotificationItem(TYPE_NEW_TAG, null, false))
            }
            // Recomputed after the possible tag insert, so the items follow that tag and any
            // earlier tail items and still stay ahead of BOTTOM.
            val lastIndex = getLastIndex(list)
            list.addAll(lastIndex, updatedNewNotifications.map { NotificationItem(TYPE_ITEM, it, false) })
        }
        differ.submitList(list)
        submitted = list
    }

    fun setFooterVisible(visible: Boolean) {
        val _list = submitted
        // Does nothing before the first updateNotifications, because there is no top row yet for
        // the footer to follow.
        if (_list.isNullOrEmpty()) return
        val existed = _list.firstOrNull { it.type == TYPE_END }
        if (visible && null == existed) {
            val newList = mutableListOf<NotificationItem>()
            newList.addAll(_list)
            newList.add(headIndex, NotificationItem(TYPE_END, null, false))
            differ.submitList(newList)
            submitted = newList
        } else if (!visible && null != existed) {
            val newList = mutableListOf<NotificationItem>()
            newList.addAll(_list)
            // Removes by position, so it depends on the footer still being at headIndex, where it
            // was inserted.
            newList.removeAt(headIndex)
            differ.submitList(newList)
            submitted = newList
        }
    }

    /**
     * Index of the last row, which is BOTTOM once the list is filled; clamped to 0 for an empty
     * list.
     */
    private fun getLastIndex(list: List<NotificationItem>): Int {
        return max(list.size - 1, 0)
    }

    private class NotificationDiffCallback : DiffUtil.ItemCallback<NotificationItem>() {

        /**
         * Top, tag, footer and bottom rows have no notification, so their null ids match and two
         * rows of the same such type count as the same row.
         */
        override fun areItemsTheSame(oldItem: NotificationItem, newItem: NotificationItem): Boolean =
            oldItem.type == newItem.type && oldItem.notification?.id == newItem.notification?.id

        /**
         * Only notification type, userInfo and isUpdate are compared; a change in any other field
         * does not trigger a rebind.
         */
        override fun areContentsTheSame(oldItem: NotificationItem, newItem: NotificationItem): Boolean =
            oldItem.notification?.type == newItem.notification?.type && oldItem.notification?.userInfo == newItem.notification?.userInfo
                && oldItem.isUpdate == newItem.isUpdate

        /**
         * The payload is the whole new wrapper, which the payload bind passes to onItemSet.
         */
        override fun getChangePayload(oldItem: NotificationItem, newItem: NotificationItem): Any? = selectPayload(oldItem, newItem)

        fun selectPayload(oldItem: NotificationItem, newItem: NotificationItem): Any? = newItem

    }

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup) = TagViewHolder(TagViewCreator().createView(AnkoContextImpl(parent.context, parent, false)))
        }

        /**
         * Casts itemView to TextView, which holds because TagViewCreator returns one.
         */
        fun setText2(@StringRes text: Int) {
            (itemView as TextView).setText(text)
        }

        class TagViewCreator : AnkoComponent<ViewGroup> {
            /**
             * The tag fills the width, with start-aligned single-line text and 16dp horizontal and
             * 8dp vertical padding; its text size is set in dip units, so the user's font scale
             * does not change it.
             */
            override fun createView(ui: AnkoContext<out ViewGroup>): TextView {
                // 按主题包装上下文后创建标签文本，并加入到 ui 的父布局
                val textView = ui.textView {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    gravity = Gravity.START
                    backgroundResource = 2131231046
                    setPadding(
                        dip(16),
                        dip(8),
                        dip(16),
                        dip(8)
                    )
                    singleLine = true
                    textColor = ContextCompat.getColor(context, 2131100075)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                }
                return textView
            }
        }

    }

}
