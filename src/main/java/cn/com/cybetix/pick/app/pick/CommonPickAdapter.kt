/*
 * Maps a mixed pick feed onto holders in three steps. getItemViewType picks an integer type from
 * each item's runtime class. createItemViewHolder builds the holder for that type, passing the
 * tracker and, for some types, the callback. bindItemViewHolder casts the item back and hands it
 * to the holder's bind method. The three switches must agree: a class added to one switch and not
 * the others gets either no holder or no binding. Items that match no class fall back to the base
 * adapter's view type.
 */
package cn.com.cybetix.pick.app.pick

import android.view.ViewGroup
import cn.com.cybetix.pick.app.message.viewholder.ErrorDataListViewHolder
import cn.com.cybetix.pick.app.pick.entity.ClusterInfo
import cn.com.cybetix.pick.app.pick.entity.PickBannerInfo
import cn.com.cybetix.pick.app.pick.entity.PickBannerMsgBean
import cn.com.cybetix.pick.app.pick.entity.PickFilterBean
import cn.com.cybetix.pick.app.pick.entity.PickNewUserGuideBean
import cn.com.cybetix.pick.app.pick.entity.PickPublishGuideBean
import cn.com.cybetix.pick.app.pick.entity.WrapperGroupTitleBean
import cn.com.cybetix.pick.app.pick.entity.WrapperLimitTimeChallengeBean
import cn.com.cybetix.pick.app.pick.entity.WrapperPickBottomInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickChangeOneInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickUserGuideInfo
import cn.com.cybetix.pick.app.pick.viewholder.ChangeOneViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.NormalGroupTitleViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickBannerMsgViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickBannerViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickBottomViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickClusterViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickContinueClickUserGuideViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickFilterViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickMusicOutViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickNewUserGuideViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickPhotoOutViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickPublishGuideViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickTitleViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.TimeLimitChallengesViewHolder
import cn.com.cybetix.pick.base.BaseWithoutDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.click.PickCallback
import app.pick.model.Tracker

