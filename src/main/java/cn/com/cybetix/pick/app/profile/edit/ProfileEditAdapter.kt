/*
 * Maps a mixed row list to RecyclerView holders: each element's class picks a view type, the type
 * picks which holder to build, and only avatar and text rows get data on bind. The pictures are
 * kept apart from the rows and drawn by the row at position 0. Holders report clicks through the
 * single ProfileEditListener.
 */
package cn.com.cybetix.pick.app.profile.edit

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.app.message.viewholder.ErrorDataListViewHolder
import cn.com.cybetix.pick.app.profile.edit.viewholder.AvatarViewHolder
import cn.com.cybetix.pick.app.profile.edit.viewholder.ContentViewHolder
import cn.com.cybetix.pick.app.profile.edit.viewholder.FootAndHeadViewHolder
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import app.ui.action.model.TextItem

class ProfileEditAdapter constructor(
    var pics: ArrayList<UserPicVO>?,
    private val items: ArrayList<Any>,
    private val listener: ProfileEditListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Replaces pics with a fresh list holding copies of the given elements, so a null argument
     * leaves an empty list rather than null. Refreshing only position 0 relies on the avatar row
     * being first in items.
     */
    fun setPics(list: List<UserPicVO>?) {
        pics = arrayListOf<UserPicVO>()
        list?.apply {
            pics?.addAll(this)
        }
        notifyItemChanged(0)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // A TextItem with count 1 gets TYPE_CONTENT_ALT, which is built by createAboutMeItem; any
        // other count, such as 0 or 3, gets TYPE_CONTENT. Unknown classes, and positions where
        // getOrNull returns null, fall to TYPE_ERROR.
        return when (val item = items.getOrNull(position)) {
            is ProfileEditActivity.HeaderItem -> TYPE_AVATAR
            is ProfileEditActivity.SpacerItem -> TYPE_HEAD
            is ProfileEditActivity.DividerItem -> TYPE_FOOT
            is TextItem -> {
                when (item.count) {
                    1 -> TYPE_CONTENT_ALT
                    else -> TYPE_CONTENT
                }
            }
            else -> TYPE_ERROR
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer, divider and error rows have nothing to bind. The safe casts skip binding when a
        // holder does not match its type.
        when (getItemViewType(position)) {
            TYPE_AVATAR -> {
                (holder as? AvatarViewHolder)?.bindPics(pics)
            }
            TYPE_CONTENT, TYPE_CONTENT_ALT -> {
                val item = items.getOrNull(position)
                (holder as? ContentViewHolder)?.bindItem(item as? TextItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_AVATAR -> {
                AvatarViewHolder.create(parent, listener)
            }
            TYPE_CONTENT -> {
                ContentViewHolder.createTitleItem(parent, listener)
            }
            TYPE_CONTENT_ALT -> {
                ContentViewHolder.createAboutMeItem(parent, listener)
            }
            TYPE_FOOT -> {
                FootAndHeadViewHolder.Factory.create(parent, true)
            }
            TYPE_HEAD -> {
                FootAndHeadViewHolder.Factory.create(parent, false)
            }
            else -> {
                ErrorDataListViewHolder.create(parent)
            }
        }
    }

    /**
     * These codes are the only link between getItemViewType and onCreateViewHolder, so each must
     * stay distinct.
     */
    companion object {
        val TYPE_AVATAR = 0
        var TYPE_CONTENT = 1
        var TYPE_CONTENT_ALT = 2
        var TYPE_FOOT = 3
        var TYPE_HEAD = 4
        var TYPE_ERROR = 10
    }

    interface ProfileEditListener :
        ContentClickListener,
        AvatarViewHolder.AvatarClickListener

    interface ContentClickListener {
        fun onContentClick(item: TextItem?)
    }
}
