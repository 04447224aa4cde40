/*
 * Turns a RouteActionBean's destination string into an Activity launch, and adds helpers for the
 * share dialog, pick publishing and the recommend page. navigate and navigateWithCallback wrap the
 * context in a ContextHolder and end in navigateByDestination. Most intents built here are started
 * through startIntent, which reaches startIntentWithOptions. That method first asks
 * isDuplicateLaunch whether the same Activity class was started within debounceMillis, and drops
 * the launch if so. The lastLaunch record behind that check is shared by every caller of this
 * object. Destinations handled inline start their screen directly, while publish_image and
 * publish_audio fall through to RouteLoadingActivity with the whole bean.
 */
package app.route

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import account.api.AccountManager
import app.chat.model.Chatter
import app.text.model.TextHolder
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.main.profile.MainActivityData
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailActivity
import cn.com.cybetix.pick.app.pick.activitylist.PickListActivity
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPublishPickInfo
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.route.activity.RouteLoadingActivity
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.app.sound.record.RecordSoundActivity
import cn.com.cybetix.pick.app.test.CameraTest2Activity
import cn.com.cybetix.pick.app.web.BlueWebActivity
import app.json.ContextHolder
import event.hub.EventHub
import app.pick.model.Tracker as PageTracker
import app.pick.model.PickType
import app.util2.ToastUtils

object RouteNavigator {
    /**
     * Class name and wall-clock time of the last launch that passed the duplicate check; it stays
     * null until the first explicit-component intent is checked.
     */
    private var lastLaunch: Pair<String?, Long>? = null
    /**
     * A second launch of the same class within this window is dropped. For example, with launches
     * at 0, 900 and 1000 ms, only the 900 ms one is dropped, because the window counts from the
     * accepted launch.
     */
    private var debounceMillis = 1000 //ms

    /**
     * Navigate based on route action.
     */
    fun navigate(context: Context, routeActionBean: RouteActionBean) {
        // A requestCode of -1 makes startActivityForResult behave as a plain start, so no result
        // comes back.
        navigateWithCallback(context, routeActionBean, -1, null)
    }

    fun navigateWithCallback(
        context: Context,
        routeActionBean: RouteActionBean,
        requestCode: Int,
        callback: RouteCallback?
    ) {
        // The destination logic reads the context through holder.context(), which can be null.
        navigateByDestination(ContextHolder(context), routeActionBean, requestCode, callback)
    }

    fun navigateByDestination(
        holder: ContextHolder?,
        bean: RouteActionBean?,
        requestCode: Int,
        callback: RouteCallback?
    ) {
        // A null bean or holder ends navigation without any effect.
        if (bean == null || holder == null) {
            return
        }
        val destination = bean.destination
        if (destination != null) {
            // A null destination does nothing, and unknown destinations return in the else branch.
            when (destination) {
                "webView" -> {

                    val payload = bean.payload
                    // Without a payload there is no URL to open.
                    payload ?: return

                    val context = holder.context() ?: return
                    // A null url is passed as an empty string, while title, color and activity
                    // data are passed directly.
                    BlueWebActivity.launch(
                        context,
                        payload.url ?: "",
                        payload.title,
                        payload.webColor,
                        payload.activityInfoWithPicks,
                    )
                    return
                }

                "pick_detail" -> {
                    val payload = bean.payload
                    if (payload != null) {
                        // The context is passed without a null check here; startIntentWithOptions
                        // calls startActivity only on a non-null context.
                        val intent = PickDetailActivity.createIntent(
                            holder.context(), payload.id
                        )
                        startIntent(holder.context(), intent, requestCode)
                    }
                    return
                }

                "aggregation" -> {
                    val payload = bean.payload
                    payload ?: return

                    val context = holder.context() ?: return
                    val pageId = payload.id;

                    // Only positive ids become the path string: id 42 gives "42", while 0 or -1
                    // returns without launching.
                    val pathId = pageId.takeIf { it > 0L }?.toString() ?: return

                    val intent = PickListActivity.newIntent(context, pathId, payload.title);
                    startIntent(context, intent, requestCode);
                    return
                }

                "pick_p2p_chat" -> {
                    holder.context()?.also {
                        val payload = bean.payload ?: return
                        val userId = payload.id

                        // Stops for a non-positive id, a logged-out user, or an id equal to the
                        // logged-in user's own.
                        if (userId <= 0L || !AccountManager.isLoggedIn || userId == AccountManager.userId) {
                            return
                        }

                        val userInfo = payload.userInfo
                        // With UserInfo in the payload, the chat opens directly unless isSelf() is
                        // true. Without it, RouteLoadingActivity receives the whole bean instead.
                        if (userInfo != null) {
                            if (!userInfo.isSelf()) {
                                //跳转
                                val target = Chatter.fromUserInfo(userInfo)
                                val intent = ChatMessageP2PActivity.createIntent(it, target)
                                startIntent(it, intent, requestCode)
                            }
                        } else {
                            val intent = RouteLoadingActivity.createIntent(it, bean)
                            startIntent(it, intent, requestCode)
                        }
                    }
                    return
                }

                "pick_activity" -> {
                    holder.context()
                        ?.let {
                            // A missing payload gives -1, which fails the positive check just as
                            // an id of 0 does.
                            val pageId = bean.payload?.id ?: -1
                            if (pageId > 0) {
                                openPickActivity(it, pageId)
                            }
                        }
                    return
                }

                "pick_recommend_page" -> {
                    openRecommendPage(holder)
                    return
                }

                "pick_sort" -> {
                    return
                }

                "publish_image" -> {

                }

                "publish_audio" -> {

                }

                else -> {
                    return
                }
            }
            // Only publish_image and publish_audio get here, since their branches are empty and
            // every other destination returns earlier. Both enter and exit transitions are
            // replaced with slide_none, but only when the context is an Activity.
            holder.context()?.let {
                val intent = RouteLoadingActivity.createIntent(it, bean)
                startIntent(it, intent, requestCode)
                (it as? Activity)?.overridePendingTransition(
                    R.anim.slide_none, R.anim.slide_none
                )
            }
        }
    }

