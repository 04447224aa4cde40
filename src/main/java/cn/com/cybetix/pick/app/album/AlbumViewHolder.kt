/*
 * Binds one album grid cell: it loads the item's image into the photo view with Glide and shows
 * either a tag icon or a 1-based order number, based on the listener's selection mode and the
 * index passed to bind. The click handlers are wired once in init and read the item and listener
 * that bind stores, so taps before the first bind do nothing. Taps on the tag, the count or the
 * background always report onItemClick. Taps on the photo go through onSelectClick, which picks
 * between click and select.
 */
package cn.com.cybetix.pick.app.album

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

open class AlbumViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {


    /**
     * Callbacks the holder reports taps to; isSelectionMode is also read on every bind to decide
     * which badges show.
     */
    interface AlbumItemListener {
        fun onItemSelect(
            position: Int,
            item: AlbumItem
        )

        fun onItemClick(
            position: Int,
            item: AlbumItem
        )

        /**
         * @return 是否处于多选状态
         */
        fun isSelectionMode(): Boolean
    }


    /**
     * Both stay null until bind runs; handlePreviewClick needs item, onSelectClick needs both, and
     * each returns early while one is missing.
     */
    var item: AlbumItem? = null
    var listener: AlbumItemListener? = null



    var photoView: ImageView? = null
    var tagIconView: ImageView? = null
    var countView: TextView? = null
    var itemLayout: View? = null

    init {
        photoView = itemView.findViewById(R.id.iv_photo)
        tagIconView = itemView.findViewById(R.id.iv_tag_icon)
        countView = itemView.findViewById(R.id.tv_count)
        itemLayout = itemView.findViewById(R.id.layout)

        tagIconView?.setOnClickListener {
            handlePreviewClick()
        }
        countView?.setOnClickListener {
            handlePreviewClick()
        }
        itemLayout?.setOnClickListener {
            handlePreviewClick()
        }
        photoView?.setOnClickListener {
            onSelectClick()
        }
    }

    open fun bind(
        item: AlbumItem?,
        position: Int,
        listener: AlbumItemListener
    ) {
        // A null item returns here and leaves the previous item, listener and image of a reused
        // holder in place.
        if (item == null) {
            return
        }
        this.item = item
        // The listener has to be stored before updateSelectionState, which asks it for selection
        // mode; without it the first bind would read the mode as false.
        this.listener = listener
        if (photoView != null) {
            Glide.with(itemView).load(item.path).apply(RequestOptions()
                .placeholder(R.drawable.logo2_rec_push_loading_rect_bg)
                .fitCenter())
                .into(photoView!!)
        }
        updateSelectionState(position)
    }

    private fun handlePreviewClick() {
        val item = item ?: return
        listener?.onItemClick(layoutPosition, item)
    }

    /**
     * 选中
     */
    fun onSelectClick() {
        val listener = listener ?: return
        val item = item ?: return
        // Videos, and any item while multi-select mode is on, route a photo tap to onItemClick;
        // only a non-video in normal mode is selected here.
        if (listener.isSelectionMode() || item.isVideo) {
            listener.onItemClick(layoutPosition, item)
        } else {
            listener.onItemSelect(layoutPosition, item)
        }
    }

    /**
     * Selection mode hides both badges, -1 shows only the tag icon, and any other value shows the
     * count as that value plus one, so 0 displays "1". In that last case the tag icon goes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    fun updateSelectionState(position: Int) {
        val isSelectionMode = listener?.isSelectionMode() ?: false
        if (isSelectionMode) {
            tagIconView?.visibility = View.GONE
            countView?.visibility = View.GONE
        } else if (position == -1) {
            tagIconView?.visibility = View.VISIBLE
            countView?.visibility = View.GONE
        } else {
            tagIconView?.visibility = View.INVISIBLE
            countView?.visibility = View.VISIBLE
            countView?.text = (position + 1).toString()
        }
    }


    companion object {
        /**
         * Wraps the view that ViewUtils.inflate produces for parent; VideoAlbumViewHolder.create
         * passes a different layout id.
         */
        fun create(
            parent: ViewGroup
        ): AlbumViewHolder {
            val itemView = ViewUtils.inflate(2131492911, parent)
            return AlbumViewHolder(itemView)
        }
    }
}
