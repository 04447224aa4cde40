/*
 * Builds the top or bottom cap of the profile edit list. The factory inflates one shared layout,
 * and the isFoot flag decides which background drawable goes on v_head_layout.
 */
package cn.com.cybetix.pick.app.profile.edit.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R

import app.util2.WindowUtils

import kotlinx.android.synthetic.main.profile_edit_header_footer_list_item.view.*

class FootAndHeadViewHolder(itemView: View, isFoot: Boolean): RecyclerView.ViewHolder(itemView) {

    companion object Factory {
        fun create(parent: ViewGroup, isFoot: Boolean): FootAndHeadViewHolder =
                FootAndHeadViewHolder(WindowUtils.inflate(
                        R.layout.profile_edit_header_footer_list_item,
                        parent),
                                      isFoot)
    }

    init {
        // The background is set only here, at construction, so a holder keeps the cap style it was
        // created with.
        if (isFoot){
            itemView.v_head_layout?.setBackgroundResource(R.drawable.foot_bg)
        } else {
            itemView.v_head_layout?.setBackgroundResource(R.drawable.head_bg)
        }
    }
}