class CommonPickAdapter(tracker: Tracker?, private val callback: PickCallback?) :
  BaseWithoutDiffAdapter(tracker) {
  /**
   * These are view-type ids, and each must differ from the others because both
   * createItemViewHolder and getItemViewType key on them.
   */
  companion object {
    private const val PICK_OUT_TYPE_TITLE = 1
    private const val PICK_OUT_TYPE_PHOTO = 2
    private const val PICK_OUT_TYPE_MUSIC = 3
    private const val PICK_OUT_TYPE_PUBLISH_GUIDE = 4
    private const val PICK_OUT_TYPE_FILTER = 5
    private const val PICK_OUT_TYPE_CHALLENGE_INFO = 6
    private const val PICK_OUT_TYPE_BANNER = 7
    private const val PICK_OUT_TYPE_CHANGE_ONE = 8
    private const val PICK_OUT_TYPE_GROUP_TITLE = 9
    private const val PICK_OUT_TYPE_CLUSTER = 10
    private const val PICK_OUT_TYPE_BOTTOM_INFO = 11
    private const val PICK_OUT_TYPE_NEW_USER_GUIDE = 12
    private const val PICK_OUT_TYPE_CONTINUE_CLICK_USER_GUIDE = 13
    /**
     * Used for user-guide items whose guide should not show; they get an ErrorDataListViewHolder,
     * which has no branch in bindItemViewHolder.
     */
    private const val PICK_OUT_TYPE_SELF_ERROR = 14
    private const val PICK_OUT_TYPE_BANNER_MSG = 15
  }

  /**
   * Only the photo, music, continue-click guide and change-one holders receive the adapter's
   * callback; the others get just the tracker, and the error holder gets neither.
   */
  override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
    val viewHolder = when (viewType) {
      PICK_OUT_TYPE_TITLE -> {
        PickTitleViewHolder.create(
          parent, tracker
        )
      }
      PICK_OUT_TYPE_PHOTO -> PickPhotoOutViewHolder.create(parent, tracker, callback)
      PICK_OUT_TYPE_MUSIC -> PickMusicOutViewHolder.create(
        parent = parent,
        pageTracker = tracker,
        pickCallback = callback
      )
      PICK_OUT_TYPE_PUBLISH_GUIDE -> PickPublishGuideViewHolder.create(
        parent = parent,
        tracker = tracker
      )
      PICK_OUT_TYPE_FILTER -> PickFilterViewHolder.create(
        parent = parent,
        tracker = tracker
      )

      PICK_OUT_TYPE_CONTINUE_CLICK_USER_GUIDE -> PickContinueClickUserGuideViewHolder.create(
        parent = parent,
        tracker = tracker,
        callback = callback
      )

      PICK_OUT_TYPE_NEW_USER_GUIDE -> PickNewUserGuideViewHolder.create(
        parent = parent,
        pageTracker = tracker
      )

      PICK_OUT_TYPE_CHALLENGE_INFO -> TimeLimitChallengesViewHolder.create(
        parent = parent,
        pageTracker = tracker
      )
      PICK_OUT_TYPE_BANNER -> PickBannerViewHolder.create(
        parent = parent,
        pageTracker = tracker
      )
      PICK_OUT_TYPE_CHANGE_ONE -> ChangeOneViewHolder.create(
        parent = parent,
        pageTracker = tracker,
        pickAdapterListener = callback
      )
      PICK_OUT_TYPE_GROUP_TITLE -> NormalGroupTitleViewHolder.create(parent, tracker)
      PICK_OUT_TYPE_BOTTOM_INFO -> PickBottomViewHolder.create(parent, tracker)
      PICK_OUT_TYPE_CLUSTER -> PickClusterViewHolder.create(parent, tracker)
      PICK_OUT_TYPE_BANNER_MSG -> PickBannerMsgViewHolder.create(parent, tracker)
      PICK_OUT_TYPE_SELF_ERROR -> ErrorDataListViewHolder.create(parent)
      else -> null
    }
    return viewHolder
  }

  /**
   * The first branch that matches the item's class decides the type.
   */
  override fun getItemViewType(position: Int): Int {
    val item = getItem(position)
    return when (item) {
      is WrapperPickTitleInfo -> PICK_OUT_TYPE_TITLE
      is PickFilterBean -> PICK_OUT_TYPE_FILTER
      is PickPublishGuideBean -> PICK_OUT_TYPE_PUBLISH_GUIDE
      is WrapperLimitTimeChallengeBean -> PICK_OUT_TYPE_CHALLENGE_INFO
      is PickBannerInfo -> PICK_OUT_TYPE_BANNER
      is WrapperPickChangeOneInfo -> PICK_OUT_TYPE_CHANGE_ONE
      is WrapperGroupTitleBean -> PICK_OUT_TYPE_GROUP_TITLE
      is WrapperPickBottomInfo -> PICK_OUT_TYPE_BOTTOM_INFO
      is ClusterInfo -> PICK_OUT_TYPE_CLUSTER
      is PickNewUserGuideBean -> PICK_OUT_TYPE_NEW_USER_GUIDE
      is PickBannerMsgBean -> PICK_OUT_TYPE_BANNER_MSG
      is WrapperPickUserGuideInfo -> {
        if (item.wrapperPickInfo?.continuePickBean?.isShowGuide() == true) {
          PICK_OUT_TYPE_CONTINUE_CLICK_USER_GUIDE
        } else {
          PICK_OUT_TYPE_SELF_ERROR
        }
      }
      is WrapperPickInfo -> when (item.actPickType) {
        0 -> PICK_OUT_TYPE_PHOTO
        10 -> PICK_OUT_TYPE_MUSIC
        else -> super.getItemViewType(position)
      }
      else -> super.getItemViewType(position)
    }
  }

  /**
   * Dispatch is on the holder's class, not on the view type, and each item is cast with as?, so a
   * mismatched item becomes null. The title and publish-guide holders then skip binding, while the
   * others receive null. Holders without a branch, such as ErrorDataListViewHolder, are left
   * unbound.
   */
  override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
    val item = getItem(position)
    when (holder) {
      is PickPhotoOutViewHolder -> holder.bind(item as? WrapperPickInfo)
      is PickTitleViewHolder -> (item as? WrapperPickTitleInfo)?.let { holder.bind(it) }
      is PickPublishGuideViewHolder -> (item as? PickPublishGuideBean)?.let { holder.bind(it) }
      is PickFilterViewHolder -> holder.bind(item as?PickFilterBean)
      is PickMusicOutViewHolder -> holder.bind(item as? WrapperPickInfo)
      is TimeLimitChallengesViewHolder -> holder.bind(item as? WrapperLimitTimeChallengeBean)
      is PickBannerViewHolder -> holder.bindData(item as? PickBannerInfo)
      is ChangeOneViewHolder -> holder.bind(item as? WrapperPickChangeOneInfo)
      is NormalGroupTitleViewHolder -> holder.bindGroupTitle(item as? WrapperGroupTitleBean)
      is PickClusterViewHolder -> holder.bind(item as? ClusterInfo)
      is PickBottomViewHolder -> holder.bindBottomInfo(item as? WrapperPickBottomInfo)
      is PickNewUserGuideViewHolder -> holder.bindUser(item as?PickNewUserGuideBean)
      is PickContinueClickUserGuideViewHolder -> holder.bind(item as?WrapperPickUserGuideInfo)
      is PickBannerMsgViewHolder -> holder.bindData(item as? PickBannerMsgBean)
    }

  }
}
