/*
 * Renders one chat list row whose message attachment carries a themed card: an avatar beside a
 * card with an optional image, title, content text and action button. create inflates the row, and
 * bindData fills it and stores the message and parsed theme in fields. isClickable later reads
 * those fields to send avatar and card taps to callback and clickListener. bindData must therefore
 * run before taps can deliver anything. releaseResources hands both image views to the base class
 * for clearing.
 */
package cn.com.cybetix.pick.app.main.message.viewholder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.chat.model.SDMessage
import app.message.widget.ItemClickChecker
import app.callback.IntStringCallback
import app.callback.LongCallback
import app.util2.ImageLoader
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.message.entity.CustomMsgAttachment
import cn.com.cybetix.pick.app.message.entity.CustomTheme1
import cn.com.cybetix.pick.base.viewholder.GlideViewHolder
import cn.com.cybetix.pick.widget.CircleImageView
import cn.com.cybetix.pick.widget.ScaleImageView
import com.bumptech.glide.Glide

class UserCustomMessage1ViewHolder(itemView: View) : GlideViewHolder(itemView), ItemClickChecker.ClickableHolder {

     companion object Creator {
        /**
         * Inflates the row layout into parent and wraps it; no listeners are attached here, so the
         * caller sets callback and clickListener afterwards.
         */
        fun create(parent: ViewGroup): UserCustomMessage1ViewHolder {
            // list item layout resource
            val view = ViewUtils.inflate(2131493026, parent)
            return UserCustomMessage1ViewHolder(view)
        }
    }

    /**
     * Last bound message, read by isClickable to find the chatter whose id goes to callback.
     */
    var message: SDMessage? = null
    /**
     * Theme parsed from the last bound attachment, or null when there was none; read by
     * isClickable for the goAction passed to clickListener.
     */
    var theme: CustomTheme1? = null

    var callback: LongCallback? = null
    var clickListener: IntStringCallback? = null

    /**
     * Dispatches the tap as well as answering: the avatar passes the chatter id to callback, and
     * the card passes the adapter position and goAction to clickListener. Both ids return true
     * even when the listener or its data is null, so the tap is consumed with no effect; any other
     * id returns false.
     */
    override fun isClickable(viewId: Int): Boolean {
        return when (viewId) {
            R.id.avatar -> {
                callback?.let { listener -> message?.chatter?.let { listener.onResult2(it.id) } }
                true
            }
            R.id.layout -> {
                clickListener?.let { listener -> theme?.data?.let { listener.onPair(layoutPosition, it.goAction) } }
                true
            }
            else -> false
        }
    }

    /**
     * Sets the visibility of every card view on each call, so a recycled row keeps nothing shown
     * from an earlier message.
     */
    fun bindData(message: SDMessage?) {
        val context = itemView.context
        // only bind while the hosting activity is alive
        val itemView = if ((context as? Activity)?.isDestroyed == false) itemView else null
        itemView ?: return

        this.message = message
        // Clearing theme here stops a later card tap from sending the previous message's goAction.
        if (message == null) {
            this.theme = null
            Glide.with(itemView).clear(itemView.findViewById<CircleImageView>(R.id.avatar))
            itemView.findViewById<ConstraintLayout>(R.id.layout).isVisible = false
            return
        }
        val chatter = message.chatter
        if (chatter != null) {
            Glide
                .with(itemView)
                .load(chatter.avatar)
                .apply(ImageLoader.colorOptions(Color.WHITE))
                .into(itemView.findViewById<CircleImageView>(R.id.avatar))
        } else {
            // With no chatter the avatar is blanked instead of keeping the previous row's picture.
            itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(null)
        }

        // An attachment of another type, or content that fromJson yields no data for, hides only
        // the card; the avatar bound above stays.
        val theme = (message.message.attachment as? CustomMsgAttachment)?.let {
            CustomTheme1.fromJson(it.content)
        }
        this.theme = theme
        val data = theme?.data
        if (data == null) {
            itemView.findViewById<ConstraintLayout>(R.id.layout).isVisible = false
            return
        }
        itemView.findViewById<ConstraintLayout>(R.id.layout).isVisible = true

        // An empty picUrl counts as missing, so the image view is hidden rather than loading "".
        val str1 = data.picUrl?.takeIf { it.isNotEmpty() }
        if (str1 != null) {
            itemView.findViewById<ScaleImageView>(R.id.image).isVisible = true
            Glide
                .with(itemView)
                .load(str1)
                .into(itemView.findViewById<ScaleImageView>(R.id.image))
        } else {
            itemView.findViewById<ScaleImageView>(R.id.image).isVisible = false
        }

        // title 字段
        val str2 = data.title.takeIf {
            !it.isNullOrEmpty()
        }
        // Null and empty both hide the view: "" fails the takeIf check, becomes null and takes the
        // else branch.
        if (str2 != null) {
            itemView.findViewById<TextView>(R.id.tv_title).isVisible = true
            itemView.findViewById<TextView>(R.id.tv_title).text = str2
        } else {
            itemView.findViewById<TextView>(R.id.tv_title).isVisible = false
        }

        // content 字段
        val str3 = data.content.takeIf {
            !it.isNullOrEmpty()
        }
        if (str3 != null) {
            itemView.findViewById<TextView>(R.id.tv_content).isVisible = true
            itemView.findViewById<TextView>(R.id.tv_content).text = str3
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).isVisible = false
        }

        // button title 字段
        val str4 = data.actionTitle.takeIf {
            !it.isNullOrEmpty()
        }
        // The divider is shown and hidden together with the button, only when actionTitle is
        // non-empty.
        if (str4 != null) {
            itemView.findViewById<View>(R.id.divider).isVisible = true
            itemView.findViewById<Button>(R.id.btn_ok).isVisible = true
            itemView.findViewById<Button>(R.id.btn_ok).text = str4
        } else {
            itemView.findViewById<Button>(R.id.btn_ok).isVisible = false
            itemView.findViewById<View>(R.id.divider).isVisible = false
        }
    }

    /**
     * Each lookup is null-safe, so a layout lacking either view is skipped; found views go to the
     * base class clearImages.
     */
    override fun releaseResources() {
        itemView.findViewById<CircleImageView>(R.id.avatar)?.apply {
            clearImages(this)
        }
        itemView.findViewById<ScaleImageView>(R.id.image)?.apply {
            clearImages(this)
        }
    }
}
