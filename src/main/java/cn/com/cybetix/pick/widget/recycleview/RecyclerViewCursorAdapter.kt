package cn.com.cybetix.pick.widget.recycleview

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over the rows of a cursor. Subclasses bind and type each row with the cursor already
 * moved to that row's position.
 */
abstract class RecyclerViewCursorAdapter<VH : RecyclerView.ViewHolder>(cursor: Cursor?) : RecyclerView.Adapter<VH>() {

    var cursor: Cursor? = cursor
        private set

    abstract fun onBindViewHolder(holder: VH, cursor: Cursor?)

    abstract fun getItemViewType(position: Int, cursor: Cursor?): Int

    final override fun onBindViewHolder(holder: VH, position: Int) {
        check(isDataValid(cursor)) { "Cannot bind view holder when cursor is in invalid state." }
        check(cursor?.moveToPosition(position) == true) { "Could not move cursor to position $position when trying to bind view holder" }
        onBindViewHolder(holder, cursor)
    }

    final override fun getItemViewType(position: Int): Int {
        check(cursor?.moveToPosition(position) == true) { "Could not move cursor to position $position when trying to get item view type." }
        return getItemViewType(position, cursor)
    }

    override fun getItemCount(): Int {
        return if (isDataValid(cursor)) cursor?.count ?: 0 else 0
    }

    /**
     * Shows the new cursor's rows; the old cursor is left open for its owner to close. The same
     * cursor again changes nothing.
     */
    fun swapCursor(newCursor: Cursor?) {
        if (newCursor === cursor) {
            return
        }
        if (newCursor != null) {
            cursor = newCursor
            notifyDataSetChanged()
        } else {
            notifyItemRangeRemoved(0, itemCount)
            cursor = null
        }
    }

    private fun isDataValid(cursor: Cursor?): Boolean = cursor != null && !cursor.isClosed
}
