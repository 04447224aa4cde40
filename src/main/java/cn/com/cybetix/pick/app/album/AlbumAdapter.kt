/*
 * Binds cursor rows from the media loader to image or video view holders, choosing the holder from
 * the row's MIME type. Selection is tracked as a list of file paths, and each bound row gets the
 * index of its path in that list, or -1. Both swapCursorAndItems and setSelectedItems rebuild that
 * list from the given items. Video rows get a foreground overlay when the first selected item is
 * not a video.
 */
package cn.com.cybetix.pick.app.album

import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup

import cn.com.cybetix.pick.app.album.entity.AlbumItem
import cn.com.cybetix.pick.widget.recycleview.RecyclerViewCursorAdapter

/**
 * 媒体资源列表
 */
class AlbumAdapter: RecyclerViewCursorAdapter<AlbumViewHolder>(null) {

    /**
     * Kept in the order of the selected items, so the index given to bind follows that order.
     */
    private var selectedPaths: MutableList<String>? = null
    private var itemClickListener:AlbumViewHolder.AlbumItemListener? = null
    private val placeholderDrawable: Drawable = ColorDrawable(Color.parseColor("#BF5f5f5f"))
    /**
     * Selected items as last given; only the first one is read, to decide the video overlay.
     */
    private var items: List<AlbumItem>? = null

    companion object {
        var TYPE_IMAGE = 1
        var TYPE_VIDEO = 2
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, cursor: Cursor?) {
        val item = AlbumItem.fromCursor(cursor)
        val i = selectedPaths?.indexOf(item.path) ?: -1
        // Without a click listener the holder is not bound at all.
        itemClickListener?.let {
            holder.bind(item, i, it)
        }

        if (holder is VideoAlbumViewHolder) {
            // 首个已选项不是视频时，视频项加蒙层
            val first = items?.getOrNull(0)
            // Example: selection [image, video] puts the overlay on every video row; an empty
            // selection or one starting with a video clears it. Below API 23 the foreground is
            // left untouched.
            if (first == null || first.isVideo) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.foreground = null
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.foreground = placeholderDrawable
                }
            }
        }
    }

    override fun getItemViewType(position: Int, cursor: Cursor?): Int {
        val item = AlbumItem.fromCursor(cursor)
        // Any MIME type without "video", including null or unknown ones, is treated as an image.
        when {
            item.mimeType?.contains("video") ?: false -> {
                return TYPE_VIDEO
            }

            item.mimeType?.contains("image") ?: false -> {
                return TYPE_IMAGE
            }

            else -> {
                return TYPE_IMAGE
            }
        }
    }

    fun setOnItemClickListener(listener: AlbumViewHolder.AlbumItemListener?) {
        itemClickListener = listener
        // Rebinds every row, since rows bound before a listener existed skipped the holder bind.
        notifyDataSetChanged()
    }

    fun clearSelectedPaths() {
        // Does not notify, so rows show the old state until they are rebound.
        selectedPaths?.clear()
    }

    /**
     * 在设置cursor的同时还要设置已选择的item
     */
    fun swapCursorAndItems(cursor: Cursor?, selectedItems: List<AlbumItem>?) {
        items = selectedItems
        if (selectedPaths == null) {
            selectedPaths = ArrayList()
        } else {
            selectedPaths?.clear()
        }

        // The old cursor is detached before the paths change, and the new cursor is set only
        // afterwards, so its rows bind against the new paths.
        swapCursor(null)
        selectedItems?.let {
            for (item in it) {
                // Empty or null paths are skipped here, unlike setSelectedItems, which adds "" for
                // a null path.
                if (!TextUtils.isEmpty(item.path)) {
                    selectedPaths?.add(item.path ?: "")
                }
            }
        }

        swapCursor(cursor)
    }

    fun setSelectedItems(selectedItems: ArrayList<AlbumItem>?) {
        items = selectedItems
        val temp = selectedItems ?: ArrayList<AlbumItem>()
        if (selectedPaths == null) {
            selectedPaths = ArrayList()
        } else {
            selectedPaths?.clear()
        }

        for (item in temp) {
            selectedPaths?.add(item.path ?: "")
        }
        // A null list clears the selection; all rows rebind to show the new indices.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return if (viewType == TYPE_VIDEO) {
            VideoAlbumViewHolder.create(parent)
        } else {
            AlbumViewHolder.create(parent)
        }
    }

}
