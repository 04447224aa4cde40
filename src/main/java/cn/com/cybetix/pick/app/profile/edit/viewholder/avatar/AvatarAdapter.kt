/*
 * Drives a fixed row of five picture slots for profile editing, backed by the picture list held in
 * BaseDiffAdapter. Binding passes each holder a copy of the whole list, and the holder compares
 * its slot index with the list size to show a photo, the add button or an empty slot. Drag
 * reordering arrives through onItemMove, which swaps entries, stores the result with setData and
 * reports the new order. The holders report add, delete and cover taps to the click listener, and
 * start drags through dragListener.
 */
package cn.com.cybetix.pick.app.profile.edit.viewholder.avatar

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.profile.edit.viewholder.AvatarViewHolder
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.pick.model.Tracker
import app.ui.callback.touch.DragCallback
import app.ui.callback.touch.ItemTouchCallback
import app.ui.callback.touch.ViewHolderCallback
import app.util2.ActivityLogger
import app.util2.ImageLoader
import app.util2.WindowUtils

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_view_pager_avatar.view.*

import java.util.Collections

class AvatarAdapter(private val itemListener: AvatarViewHolder.AvatarClickListener?,
                    tracker: Tracker?,
                    private val dragListener: ViewHolderCallback): BaseDiffAdapter(tracker), ItemTouchCallback{

    /**
     * Every view type gets the same holder class, because the slot state is decided at bind time.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return TempViewHolder.create(parent, tracker, itemListener, dragListener)
    }

    override fun onDataChanged() {
        super.onDataChanged()
        (0..itemCount).forEach {
            if (it < itemCount){
                notifyItemChanged(it)
            }
        }
    }

    override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
        super.bindItemViewHolder(holder, position)
        val item = getItem(position)
        if (holder is TempViewHolder) {
            // Past the end of the data the item can be null; the full list copy lets the holder
            // judge its slot against the picture count.
            holder.bind(item as? UserPicVO, getDataCopy(), position)
        }
    }

    /**
     * This always reports five slots, however many pictures exist.
     */
    override fun getItemCount(): Int = 5

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Both indexes must fall inside the picture list. For example, with 3 pictures a move from
        // 1 to 2 swaps them, but a move from 2 to 3 is refused and returns false.
        if (differ.currentList.size > fromPosition && differ.currentList.size > toPosition) {
            val datas = getDataCopy()
            //交换数据
            Collections.swap(datas, fromPosition, toPosition)
            setData(datas)

            // The listener receives the same reordered copy that was just stored.
            itemListener?.onOrder(datas)

            return true
        }
        return false
    }

    /**
     * actionState is used as a list index: if it falls inside the copy, that picture is removed
     * and the shorter list is stored; otherwise nothing changes.
     */
    override fun onItemSelected(actionState: Int) {
        ActivityLogger.instance.logError("完毕", "消失")
        val datas = getDataCopy()
        if (datas.size > actionState){
            datas.removeAt(actionState)
            setData(datas)
        }
    }

    class TempViewHolder(itemView: View, tracker: Tracker?,
                         private val avatarListener: AvatarViewHolder.AvatarClickListener?,
                         dragListener: ViewHolderCallback)
        : BaseViewHolder(itemView, tracker), DragCallback {

        companion object Factory {
            fun create(parent: ViewGroup, tracker: Tracker?,
                       listener: AvatarViewHolder.AvatarClickListener?,
                       dragListener: ViewHolderCallback): TempViewHolder =
                    TempViewHolder(WindowUtils.inflate(
                            R.layout.item_view_pager_avatar, parent),
                            tracker, listener, dragListener)
        }

        /**
         * This is the latest list given to bind; the avatar click handler reads it to decide
         * whether to report a cover tap.
         */
        private var pics: ArrayList<Any>? = null

        private var dragging = false

        override fun onDragStarted() {
            // This clears the flag set by onItemClear, so a following onDragFinished keeps normal
            // size.
            dragging = false
            itemView.setBackgroundColor(Color.TRANSPARENT)
            itemView.scaleX = 1f
            itemView.scaleY = 1f
        }

        override fun onDragFinished() {

            // Half scale stays only on the first slot, and only when onItemClear has run since the
            // last onDragStarted.
            if (adapterPosition == 0 && dragging) {
                itemView.scaleX = 0.5f
                itemView.scaleY = 0.5f
            } else {
                itemView.scaleX = 1f
                itemView.scaleY = 1f
            }
        }

        override fun onItemClear() {
            dragging = true
            itemView.setBackgroundColor(Color.LTGRAY)
            if (adapterPosition == 0) {
                itemView.scaleX = 0.5f
                itemView.scaleY = 0.5f
            } else {
                itemView.scaleX = 1f
                itemView.scaleY = 1f
            }
        }

        fun getAvatarListener(): AvatarViewHolder.AvatarClickListener? {
            return avatarListener
        }

        fun getPics(): ArrayList<Any>? {
            return pics
        }

        fun bind(vo: UserPicVO?, pics: ArrayList<Any>?, position: Int) {
            this.pics = pics
            updateViews(adapterPosition, pics)

            // These listeners are reattached on every bind. The delete handler reads
            // adapterPosition at tap time, so it follows any moves made since the bind.
            itemView.ic_add?.setOnClickListener {
                avatarListener?.onAddPhoto()
            }

            itemView.iv_x?.setOnClickListener {
                avatarListener?.onDeletePhoto(adapterPosition)
            }
        }

        fun updateViews(position: Int, pics: ArrayList<Any>?) {
            // For example, with 3 pictures, slots 0 to 2 show photos, slot 3 shows the add button,
            // and slot 4 stays visible with all of its children hidden.
            val size = pics?.size ?: 0

            // This is null past the end of the list or when the entry is not a UserPicVO.
            val vo = pics?.getOrNull(position) as? UserPicVO
            if (position < size) {
                itemView.visibility = View.VISIBLE
                itemView.ic_add?.visibility = View.GONE
                // With one picture or none, the delete control is hidden, so a single photo shows
                // no delete button.
                if ((pics?.size ?: 0) <= 1) {
                    itemView.iv_x?.visibility = View.INVISIBLE
                } else {
                    itemView.iv_x?.visibility = View.VISIBLE
                }
                itemView.ic_temp_avatar?.apply {
                    visibility = View.VISIBLE
                    // A local path, when present, is loaded before the remote photoUrl.
                    Glide.with(this)
                            .load(vo?.localUrl ?: vo?.photoUrl ?: "")
                            .apply(ImageLoader.placeholderOptions(vo?.picColor, Color.BLUE))
                            .centerCrop()
                            .into(this)
                }
            } else if (position == size) {
                itemView.visibility = View.VISIBLE
                itemView.ic_add?.visibility = View.VISIBLE
                itemView.iv_x?.visibility = View.INVISIBLE
                itemView.ic_temp_avatar?.visibility = View.GONE
            } else {
                itemView.visibility = View.VISIBLE
                itemView.ic_add?.visibility = View.GONE
                itemView.iv_x?.visibility = View.INVISIBLE
                itemView.ic_temp_avatar?.visibility = View.GONE
            }
            if (size <= 1) itemView.iv_x?.visibility = View.INVISIBLE
        }

        init {
            // The listener returns true to consume the long press, so starting a drag does not
            // also fire the plain click.
            itemView.ic_temp_avatar?.setOnLongClickListener{
                dragListener.onStartDrag(this@TempViewHolder)
                return@setOnLongClickListener true
            }

            itemView.ic_temp_avatar?.setOnClickListener{
                // A cover tap is reported only when exactly one picture exists and this is slot 0;
                // otherwise tapping the photo does nothing.
                if (pics != null && pics?.size == 1 && adapterPosition == 0) {
                    avatarListener?.onCover()
                }
            }

        }
    }
}
