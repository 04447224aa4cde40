/*
 * A RecyclerView view holder base that keeps a replaceable page tracker and exposes the item
 * view's context, with empty bind, unbind and recycle hooks for subclasses.
 */
package cn.com.cybetix.pick.base.viewholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.pick.model.Tracker as PageTracker

open class BaseViewHolder(itemView: View, listener: PageTracker? = null)
    : RecyclerView.ViewHolder(itemView) {

    var listener = listener

    val itemContext: Context
        get() = itemView.context

    open fun onBind() {
    }

    open fun onUnbind() {
    }

    open fun onRecycled() {
    }
}
