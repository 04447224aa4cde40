/*
 * Shows one title-and-description row of the profile edit list and reports taps on it. A factory
 * method inflates one of two layouts, the constructor attaches a single click handler, and
 * bindItem supplies the TextItem that the handler later passes back. Because the handler reads the
 * field at tap time, a tap reports whichever item was bound most recently.
 */
package cn.com.cybetix.pick.app.profile.edit.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.profile.edit.ProfileEditAdapter

import app.ui.action.model.TextItem
import app.util2.WindowUtils

class ContentViewHolder(itemView: View,
                        listener: ProfileEditAdapter.ContentClickListener?)
    : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.tv_description)
    /**
     * Only bindItem sets this, and it stays null until the first bind, so a tap before binding
     * reports null.
     */
    var item: TextItem? = null
        private set

    companion object Factory {
        fun createTitleItem(parent: ViewGroup, listener: ProfileEditAdapter.ContentClickListener)
                : ContentViewHolder =
                ContentViewHolder(
                        WindowUtils.inflate(R.layout.profile_edit_content_list_item, parent), listener)

        fun createAboutMeItem(parent: ViewGroup, listener: ProfileEditAdapter.ContentClickListener)
                : ContentViewHolder =
                ContentViewHolder(
                        WindowUtils.inflate(R.layout.profile_edit_content_about_me_item, parent), listener)
    }

    init {
        // With a null listener no click handler is attached, so taps on the row do nothing.
        listener?.also { clickListener ->
            itemView.setOnClickListener{
                clickListener.onContentClick(item)
            }
        }
    }

    fun bindItem(item: TextItem?) {
        this.item = item
        item?.label?.also { titleView?.text = it }
        // This runs after the label step, so when both are present the string resource replaces
        // the label text.
        item?.titleRes?.also { titleView?.setText(it) }
        // This is assigned even when the item or note is null, which clears description text left
        // by an earlier bind of a reused holder.
        descriptionView?.text = item?.note

    }

}
