/*
 * Fills the shared bottom info block of a profile pick card, used for both music and photo cards,
 * with the title, subtitle, beat count and up to three selected-user avatars. Each bind first
 * hides all three avatar frames and then shows only those that have a user at that index. This way
 * a recycled view never keeps avatars from an earlier item.
 */
package cn.com.cybetix.pick.app.main.profile.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.WeightImageView

import app.pick.model.Tracker as PageTracker
import app.util2.ImageLoader

// 底部信息Layout，歌曲/照片，都统一用这个layout
class ProfilePickInfoViewHolder(itemView: View, tracker: PageTracker?) :
    BaseViewHolder(itemView, tracker) {

    /**
     * Every read goes through a safe call, so a null info or activity info sets the title and
     * subtitle texts to null instead of throwing.
     */
    fun bind(info: ProfilePickInfo?) {
        itemView.findViewById<TextView>(R.id.tv_pick_title)?.text = info?.pickActivityInfo?.activityTitle
        itemView.findViewById<TextView>(R.id.tv_pick_subtitle)?.text = info?.pickActivityInfo?.activityDesc
        // A missing count falls back to 0, so a null defeatedCount shows "击败 0 人".
        itemView.findViewById<TextView>(R.id.tv_beat_count)?.text = "击败 ${info?.defeatedCount ?: 0} 人"
        // These lookups are used without safe calls, so the layout must contain fl_1, fl_2 and
        // fl_3.
        itemView.findViewById<WeightFrameLayout>(R.id.fl_1).isVisible = false
        itemView.findViewById<WeightFrameLayout>(R.id.fl_2).isVisible = false
        itemView.findViewById<WeightFrameLayout>(R.id.fl_3).isVisible = false
        // Indexes 0 to 2 map to fl_1/iv1 through fl_3/iv3, and getOrNull returns null past the end
        // of the list. For example, a two-user list shows fl_1 and fl_2 and leaves fl_3 hidden,
        // and any user after the third is not shown.
        info?.selectedUserList?.getOrNull(0)?.let {
            itemView.findViewById<WeightFrameLayout>(R.id.fl_1).isVisible = true
            itemView.findViewById<WeightImageView>(R.id.iv1)?.let { iv->
                ImageLoader.loadUserPic(iv,it.getDetailAvatar())
            }
        }
        info?.selectedUserList?.getOrNull(1)?.let {
            itemView.findViewById<WeightFrameLayout>(R.id.fl_2).isVisible = true
            itemView.findViewById<WeightImageView>(R.id.iv2)?.let { iv->
                ImageLoader.loadUserPic(iv,it.getDetailAvatar())
            }
        }
        info?.selectedUserList?.getOrNull(2)?.let {
            itemView.findViewById<WeightFrameLayout>(R.id.fl_3).isVisible = true
            itemView.findViewById<WeightImageView>(R.id.iv3)?.let { iv->
                ImageLoader.loadUserPic(iv,it.getDetailAvatar())
            }
        }
    }
}
