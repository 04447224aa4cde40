package cn.com.cybetix.pick.app.message.viewholder

import android.view.View
import android.widget.ImageView
import cn.com.cybetix.pick.base.viewholder.GlideViewHolder
import com.bumptech.glide.Glide

/**
 * Base of the chat photo rows. The image views registered through setImageViews are cleared when
 * the row is released; showPhoto sizes the bubble to the photo's proportions and loads it.
 */
open class BaseMessagePhotoViewHolder(itemView: View) : GlideViewHolder(itemView) {

    private val imageViews = ArrayList<ImageView>()

    init {
        getItemContext()
    }

    /**
     * Runs once from the constructor; subclasses register their image views here.
     */
    open fun getItemContext() {
    }

    fun setImageViews(vararg views: ImageView) {
        imageViews.clear()
        imageViews.addAll(views)
    }

    open fun recycle() {
        clearImages(*imageViews.toTypedArray())
    }

    override fun releaseResources() {
        recycle()
    }

    fun loadImage(path: String?, width: Int, height: Int, imageView: ImageView) {
        showPhoto(path, width, height, imageView)
    }

    /**
     * The longer side of the photo keeps the view's laid-out size and the shorter side follows the
     * photo's ratio; without a known size the view keeps its size. A null path clears the view.
     */
    fun showPhoto(path: String?, width: Int, height: Int, imageView: ImageView) {
        val params = imageView.layoutParams
        if (params != null && width > 0 && height > 0) {
            val side = Math.max(params.width, params.height)
            if (side > 0) {
                if (width >= height) {
                    params.width = side
                    params.height = side * height / width
                } else {
                    params.height = side
                    params.width = side * width / height
                }
                imageView.layoutParams = params
            }
        }
        if (path == null) {
            imageView.setImageDrawable(null)
            return
        }
        Glide.with(imageView).load(path).into(imageView)
    }
}