    fun openPickActivity(context: Context, id: Long) {
        // Passes null as the second argument and relies on startIntent's default requestCode of
        // -1.
        val intent = PickActDetailActivity.create(context, null, id)
        startIntent(context, intent)
    }

    fun showShareDialog(
        context: Context,
        contentId: Long,
        startPickId: Long = -1L,
        endPickId: Long = -1L,
        shareFrom: String? = null,
        activityInfoWithPicks: ActivityInfoWithPicks? = null
    ) {
        // contentId is set as both the activity id and the pick id.
        val builder = ShareBottomDialog.ShareParamsBuilder().apply {
            setActivityId(contentId)
            setPickId(contentId)
            setActivityInfo(activityInfoWithPicks)
            val publishPicks = activityInfoWithPicks?.pickList
            // A null or empty pickList leaves the pick info null.
            setPickInfo(publishPicks?.getOrNull(0))
            setPickIds(startPickId, endPickId)
            // pickRecord maps to the highest type, activity to the activity type, pick to the pick
            // type and activityRank to the album type. Each of these four also sets
            // PickType.activityRankList as the source, while null or any other value gets the
            // album type and no source.
            when (shareFrom) {
                "pickRecord" -> {
                    asHighestType()
                    setShareFrom(PickType.activityRankList)
                }

                "activity" -> {
                    asActivityType()
                    setShareFrom(PickType.activityRankList)
                }

                "pick" -> {
                    asPickType()
                    setShareFrom(PickType.activityRankList)
                }

                "activityRank" -> {
                    asAlbumType()
                    setShareFrom(PickType.activityRankList)
                }

                else -> {
                    asAlbumType()
                }
            }
        }
        val params = ShareBottomDialog.createArguments(builder.build())

        // Only a FragmentActivity can host the dialog; any other context shows nothing.
        val activity = context as? FragmentActivity
        if (activity != null) {
            ShareBottomDialog.show(activity, params)
        }
    }


