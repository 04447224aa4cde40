/*
 * Shows a "start pick" banner for a WrapperPickInfo, with two avatars taken from startPickInfo's
 * pick list, a button label and a hint. The pick button runs autoPick to copy the current user's
 * start pick into the activity's own pick list, then clears startPickInfo and hides the banner,
 * and the weakly held pick-out holder is rebound so it shows the change. The share button builds
 * share parameters from the activity's first two picks and opens a bottom dialog. Both handlers
 * read the wrapper stored by bind, so they do nothing before bind has run.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.pick.model.Tracker
import app.pick.model.PickType
import app.util2.ImageLoader
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import java.lang.ref.WeakReference

class StartPickViewHolder(
    itemView: View,
    tracker: Tracker?,
    private val useDetailAvatar: Boolean,
    private val pickOutHolderRef: WeakReference<BasePickOutViewHolder>?
) :
    BaseViewHolder(itemView, tracker) {
    /**
     * Set only by bind; both click handlers read and the pick handler mutates this same object.
     */
    var wrapperPickInfo: WrapperPickInfo? = null
        private set
    private val buttonView: TextView?
    private val hintView: View?
    private val shareButton: View?
    private val pickButton: View?
    private val leftAvatar: ImageView?
    private val rightAvatar: ImageView?

    init {
        buttonView = itemView.findViewById(R.id.start_pick_button)
        shareButton = itemView.findViewById(R.id.share_button)
        leftAvatar = itemView.findViewById(R.id.avatar_1)
        rightAvatar = itemView.findViewById(R.id.avatar_2)
        pickButton = itemView.findViewById(R.id.pick_button)
        hintView = itemView.findViewById(R.id.hint1_layout)

        // autoPick reads wrapper.startPickInfo, so it must run before that field is cleared on the
        // next line.
        pickButton?.setOnClickListener {
            autoPick()
            wrapperPickInfo?.startPickInfo = null
            hideView()
        }

        shareButton?.setOnClickListener {
            wrapperPickInfo?.activityInfoWithPicks?.let { activityInfo ->
                if (activityInfo.pickList != null) {
                    val params = ShareBottomDialog.ShareParamsBuilder()
                    params.setActivityId(activityInfo.getActivityId())
                    // A missing first or second pick is sent as -1L.
                    params.setPickIds(
                        activityInfo.pickList?.getOrNull(0)?.pickId ?: -1L,
                        activityInfo.pickList?.getOrNull(1)?.pickId ?: -1L
                    )
                    params.asActivityType()
                    params.setActivityInfo(activityInfo)
                    params.setShareFrom(PickType.activityStartPick)
                    val arguments = ShareBottomDialog.createArguments(params.build())
                    (itemView.context as? AppCompatActivity)?.let {
                        ShareBottomDialog.show(it, arguments)
                    }
                }
            }
        }
    }

    /**
     * Index 0 of the activity's pick list is the destination side and index 1 the source side.
     */
    private fun autoPick() {
        wrapperPickInfo?.let { wrapper ->
            val activity = wrapper.activityInfoWithPicks
            val desPick = activity?.pickList?.getOrNull(0)
            val srcPick = activity?.pickList?.getOrNull(1)
            // 已Pick或存在无效Pick时不自动填充
            if (desPick?.isPicked == true || srcPick?.isPicked == true || desPick?.pickId == -1L
                || srcPick?.pickId == -1L
            ) {
                return
            }
            // 两边都已有内容时无需填充
            if ((desPick?.mediaType
                    ?: -1) != -1 && (srcPick?.mediaType ?: -1) != -1
            ) {
                return
            }
            val startPicks = wrapper.startPickInfo?.activityWithPicks?.pickList
            val firstStartPick = startPicks?.getOrNull(0)
            val secondStartPick = startPicks?.getOrNull(1)
            val isMe1 = firstStartPick?.userInfo?.isSelf() == true
            // If neither start pick belongs to the current user, the second one is still used,
            // targeting index 1.
            val pickInfo = if (isMe1) {
                firstStartPick
            } else {
                secondStartPick
            }
            var selfIndex = if (isMe1) 0 else 1
            // 目标位置已有内容时改放到另一侧
            if (selfIndex == 0 && (desPick?.mediaType ?: -1) != -1) {
                selfIndex = 1
            } else if (selfIndex == 1 && (srcPick?.mediaType ?: -1) != -1) {
                selfIndex = 0
            }
            if(pickInfo != null) {
                pickInfo.isStartPick = true
                // When the list is too short for selfIndex, the pick is appended instead; e.g. an
                // empty list with selfIndex 1 puts it at index 0.
                if((activity?.pickList?.size?:0) > selfIndex) {
                    activity?.pickList?.set(selfIndex, pickInfo)
                } else {
                    if(activity?.pickList == null) {
                        activity?.pickList = ArrayList()
                    }
                    activity?.pickList?.add(pickInfo)
                }

                // If the pick-out holder has been garbage-collected or no reference was given, no
                // rebind happens.
                pickOutHolderRef?.get()?.bind(wrapper)
            }
        }
    }


    fun hideView() {
        itemView.visibility = View.GONE
    }

    fun bind(wrapperPickInfo: WrapperPickInfo?) {
        this.wrapperPickInfo = wrapperPickInfo
        // A null wrapper and a wrapper without startPickInfo both collapse the banner.
        if (wrapperPickInfo?.startPickInfo == null) {
            hideView()
        } else {
            itemView.visibility = View.VISIBLE
            val startPickInfo = wrapperPickInfo.startPickInfo
            if (startPickInfo != null) {
                val desPick = startPickInfo.activityWithPicks?.pickList?.getOrNull(0)
                val srcPick = startPickInfo.activityWithPicks?.pickList?.getOrNull(1)
                if (leftAvatar != null) {
                    // useDetailAvatar chooses the user's detail avatar over the pick's own image,
                    // for each side.
                    if (useDetailAvatar) ImageLoader.loadUserPic(
                        leftAvatar,
                        desPick?.userInfo?.getDetailAvatar()
                    )
                    else ImageLoader.loadPickImage(leftAvatar, desPick)
                }
                if (rightAvatar != null) {
                    if (useDetailAvatar) ImageLoader.loadUserPic(
                        rightAvatar,
                        srcPick?.userInfo?.getDetailAvatar()
                    )
                    else ImageLoader.loadPickImage(rightAvatar, srcPick)
                }
                // A null button text falls back to the built-in prompt.
                buttonView?.text = startPickInfo.button ?: "呼唤好友PICK自己 立刻增加人气"
                // The hint is shown only when the second start pick has neither an image nor
                // music.
                if (srcPick?.imageInfo != null || srcPick?.musicInfo != null) {
                    hintView?.visibility = View.GONE
                } else {
                    hintView?.visibility = View.VISIBLE
                }
            }
        }
    }
}
