/*
 * Shows a modal, full-width dropdown list of album directories read from a Cursor, and reports the
 * chosen directory through AlbumSelectListener. DirectoryAdapter turns each cursor row into an
 * AlbumDirectory, marks the selected row with a tag icon and loads its cover with Glide. For the
 * all-video row, it uses a count and cover that it stores itself, set through updateAllVideoInfo.
 * show sizes the popup from the adapter's row count, so updateCursor should supply data first.
 * Clicking a row records its position, dismisses the popup, moves the cursor to that row and
 * reports it.
 */
package app.album.popup

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.entity.AlbumDirectory
import com.google.android.material.R.attr
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class AlbumPopup(context: Context) {

    private val popup: ListPopupWindow
    private val adapter: DirectoryAdapter
    /**
     * Row height in pixels, which show multiplies by the number of visible rows.
     */
    private val itemHeight: Int
    private var listener: AlbumSelectListener? = null

    interface AlbumSelectListener {
        fun onDirectorySelected(directory: AlbumDirectory?)
    }

    /**
     * Whatever the new cursor holds, the listener is told that the all-video directory is the
     * current choice.
     */
    fun updateCursor(cursor: Cursor) {
        adapter.swapCursor(cursor)
        listener?.onDirectorySelected(AlbumDirectory(AlbumDirectory.DIRECTORY_ID_VIDEO, AlbumDirectory.DIRECTORY_NAME_ALL_VIDEO))
    }

    init {
        popup = ListPopupWindow(context, null, attr.listPopupWindowStyle)
        popup.setModal(true)
        adapter = DirectoryAdapter(context)
        val resources = context.resources
        val dm = resources.displayMetrics
        // The content spans the full display width in pixels.
        popup.setContentWidth(dm.widthPixels)
        itemHeight = context.resources.getDimensionPixelSize(R.dimen.item_height_110)
        popup.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stored before dismissing, so the next bind marks this row with the tag icon.
                adapter.setSelectedPosition(position)
                popup.dismiss()
                if (listener != null) {
                    val cursor: Cursor = adapter.cursor
                    // The adapter's cursor is moved to the clicked row so that fromCursor reads
                    // that row's columns.
                    cursor.moveToPosition(position)
                    listener?.onDirectorySelected(AlbumDirectory.fromCursor(cursor))
                }
            }
        })
        popup.setAdapter(adapter)
    }

    class DirectoryAdapter(context: Context) : CursorAdapter(context, null, false) {
        /**
         * Compared with cursor.position in bindView; it starts at 0, so the first row is marked
         * until a click.
         */
        private var selectedPosition = 0
        private var allVideoCount: Long = 0
        private var allVideoCoverPath: String? = null
        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val directory: AlbumDirectory = AlbumDirectory.fromCursor(cursor)
            // The all-video row shows the count and cover held in the adapter instead of the
            // cursor's values.
            if (directory.isAllVideo) {
                directory.count = allVideoCount
                directory.coverPath = allVideoCoverPath
            }
            (view.findViewById(R.id.video_name) as TextView).text = directory.name
            (view.findViewById(R.id.video_count) as TextView).text = directory.count.toString()
            if (selectedPosition == cursor.position) {
                view.findViewById<View>(R.id.iv_tag_icon).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.iv_tag_icon).visibility = View.GONE
            }
            Glide.with(view).load(directory.coverPath)
                    .apply(RequestOptions().placeholder(R.drawable.ic_placeholder))
                    .into(view.findViewById(R.id.image) as ImageView)
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            return WindowUtils.inflate(R.layout.album_director_list_item, parent)
        }

        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
        }

        /**
         * The stored count and cover are reapplied to the outgoing cursor, with
         * notifyDataSetChanged, before the superclass replaces it.
         */
        override fun swapCursor(newCursor: Cursor): Cursor? {
            updateAllVideoInfo(allVideoCount, allVideoCoverPath)
            return super.swapCursor(newCursor)
        }

        /**
         * These values are read by bindView for the all-video row; notifyDataSetChanged then
         * rebinds the visible rows.
         */
        fun updateAllVideoInfo(count: Long, coverPath: String?) {
            allVideoCount = count
            allVideoCoverPath = coverPath
            val cursor = cursor
            if (null != cursor && !cursor.isClosed) {
                while (cursor.moveToNext()) {
                    val directory: AlbumDirectory = AlbumDirectory.fromCursor(cursor)
                    if (directory.isAllVideo) {
                        directory.coverPath = allVideoCoverPath
                        directory.count = count
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    fun setListener(listener: AlbumSelectListener?) {
        this.listener = listener
    }

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        popup.setOnDismissListener(listener)
    }

    fun show(anchor: View) {
        popup.setAnchorView(anchor)
        // Shows at most MAX_VISIBLE_ITEM rows: with 9 directories the height is 6 * itemHeight,
        // with 3 it is 3 * itemHeight, and with 0 it is 0.
        val height = if (adapter.getCount() > MAX_VISIBLE_ITEM) itemHeight * MAX_VISIBLE_ITEM else itemHeight * adapter.getCount()
        popup.setHeight(height)
        popup.show()
    }

    fun dismiss2() {
        // The click listener is cleared first, so a dismissal here never reports a selection.
        popup.setOnItemClickListener(null)
        popup.dismiss()
    }

    companion object {
        /**
         * Limit on the number of rows whose height sets the popup height; more rows scroll.
         */
        private var MAX_VISIBLE_ITEM = 6
    }
}