    /**
     * Returns true only when a screen was started: act pick type 0 opens CameraTest2Activity and
     * 10 opens RecordSoundActivity. Before that it checks, in order, for an existing post, a
     * limit-time activity past its end, and getCanPost being false; each failure shows a toast and
     * returns false.
     */
    fun publishPick(context: Context, pick: ActivityInfoWithPicks?, pageTracker: PageTracker?): Boolean {
        if (pick != null) {
            if (pick.getHasPosted()) {
                ToastUtils.showMessage("您已经发过PICK了")
                return false
            }
            if (pick.activityInfo?.isLimitTimeActivity() == true) {
                // A limit-time activity without endTimestamp counts as 0, which is earlier than
                // the current time, so it is treated as ended.
                val endTimestamp = pick.activityInfo?.endTimestamp ?: 0L
                if (endTimestamp < System.currentTimeMillis()) {
                    ToastUtils.showMessage("活动已结束")
                    return false
                }
            }
            if (!pick.getCanPost()) {
                // Falls back to a fixed message when activityInfo or its canPostToast is null.
                ToastUtils.showMessage(pick.activityInfo?.canPostToast ?: "暂时不能发布")
                return false
            }

            var wrapperInfo: WrapperPublishPickInfo
            wrapperInfo = WrapperPublishPickInfo(WrapperPickInfo(pick), pageTracker)
            // Any other act pick type, like a null pick, reaches return false with no toast.
            if (pick.getActPickType() == 0) {
                CameraTest2Activity.start2(context, wrapperInfo)
                return true
            } else if (pick.getActPickType() == 10) {
                RecordSoundActivity.openRecordSound(context, wrapperInfo)
                return true
            }
        }

        return false
    }

    /**
     * MainActivity is started only from a context that is not already a MainActivity, while the
     * pick_recommend_page TextHolder is posted on EventHub in both cases.
     */
    fun openRecommendPage(holder: ContextHolder) {
        // 不允许重复打开
        if (holder.context() !is MainActivity) {
            holder.context()?.let {
                val intent = MainActivity.newIntent(it, null as MainActivityData?)
                startIntent(it, intent)
            }
        }

        EventHub.post(TextHolder("pick_recommend_page"))
    }

    fun startIntent(context: Context?, intent: Intent?, requestCode: Int? = -1): Boolean {
        return startIntentWithOptions(context, null, null, intent, requestCode, null)
    }

    fun startIntentWithOptions(
        context: Context? = null,
        view: View? = null,
        fragment: Fragment? = null,
        intent: Intent?,
        requestCode: Int? = -1,
        options: ActivityOptionsCompat? = null,
    ): Boolean {
        // Runs before the null-intent check; a null intent has no class name, so it never counts
        // as a duplicate. A dropped duplicate returns false, as a null intent does.
        if (isDuplicateLaunch(intent)) {
            return false
        }

        val bundle: Bundle? = options?.toBundle()

        if (intent != null) {
            if (fragment != null) {
                // A fragment takes precedence over view and context, and a null requestCode
                // becomes -1.
                fragment.startActivityForResult(intent, requestCode ?: -1, bundle)
                return true
            } else {
                var ctx = context
                // a view's context takes precedence over the given context
                if (view != null) {
                    view.context?.let {
                        ctx = it
                    }
                }
                // Only an Activity context can deliver a result, so requestCode is applied only on
                // this path.
                if (ctx is Activity) {
                    (ctx as Activity).startActivityForResult(intent, requestCode ?: -1, bundle)
                    return true
                } else {
                    if (ctx is Application) {
                        // An Application has no task of its own to join, so Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an Activity from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    ctx?.startActivity(intent, bundle)
                }
            }
            // The result is true for any non-null, non-duplicate intent, including when ctx was
            // null.
            return true
        }

        return false
    }

    //判定是否短时间重复打开了同样的页面
    fun isDuplicateLaunch(intent: Intent?): Boolean {
        // Launches are keyed by the target component's class name; an intent without an explicit
        // component is never debounced.
        val className = intent?.component?.className
        if (TextUtils.isEmpty(className)) {
            return false
        }

        val key = intent?.component?.className
        lastLaunch?.let {
            if (it.second != null) {
                val curTime = System.currentTimeMillis()
                // A launch is a duplicate only when the same class was recorded less than
                // debounceMillis ago. With a record at 5000 ms, a launch at 5800 ms is dropped,
                // and one at 6000 ms passes and becomes the new record.
                if ((curTime - it.second < debounceMillis) && (it.first != null && it.first == key)) {
                    return true
                }
            }
        }

        // Only accepted launches refresh the record, so a burst of rapid taps is measured from the
        // first accepted one. The record is written before the caller starts anything.
        lastLaunch = Pair(key, System.currentTimeMillis())
        return false
    }

    /**
     * Declares no members; the callback argument is only passed along to navigateByDestination.
     */
    interface RouteCallback
}
