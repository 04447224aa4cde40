/*
 * Wraps Glide loads that show a solid color while an image loads or after it fails. Colors arrive
 * as strings and are parsed by ColorParser, falling back to a caller default or to the gray_light
 * resource. A null ImageView skips the load entirely.
 */
package app.util2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation

object ImageLoader {

    /**
     * Blurs with radius 30 and sampling 5, resizes to 300x150, and caches only the original source
     * data on disk.
     */
    val defaultOptions: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(30, 5)))
            .override(300, 150)


    fun loadUserPic(view: ImageView?, vo: UserPicVO?, color: Int? = null) {
        val color4Placeholder = vo?.picColor
        if(view != null) {
            val options = placeholderOptions(color4Placeholder)
            // A caller color, if given and not transparent, replaces the error drawable, so
            // failures show that color while loading still shows the parsed picColor.
            if (color != null && color != Color.TRANSPARENT) {
                options.error(ColorDrawable(color))
            }
            Glide.with(view)
                    .load(vo?.photoUrl)
                    .apply(options)
                    .into(view)
        }
    }

    fun loadPickImage(view: ImageView?, info: PickInfo?) {
        val color4Placeholder = info?.imageInfo?.color
        if(view != null) {
            Glide.with(view)
                    .load(info?.imageInfo?.url)
                    .apply(placeholderOptions(color4Placeholder))
                    .into(view)
        }
    }

    @ColorInt
    fun uileColor2PlaceHolderColor(uiColor:String?, @ColorInt defaultColor:Int? = null):Int {
        // Gives the same color placeholderOptions would use, without building request options.
        val color = ColorParser.instance.parseColor(uiColor, defaultColor ?: ResourceUtils.getColor(R.color.gray_light))
        return color
    }

    fun placeholderOptions(uiColor: String?, @ColorInt defaultColor: Int? = null): RequestOptions {
        val color = ColorParser.instance.parseColor(uiColor, defaultColor ?: ResourceUtils.getColor(R.color.gray_light))
        val colorDrawable = ColorDrawable(color)
        // dontAnimate makes the image replace the color directly, without a crossfade.
        return RequestOptions().placeholder(colorDrawable).error(colorDrawable).dontAnimate()
    }

    fun colorOptions(@ColorInt c:Int): RequestOptions {
        val colorDrawable = ColorDrawable(c)
        return RequestOptions().placeholder(colorDrawable).error(colorDrawable).dontAnimate()
    }

}
