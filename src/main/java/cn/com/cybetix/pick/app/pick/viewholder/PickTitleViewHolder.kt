/*
 * Renders the title row of an activity item and wires its click actions. The constructor looks up
 * optional child views and attaches listeners that read the `info` property when clicked, so they
 * act on whatever `bind` last stored. `bind` fills the title, subtitle and icon, and only in pick
 * mode also sets the background, the join button state and the music-specific layout.
 * `getMediaIcon` chooses a drawable from the posted flag, the media type and `isPickMode`, and
 * `create` builds a pick-mode holder from `list_item_pick_title`.
 */
package cn.com.cybetix.pick.app.pick.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import app.route.RouteNavigator
import app.pick.model.Tracker
import app.util2.ActivityLogger
import app.util2.ResourceUtils
import app.util2.ToastUtils
import app.util2.WindowUtils

/**
 * `isPickMode` defaults to false; `create` passes true, which enables the extra branch in `bind`
 * and the pick-mode drawables in `getMediaIcon`.
 */
open class PickTitleViewHolder(itemView: View, pageTracker: Tracker?, private val isPickMode: Boolean = false) :
    BaseViewHolder(itemView, pageTracker) {
    /**
     * The view references are nullable because `findViewById` returns null when the layout lacks
     * the id, and every use goes through `?.`, so a layout without one of these views just skips
     * that part.
     */
    private var title: TextView? = null
    private var subTitle: TextView? = null
    private var icon: ImageView? = null
    private var shareButton: View? = null
    private var rankButton: View? = null
    private var timeText: TextView? = null
    private var activityTitleText: TextView? = null
    private var contentText: TextView? = null
    private var divider: View? = null
    private var joinButton: View? = null
    private var joinText: TextView? = null
    private var typeIcon: ImageView? = null
    init {
        title = itemView.findViewById(R.id.title)
        subTitle = itemView.findViewById(R.id.subTitle)
        icon = itemView.findViewById(R.id.icon)
        shareButton = itemView.findViewById(R.id.shareLayout)
        rankButton = itemView.findViewById(R.id.rankLayout)
        timeText = itemView.findViewById(R.id.timeText)
        activityTitleText = itemView.findViewById(R.id.activityTitle)
        contentText = itemView.findViewById(R.id.contentName)
        divider = itemView.findViewById(R.id.divider)
        joinButton = itemView.findViewById(R.id.joinButton)
        joinText = itemView.findViewById(R.id.joinText)
        typeIcon = itemView.findViewById(R.id.typeIcon)
        // The icon and the join button open the same publish route, passing the activity from the
        // last bound `info`, which is null before any `bind`.
        icon?.setOnClickListener {
            ActivityLogger.instance.logError("去拍摄","111")
            RouteNavigator.publishPick(itemContext, info?.activityWithPicks, pageTracker)
        }
        joinButton?.setOnClickListener {
            ActivityLogger.instance.logError("去拍摄","111")

            RouteNavigator.publishPick(itemContext, info?.activityWithPicks, pageTracker)
        }
        // Sharing needs a `FragmentActivity` context and a non-null `pickList`; otherwise the
        // click does nothing.
        shareButton?.setOnClickListener {
            (itemContext as? FragmentActivity)?.let {
                info?.activityWithPicks?.let { activity ->
                    if (activity.pickList != null) {
                        val sharePickArgs = ShareBottomDialog.createArguments(
                            ShareBottomDialog.ShareParamsBuilder().apply {
                                setActivityId(activity.getActivityId())
                                // Missing picks become -1L. A one-item list gives (firstId, -1L),
                                // and an empty list gives (-1L, -1L).
                                setPickIds(
                                    activity.pickList?.getOrNull(0)?.pickId ?: -1L,
                                    activity.pickList?.getOrNull(1)?.pickId ?: -1L
                                )
                                this.asActivityType()
                                setActivityInfo(activity)
                                setShareFrom(pageTracker?.currentPageName)
                            }.build()
                        )
                        ShareBottomDialog.show(it, sharePickArgs)
                    }
                }
            }
        }
        // The ranking opens when the user may click it or has already posted, and only if
        // `rankGotoAction` is non-null. Otherwise a toast shows `rankClickAbleTips`, or the
        // built-in text when that is null.
        rankButton?.setOnClickListener {
            val activityInfo = info?.activityWithPicks?.activityInfo
            if (activityInfo != null) {
                if (activityInfo.ranKClickAble || activityInfo.hasPosted) {
                    activityInfo.rankGotoAction?.let { rankGotoAction ->
                        RouteNavigator.navigate(itemContext, rankGotoAction)
                    }
                } else {
                    ToastUtils.showMessage(
                        activityInfo.rankClickAbleTips ?: "10次PICK或参与该话题后即可查看当前排行"
                    )

                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    open fun bind(info: WrapperPickTitleInfo?) {
        // Stored first because `getMediaIcon` reads this property, not the parameter. Calling it
        // before this assignment would use the previous item's data.
        this.info = info
        val activityInfo = info?.activityWithPicks?.activityInfo
        info?.activityWithPicks?.let {
            title?.text = it.getTitleName()
            subTitle?.text = it.getSubTitle()
            // A null from `getMediaIcon` becomes resource id 0, so no drawable is loaded.
            icon?.setImageResource(getMediaIcon() ?: 0)
        }

        // This runs in both modes, and a null activity info sets the text to null.
        timeText?.text = activityInfo?.lastUpdateTime
        // The views set only in this branch are left unchanged when `isPickMode` is false.
        if (isPickMode) {

            if (info?.activityWithPicks?.isContainGroupOrLimited() == true) {
                itemView.setBackgroundColor(Color.BLACK)
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT)
            }
            typeIcon?.setImageResource(getMediaIcon() ?: 0)

            // A posted activity disables joining. The join text for unposted activities comes from
            // the branch below.
            if (info?.activityWithPicks?.activityInfo?.hasPosted == true) {
                joinText?.text = "已参加"
                joinButton?.isEnabled = false
            } else {
                // A null `activityTips` falls back through the elvis operator, and an empty one is
                // caught by the `isEmpty` check below, so both end with the default join text.
                val joinSubText = activityInfo?.activityTips ?: "点击参加"
                joinText?.text = joinSubText
                joinButton?.isEnabled = true
                if (TextUtils.isEmpty(joinSubText)) {
                    joinText?.text = "点击参加"
                }
            }
            activityTitleText?.text = activityInfo?.activityTitle
            // Wraps the content name in 《》, and a null name leaves just the two marks.
            contentText?.text = "《${activityInfo?.contentName ?: ""}》"
            // Music activities with a content name show the activity title and content name
            // instead of the plain title, with the song tag colour on the divider. Every other
            // item restores the plain layout, which keeps a reused holder from keeping the music
            // layout.
            if (activityInfo?.isMusic() == true && !TextUtils.isEmpty(activityInfo.contentName)) {
                divider?.setBackgroundColor(ResourceUtils.getColor(R.color.colorTagInfoSong))
                contentText?.visibility = View.VISIBLE
                activityTitleText?.visibility = View.VISIBLE
                title?.visibility = View.GONE
            } else {
                divider?.setBackgroundColor(ResourceUtils.getColor(R.color.colorDivider))
                title?.visibility = View.VISIBLE
                contentText?.visibility = View.GONE
                activityTitleText?.visibility = View.GONE
            }
        }
    }

    @DrawableRes
    fun getMediaIcon(): Int? {
        // Outside pick mode, a posted activity always gets `ic_empty_pick`, whatever its media
        // type.
        if (!isPickMode) {
            info?.let {
                if (it.activityWithPicks?.getHasPosted() == true) {
                    return R.drawable.ic_empty_pick
                }
            }
        }
        info?.activityWithPicks?.let {
            // For example, media type 10 gives `ic_topic_pick_media` in pick mode and
            // `ic_topicitem_media_type_video` otherwise. Any type other than 0, 1, 10 or 11 falls
            // through to null.
            when (it.getMediaType()) {
                1 -> {
                    return if (isPickMode) R.drawable.ic_topic_pick_music else R.drawable.ic_topicitem_media_type_audio
                }
                10 -> {
                    return if (isPickMode) R.drawable.ic_topic_pick_media else R.drawable.ic_topicitem_media_type_video
                }
                11 -> {
                    return if (isPickMode) R.drawable.ic_topic_pick_multi_image else R.drawable.ic_topicitem_media_type_image
                }
                0 -> {
                    return if (isPickMode) R.drawable.ic_topic_pick_text else R.drawable.ic_topicitem_media_type_text
                }
                else -> {
                }
            }
        }
        return null
    }

    companion object {
        fun create(parent: ViewGroup, pageTracker: Tracker?): PickTitleViewHolder {
            return PickTitleViewHolder(WindowUtils.inflateLayout(R.layout.list_item_pick_title, parent), pageTracker, true)
        }
    }

    /**
     * Only `bind` sets this, and the click listeners and `getMediaIcon` read it.
     */
    var info: WrapperPickTitleInfo? = null
        private set
}
