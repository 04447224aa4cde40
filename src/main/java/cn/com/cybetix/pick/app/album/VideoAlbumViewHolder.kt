/*
 * Album cell that can also show a video's duration. It repeats the base bind steps and then checks
 * the MIME type. If the type contains "video", it shows the formatted duration and hides both
 * selection badges. Other items keep the badges that updateSelectionState chose, and their
 * duration box is hidden.
 */
package cn.com.cybetix.pick.app.album

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.util2.TimeFormatter
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class VideoAlbumViewHolder(
    itemView: View
) : AlbumViewHolder(itemView) {

    var durationView: TextView? = null
    var durationContainer: FrameLayout? = null

    /**
     * Runs after the base init, so the photo view, the badges and their click handlers are already
     * in place.
     */
    init {
        durationView = itemView.findViewById(R.id.tv_video_info)
        durationContainer = itemView.findViewById(R.id.fl_video_info)
    }

    override fun bind(
        item: AlbumItem?,
        position: Int,
        listener: AlbumItemListener
    ) {
        if (item == null) {
            return
        }
        this.item = item
        this.listener = listener

        if (photoView != null) {
            Glide.with(itemView).load(item.path).apply(RequestOptions()
                .placeholder(R.drawable.logo2_rec_push_loading_rect_bg)
                .fitCenter())
                .into(photoView!!)
        }
        updateSelectionState(position)

        // These steps must follow updateSelectionState, which would otherwise leave the tag icon
        // or count showing on a video cell; the test matches AlbumItem.isVideo.
        if (item.mimeType != null && item.mimeType!!.contains("video")) {
            durationContainer?.visibility = View.VISIBLE
            durationView?.text = TimeFormatter.formatDuration(item.duration)
            tagIconView?.visibility = View.GONE
            countView?.visibility = View.GONE
        } else {
            durationContainer?.visibility = View.GONE
        }
    }

    companion object {
        fun create(
            parent: ViewGroup
        ): VideoAlbumViewHolder {
            val itemView = ViewUtils.inflate(2131492913, parent)
            return VideoAlbumViewHolder(itemView)
        }
    }
}
