/*
 * Hosts a nested three-column grid of photo slots and lets the user reorder them by dragging. Each
 * slot starts a drag through onStartDrag, since this holder is the adapter's ViewHolderCallback.
 * The ItemTouchHelper then reports each step to the adapter's onItemMove and notifies the dragged
 * slot, which implements DragCallback, as the drag is selected, moved and released.
 */
package cn.com.cybetix.pick.app.profile.edit.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.callback.touch.DragCallback
import app.ui.callback.touch.ViewHolderCallback
import cn.com.cybetix.pick.app.profile.edit.viewholder.avatar.AvatarAdapter
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import cn.com.cybetix.pick.widget.recycleview.WrapContentGridLayoutManager

/**
 * Photo row of the profile editor: a grid of the five photo slots of AvatarAdapter. A long press
 * on a photo starts a drag that reorders the photos.
 */
class AvatarViewHolder(private val recyclerView: RecyclerView, listener: AvatarClickListener?) :
    RecyclerView.ViewHolder(recyclerView), ViewHolderCallback {

    private val touchHelper = ItemTouchHelper(DragHelperCallback())
    /**
     * Passing this lets a slot call onStartDrag.
     */
    private val avatarAdapter = AvatarAdapter(listener, null, this)

    init {
        recyclerView.layoutManager = WrapContentGridLayoutManager(recyclerView.context, 3)
        recyclerView.adapter = avatarAdapter
        // The adapter is attached before the helper so that drags find the slots.
        touchHelper.attachToRecyclerView(recyclerView)
    }

    fun bindPics(pics: List<UserPicVO>?) {
        avatarAdapter.setData(pics)
    }

    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(holder)
    }

    /**
     * Drags only, started from onStartDrag; the slots tell the adapter where a photo moved.
     */
    private inner class DragHelperCallback : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // All four directions are allowed because grid neighbours lie beside, above and below.
            // The swipe flags are 0, so onSwiped is never reached.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            return makeMovementFlags(dragFlags, 0)
        }

        /**
         * Drags begin only when a slot calls onStartDrag.
         */
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Moves by adapter position. The helper goes on to its move handling only when the
            // adapter reports that it moved the item.
            val moved = avatarAdapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
            (viewHolder as? DragCallback)?.onDragFinished()
            return moved
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // When a drag begins, the selected slot gets onItemClear.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                (viewHolder as? DragCallback)?.onItemClear()
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // When the helper lets go of a slot, the slot gets onDragStarted.
            super.clearView(recyclerView, viewHolder)
            (viewHolder as? DragCallback)?.onDragStarted()
        }
    }

    /**
     * Clicks from the photo slots; onOrder gets the whole list in its new order.
     */
    interface AvatarClickListener {
        fun onDeletePhoto(index: Int)

        fun onAddPhoto()

        fun onCover()

        fun onOrder(userPicList: ArrayList<Any>)
    }

    companion object {
        fun create(parent: ViewGroup, listener: AvatarClickListener?): AvatarViewHolder {
            // The holder builds its own RecyclerView as the item view: full width, and as tall as
            // its rows.
            val recyclerView = RecyclerView(parent.context)
            recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return AvatarViewHolder(recyclerView, listener)
        }
    }
}
