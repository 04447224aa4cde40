/*
 * Shows the home recommendation feed as a paged list and layers several guides and overlays on top
 * of it. Pages come from PickRepository in loadData, driven by the refresh layout's
 * pull-to-refresh and load-more callbacks, and either replace or extend the adapter's data.
 * EventHub subscriptions keep the list in step with pick and publish events, show a user card, and
 * scroll back to the top on request. Scroll callbacks slide the title bar and the load-more guide
 * in and out. PickListPresenter reports finished item animations through onAnimFinish, which may
 * show one-time follow or pick guides for newly registered users.
 */
package cn.com.cybetix.pick.app.main.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.resolveColor
import app.api.GuidePrefs
import app.net.ErrorHandler
import account.api.AccountManager
import app.remote.config.IntValue as IntHolder
import app.account.wrapper.UserProfileWrapper
import app.pick.click.AnimFinishListener
import app.pick.click.PickListPresenter
import app.pick.list.data.PickRepository
import app.pick.share.PickAdapterUpdater
import app.pick.publish.PickPublishResult
import app.util2.ActivityLogger
import app.util2.ImageLoader
import app.util2.ScreenUtils
import app.widget.blur.BlurTransform
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.pick.BasePickOutViewHolder
import cn.com.cybetix.pick.app.pick.CommonPickAdapter
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.PickRecommendResponse
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.base.BaseFragment
import cn.com.cybetix.pick.base.entity.AllResponse
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.utils.AppUtils
import cn.com.cybetix.pick.widget.blurview.BlurConstraintLayout
import cn.com.cybetix.pick.widget.recycleview.WrapContentGridLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import event.hub.EventHub
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_home_recommend.*
import zhy.com.highlight.HighLight
import zhy.com.highlight.position.OnBaseCallback
import zhy.com.highlight.position.OnBottomPosCallback
import zhy.com.highlight.position.OnTopPosCallback
import zhy.com.highlight.shape.RectLightShape

/**
 * Registers itself with the app lifecycle for foreground and background callbacks while its view
 * exists, and receives item-animation callbacks from the PickListPresenter it creates in
 * initViews.
 */
class HomeRecommendFragment : BaseFragment(), AppUtils.AppForegroundListener, AnimFinishListener {
    private var recyclerView: RecyclerView? = null
    private var gridLayoutManager: WrapContentGridLayoutManager? = null
    private var pickAdapter: CommonPickAdapter? = null
    private var userInfo: UserInfo? = null
    /**
     * Touch-down coordinates on the user card, kept between ACTION_DOWN and ACTION_UP so the touch
     * listener can measure the swipe distance.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Set when a page-0 load starts and cleared when its response or error arrives; onAnimFinish
     * shows no guide while it is true.
     */
    private var isRefreshing = false
    /**
     * Created in initViews with this fragment as its animation-finish listener, and released in
     * onDestroyView.
     */
    private var pickController: PickListPresenter? = null

    companion object {
        fun create(): HomeRecommendFragment {
            return HomeRecommendFragment()
        }
    }

    override fun getLayoutResId(): Int? = 2131492960

    override fun initTrackerPage(): String? = "activityList"

    override fun onDestroyView() {
        // The presenter is released before super.onDestroyView() runs, while the fragment's views
        // are still in place.
        pickController?.release()
        super.onDestroyView()
        AppUtils.getActivityLifecycle().removeForegroundListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the removal in onDestroyView, so foreground callbacks arrive only while the
        // view exists.
        AppUtils.getActivityLifecycle().addForegroundListener(this)
    }

    override fun initEvents() {
        super.initEvents()
        // 监听普通点赞更新推荐列表数据
        val picksDisposable = EventHub.bus
                .ofType(ActivityInfoWithPicks::class.java)
                .subscribe(
                    Consumer<ActivityInfoWithPicks> {
                        // Every ActivityInfoWithPicks posted on the bus is passed to the shared
                        // updater together with the current adapter.
                        PickAdapterUpdater.updateAdapter(pickAdapter, it)
                    }
                )
        // Subscriptions are kept in one CompositeDisposable per fragment, stored in
        // EventHub.subscriptions under this instance; the bag is created on first use and reused
        // afterwards.
        var picksBag = EventHub.subscriptions[this] as CompositeDisposable?
        if (picksBag == null) {
            picksBag = CompositeDisposable()
            EventHub.subscriptions[this] = picksBag
        }
        picksBag.add(picksDisposable)

        // 发布后更新推荐列表数据
        val publishDisposable = EventHub.bus
                .ofType(PickPublishResult::class.java)
                .subscribe(
                    Consumer<PickPublishResult> {
                        // WrapContentGridLayoutManager is a GridLayoutManager, which extends
                        // LinearLayoutManager, so this cast succeeds once initViews has set the
                        // manager; before that the handler does nothing.
                        val linearLayoutManager = recycler_view?.layoutManager as? LinearLayoutManager
                        linearLayoutManager?.let { manager ->
                            val firstPosition = manager.findFirstVisibleItemPosition()
                            val lastPosition = manager.findLastVisibleItemPosition()
                            // The item is marked as posted first, so either update path below sees
                            // the posted state.
                            it.pick?.also { item ->
                                item.setHasPosted(true)
                                // Only the currently visible positions are searched first; a true
                                // result means a matching row was updated there and the full pass
                                // is skipped.
                                if (PickAdapterUpdater.updateAdapter(
                                                pickAdapter, item, it.response, firstPosition,
                                                lastPosition
                                        )
                                ) {
                                    return@Consumer
                                }
                                // 可见范围内找不到时，更新所有列表项
                                PickAdapterUpdater.updateAdapter(pickAdapter, item, it.response)
                            }
                        }
                    }
                )
        // The bag created for the first subscription is found here, so the publish subscription
        // joins that same CompositeDisposable.
        var publishBag = EventHub.subscriptions[this] as CompositeDisposable?
        if (publishBag == null) {
            publishBag = CompositeDisposable()
            EventHub.subscriptions[this] = publishBag
        }
        publishBag.add(publishDisposable)

        // 显示用户卡片
        val profileDisposable = EventHub.bus
                .ofType(UserProfileWrapper::class.java)
                .subscribe(
                    Consumer<UserProfileWrapper> {
                        // Showing the user card hides the load-more guide; the scroll handler
                        // shows the guide again only while the card is not visible, so the two
                        // never show together.
                        add_friend_view.visibility = View.VISIBLE
                        guide_load_more.visibility = View.GONE
                        // Kept for the card's click handler, which opens this user's profile.
                        userInfo = it.userInfo
                        ImageLoader.loadUserPic(iv_avatar, it.userInfo.getDetailAvatar())
                        tv_name?.text = it.userInfo.userName
                        iv_gender?.setImageResource(
                            if (it.userInfo.isMale())
                                2131624154
                            else
                                2131624153
                        )
                    }
                )
        var profileBag = EventHub.subscriptions[this] as CompositeDisposable?
        if (profileBag == null) {
            profileBag = CompositeDisposable()
            EventHub.subscriptions[this] = profileBag
        }
        profileBag.add(profileDisposable)
    }

    override fun initObservers() {
        super.initObservers()
        add_friend_view.setOnClickListener { view ->
            userInfo?.also {
                // With no profile event received yet, userInfo is null, so the click only hides
                // the card.
                UserProfileActivity.launch(view.context, it.userId)
            }
            add_friend_view.visibility = View.GONE
        }
        add_friend_view.setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Stops the parent from intercepting the rest of this gesture, so the card
                    // still receives ACTION_UP after a horizontal move.
                    add_friend_view.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.x
                            downY = event.y
                        }
                        MotionEvent.ACTION_UP -> {
                            val distanceX = event.x - downX
                            val distanceY = event.y - downY
                            // 纵向位移小、横向位移足够时视为横滑
                            if (abs(distanceY) < 100 && abs(distanceX) > 20) {
                                // The sign of the horizontal distance gives the direction: for
                                // example, dx = 60 and dy = 30 gives 1.0 and slides the card
                                // right, while dx = -60 gives -1.0 and slides it left.
                                val direction = distanceX / abs(distanceX)
                                animateSwipe(direction)
                                // Consuming the swipe's ACTION_UP means the view never treats it
                                // as a click, so the profile is not opened.
                                return true
                            }
                        }
                        else -> {
                        }
                    }
                    // Taps, and moves outside the swipe thresholds, return false, so the view's
                    // normal handling runs and the click listener fires.
                    return false
                }
            }
        )

        // 监听列表滑动，如果向上滑动则将 ll_title_bar 也往上滑上去
        recycler_view?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {

                /**
                 * scrollOffset > 0：向上滑动
                 * scrollOffset < 0：向下滑动
                 */
                private var scrollOffset = 0

                // Used only for the threshold-triggered animations in onScrolled; the animations
                // on scroll-state changes use 100 ms.
                private val ANIM_DURATION = 200L

                /**
                 * 标题区域的显示状态
                 * 0 展开
                 * -1 收起
                 */
                private var lastTitleState = 0

                // Called on every state change, whether dragging, settling or idle, and snaps the
                // title bar by the sign of the offset gathered since the last change; these
                // animations leave lastTitleState unchanged.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    ll_title_bar
                            ?.also {
                                when {
                                    scrollOffset > 0 -> {
                                        // 向上滑动
                                        ObjectAnimator.ofFloat(
                                                        it,
                                                        View.TRANSLATION_Y,
                                                        it.translationY,
                                                        -it.height.toFloat()
                                                )
                                                .setDuration(100)
                                                .start()
                                    }
                                    scrollOffset < 0 -> {
                                        // 向下滑动
                                        ObjectAnimator.ofFloat(
                                                        it,
                                                        View.TRANSLATION_Y,
                                                        it.translationY,
                                                        0f
                                                )
                                                .setDuration(100)
                                                .start()
                                    }
                                    else -> {
                                        // 不变
                                    }
                                }
                            }

                    // 滑动停止的时候，更新加载更多提示
                    if (newState == 0) {
                        // A state value of 0 is the idle state, and canScrollVertically(1) is true
                        // only while more rows lie below, so the guide is offered only when the
                        // list stops short of its end.
                        if (recyclerView.canScrollVertically(1)) {
                            if (add_friend_view.visibility != View.VISIBLE
                            ) { // 排他
                                if (AccountManager.isUserInfoFresh() &&
                                    GuidePrefs.shouldShowLoadMoreGuide
                                ) {
                                    toggleLoadMoreGuide(true)
                                }
                            }
                        }
                    }

                    // 惯性滑动完成之后再重置该值
                    scrollOffset = 0
                }

                // Titles move only when the accumulated offset passes 20 px, so small jitter in
                // either direction does nothing.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Example: three upward steps of 8 px give 24, which passes 20 and hides the
                    // title bar; a later downward drag must total more than 20 px to show it
                    // again.
                    scrollOffset += dy
                    if (abs(scrollOffset) > 20) {
                        ll_title_bar
                                ?.apply {
                                    when {
                                        scrollOffset > 20 -> {
                                            // The state check starts the hide animation once per
                                            // direction change; while the bar is already hidden,
                                            // further upward offset keeps accumulating and starts
                                            // no new animation.
                                            if (lastTitleState != -1) {
                                                lastTitleState = -1

                                                // 重置滑动偏移值，防止连续触发
                                                scrollOffset = 0
                                                // Slides the bar up by its full height from wherever
                                                // it is now, so a half-finished opposite animation
                                                // continues from its current position.
                                                ObjectAnimator.ofFloat(
                                                                this,
                                                                View.TRANSLATION_Y,
                                                                translationY,
                                                                -height.toFloat()
                                                        )
                                                        .setDuration(ANIM_DURATION)
                                                        .start()
                                            }
                                        }
                                        scrollOffset < -20 -> {
                                            if (lastTitleState != 0) {
                                                lastTitleState = 0

                                                // 重置滑动偏移值，防止连续触发
                                                scrollOffset = 0
                                                ObjectAnimator.ofFloat(
                                                                this,
                                                                View.TRANSLATION_Y,
                                                                translationY,
                                                                0f
                                                        )
                                                        .setDuration(ANIM_DURATION)
                                                        .start()
                                            }
                                        }
                                        else -> {
                                            // ignore
                                        }
                                    }
                                }
                        // Any scroll past the threshold, in either direction, hides the load-more
                        // guide if it is showing.
                        toggleLoadMoreGuide(false)
                    }
                }
            }
        )
    }

    override fun initViews() {
        super.initViews()
        recyclerView = rootView?.findViewById<RecyclerView>(R.id.recycler_view)
        fl_main_data_layout?.let { setupLoadingEmptyLayout(it) }

        // With a span count of 2 and every item spanning 2, each item fills a whole row, so the
        // grid lays out as a single column.
        gridLayoutManager = WrapContentGridLayoutManager(context, 2)
        gridLayoutManager?.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 2
                }
            }
        recyclerView?.layoutManager = gridLayoutManager
        // The presenter shares the fragment's disposableBag and receives this fragment as its
        // animation-finish listener; the adapter is then built around it.
        pickController = PickListPresenter(disposableBag, recyclerView, activity, this)
        pickAdapter = CommonPickAdapter(tracker, pickController)
        recyclerView?.adapter = pickAdapter
        // 禁用列表项动画
        recyclerView?.itemAnimator = null
        // Load-more appends the next page and pull-to-refresh reloads from page 0; both paths go
        // through loadData.
        refresh_layout?.setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    loadData(false)
                }
            }
        )
        refresh_layout?.setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    loadData(true)
                }
            }
        )
        // autoRefresh triggers the onRefresh listener above, so the first page is requested
        // through loadData(true).
        refresh_layout?.autoRefresh()
        loadingEmptyLayoutUI3.showContent()

        // 背景模糊效果
        activity?.let { hostActivity ->
            val windowBg = hostActivity.window.decorView.background
            val radius = 25f
            // The user card blurs what lies behind it in root_view, using the window's background
            // and a radius of 25, and redraws the blur automatically as the content underneath
            // changes.
            hostActivity.findViewById<BlurConstraintLayout>(R.id.add_friend_view)
                    .installBlur(hostActivity.findViewById<FrameLayout>(R.id.root_view))
                    .setBackground(windowBg)
                    .setTransform(BlurTransform(hostActivity))
                    .setRadius(radius)
                    .setAutoUpdate(true)
        }

        val resetDisposable = EventHub.bus
                .ofType(IntHolder::class.java)
                .subscribe(
                    Consumer<IntHolder> {
                        // Only an IntHolder with value 0 resets the list; other values on the bus
                        // are ignored.
                        if (it.value == 0) {
                            // 重置到顶部
                            resetToTop()
                        }
                    }
                )
        // Joins the same per-fragment bag used by the subscriptions set up in initEvents.
        var resetBag = EventHub.subscriptions[this] as CompositeDisposable?
        if (resetBag == null) {
            resetBag = CompositeDisposable()
            EventHub.subscriptions[this] = resetBag
        }
        resetBag.add(resetDisposable)
    }

    /**
     * Called on a reset event from the bus and after a long stay in the background; it scrolls to
     * the first row, reloads through the refresh listener, and slides the title bar back into
     * view.
     */
    fun resetToTop() {
        recycler_view?.scrollToPosition(0)
        refresh_layout?.autoRefresh()
        ll_title_bar
                ?.also {
                    ObjectAnimator.ofFloat(
                                    it,
                                    View.TRANSLATION_Y,
                                    it.translationY,
                                    0f
                            )
                            .setDuration(100)
                            .start()
                }
    }

    /**
     * 显示点赞引导；锚点距屏幕底部不足 100 时改用 topPosCallback 定位
     */
    private fun showPickGuide(view: View) {
        // The guide is skipped when the anchor is detached or partly clipped; the shown flag is
        // then left unset, so a later call can try again.
        if (!view.isAttachedToWindow || !view.isFullyVisible()) return

        // Built lazily, so this subclass is created only when the anchor sits near the bottom of
        // the screen.
        val topPosCallback by lazy {
            object : OnTopPosCallback(resolveColor(18)) {
                override fun getPosition(
                    arrowX: Float,
                    arrowY: Float,
                    anchorRect: RectF,
                    margins: HighLight.MarginInfo
                ) {
                    // The arrow coordinates become the right and bottom margins, and the bottom
                    // margin adds the anchor's height plus the callback offset.
                    margins.rightMargin = arrowX
                    margins.bottomMargin = arrowY + anchorRect.height() + offset
                }
            }
        }
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        // The anchor's distance from the bottom of the screen is its global bottom edge subtracted
        // from the screen height; below the threshold the popup is placed by the top callback,
        // otherwise by the bottom callback.
        val posCallback: OnBaseCallback = if (ScreenUtils.getScreenHeight() - rect.bottom < resolveColor(100)) {
            topPosCallback
        } else {
            OnBottomPosCallback(resolveColor(18))
        }

        val popup = HighLight(context)
        popup.apply {
            anchor(root_view)
            addHighLight(
                    view,
                    2131492956,
                    posCallback,
                    RectLightShape(
                            0f,
                            0f,
                            0f,
                            view.width / 2f,
                            view.width / 2f
                    )
            )
            show()
        }

        // Marked only after show() is called, so an early return above leaves the guide pending.
        GuidePrefs.isRankGuideShown = true
    }

    private fun showFollowGuide(view: View) {
        if (!view.isAttachedToWindow || !view.isFullyVisible()) return

        val posCallback = object : OnBottomPosCallback(resolveColor(18)) {
            override fun getPosition(
                arrowX: Float,
                arrowY: Float,
                anchorRect: RectF,
                margins: HighLight.MarginInfo
            ) {
                // 与锚点左边对齐
                margins.leftMargin = anchorRect.left
                // Places the popup below the anchor, at its bottom edge plus the callback offset.
                margins.topMargin = anchorRect.top + anchorRect.height() + offset
            }
        }
        val popup = HighLight(context)
        popup.apply {
            anchor(root_view)
            addHighLight(
                    view,
                    2131492955,
                    posCallback,
                    RectLightShape(
                            0f,
                            0f,
                            0f,
                            ScreenUtils.dpToPx(6f).toFloat(),
                            ScreenUtils.dpToPx(6f).toFloat()
                    )
            )
            show()
        }

        // Once set, onAnimFinish stops offering the follow guide and moves on to the pick guide.
        GuidePrefs.isProfileGuideShown = true
    }

    /**
     * 获取推荐列表数据
     */
    private fun loadData(isRefresh: Boolean) {
        // A local copy of the mode, because a negative stored page below also switches the load
        // into replace mode.
        var refresh = isRefresh
        // The page to request is kept in layoutId, which each response sets to its nextPage.
        var page = layoutId
        if (isRefresh) {
            // A refresh always requests page 0, whatever page was stored.
            page = 0
            isRefreshing = true
        }
        // A negative stored page is requested as it is, but its result replaces the list instead
        // of being appended.
        if (page < 0) {
            refresh = true
        }
        val disposable = PickRepository
                .getRecommendPicks(page)
                .subscribe(
                    Consumer<AllResponse<List<PickRecommendResponse>>> {
                        isRefreshing = false
                        // Storing nextPage here makes the next load-more request continue from the
                        // page the server reported.
                        layoutId = it.nextPage

                        val baseItems = PickRepository.buildListItems(it)
                        if (refresh) {
                            pickAdapter?.setData(baseItems)
                        } else {
                            pickAdapter?.addData(baseItems)
                        }
                        // The empty view is used only when the adapter holds no items after the
                        // update, so an empty later page still keeps the content visible.
                        if ((pickAdapter?.itemCount ?: 0) > 0) {
                            loadingEmptyLayoutUI3.showContent()
                        } else {
                            loadingEmptyLayoutUI3.showEmpty()
                        }
                        refresh_layout?.closeHeaderOrFooter()
                        // Load-more stays enabled while nextPage is greater than -1; for example,
                        // nextPage 3 lets the next load request page 3, and -1 turns load-more
                        // off.
                        refresh_layout?.setEnableLoadMore(layoutId > -1)
                    },
                    Consumer<Throwable> {
                        // Clearing the flag on failure as well lets onAnimFinish offer guides
                        // again.
                        isRefreshing = false
                        ErrorHandler.handleError(it)
                        refresh_layout?.closeHeaderOrFooter()
                        // A failed load keeps existing rows on screen and shows the error view
                        // only when the list is empty.
                        if ((pickAdapter?.itemCount ?: 0) > 0) {
                            loadingEmptyLayoutUI3.showContent()
                        } else {
                            loadingEmptyLayoutUI3.showError()
                        }
                    }
                )
        // Added to disposableBag, the bag the presenter also receives.
        disposableBag?.add(disposable)
    }

    /**
     * Both animators are created on first use and reused afterwards, keeping the distance computed
     * at that first use.
     */
    private var guideShowAnimator: ObjectAnimator? = null
    private var guideHideAnimator: ObjectAnimator? = null

    private fun toggleLoadMoreGuide(show: Boolean) {
        if (show) {
            // A show request is ignored while the show animation is already running, so repeated
            // idle events do not restart it.
            guide_load_more?.takeIf { guideShowAnimator?.isStarted != true }?.also { target ->
                target.visibility = View.VISIBLE
                if (guideShowAnimator == null) {
                    // Starts below the guide's resting place by its bottom margin plus its height;
                    // for example, a margin of 16 and a height of 48 start it at a translation of
                    // 64 and slide it up to 0.
                    guideShowAnimator = ObjectAnimator.ofFloat(
                                    target,
                                    View.TRANSLATION_Y,
                                    (((target.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                                            ?: 0) + target.height).toFloat(),
                                    0f
                            )
                            .setDuration(200)
                }
                // Cancelling the hide first stops that animation's end listener from setting the
                // guide to GONE right after it appears.
                guideHideAnimator?.cancel()
                guideShowAnimator?.start()
                // The count goes up on each show that actually starts, not on each request.
                GuidePrefs.incrementLoadMoreGuideCount()
            }
        } else {
            guide_load_more?.takeIf {
                // Hiding happens only when the guide is visible and no hide is already running, so
                // scroll events during a hide do not restart it.
                it.visibility == View.VISIBLE && (guideHideAnimator?.isStarted != true)
            }?.also { target ->
                if (guideHideAnimator == null) {
                    guideHideAnimator = ObjectAnimator.ofFloat(
                                    target,
                                    View.TRANSLATION_Y,
                                    0f,
                                    (((target.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                                            ?: 0) + target.height).toFloat()
                            )
                            .setDuration(200)
                            .apply {
                                addListener(
                                    object : AnimatorListenerAdapter() {
                                        // Animator.cancel() calls onAnimationCancel and then
                                        // onAnimationEnd, so this flag separates a finished hide
                                        // from one that was interrupted.
                                        private var canceled = false

                                        override fun onAnimationStart(animation: Animator?) {
                                            // Reset at each start, because the same animator, and
                                            // so the same listener, is reused for every hide.
                                            canceled = false
                                        }

                                        override fun onAnimationCancel(animation: Animator?) {
                                            canceled = true
                                        }

                                        override fun onAnimationEnd(animation: Animator?) {
                                            // The guide is set to GONE only after a hide that ran
                                            // to its end; if a show cancels the hide, the guide
                                            // stays visible.
                                            if (!canceled) {
                                                target.visibility = View.GONE
                                            }
                                        }
                                    }
                                )
                            }
                }
                // Cancelling any running show first stops the two animators from fighting over
                // translationY.
                guideShowAnimator?.cancel()
                guideHideAnimator?.start()
            }
        }
    }

    override fun onBackground() {
        // The time is stored here and read, then cleared, in onForeground.
        backgroundTimeMillis = System.currentTimeMillis()
        ActivityLogger.logError("切换到后台", "切换后台")
    }

    private var backgroundTimeMillis: Long = 0

    override fun onForeground() {
        // A value of 0 means no background time was recorded, so this returns without resetting.
        if (backgroundTimeMillis > 0) {
            val delta = System.currentTimeMillis() - backgroundTimeMillis
            ActivityLogger.logError("切换到后台", "返回前台:时间:$delta")
            // Fifteen minutes is 900,000 ms; for example, a 16-minute absence gives a delta of
            // 960,000 and scrolls back to a fresh first page.
            if (backgroundTimeMillis > 0 && delta > TimeUnit.MINUTES.toMillis(15)) {
                // 回到前台时，如果后台时间超过 15 分钟，重置到顶部
                resetToTop()
            }
        }
        // Cleared on every return, so each background period is measured only once.
        backgroundTimeMillis = 0
    }

    override fun onRetry() {
        super.onRetry()
        // The loading view shows while a fresh page 0 is requested.
        loadingEmptyLayoutUI3.showLoading()
        loadData(true)
    }

    override fun onAnimFinish(
        weakItemView: WeakReference<View>,
        info: PickInfo?,
        reference: WeakReference<BaseViewHolder>?,
        position: Int
    ) {
        // The holder can already have been collected; a null holder then fails the current-pick
        // comparison unless the current pick is null as well.
        val holder = reference?.get()
        // Guides are offered only to newly registered users, never during a refresh, and only for
        // the item that the presenter still holds as its current pick.
        if (!isRefreshing &&
                        AccountManager.isNewRegUser &&
                        pickController?.getCurrentPick() == (holder as? BasePickOutViewHolder)?.pickInfo
        ) {
            // The follow guide takes priority; returning here means at most one guide is shown for
            // each finished animation.
            if (!GuidePrefs.isProfileGuideShown) {
                // 显示关注引导
                weakItemView.get()?.findViewById<View>(R.id.tvPrivate)?.also {
                    showFollowGuide(it)
                }
                return
            }

            // After the follow guide is shown, the pick guide becomes possible once the user has
            // at least 3 picks; it points at the next row, position + 1.
            if (info != null && info.userHasPickedCount >= 3 && !GuidePrefs.isRankGuideShown) {
                // 显示点赞引导
                recycler_view.layoutManager?.findViewByPosition(position + 1)?.also { targetItem ->
                    targetItem.findViewById<View>(R.id.headerPick)?.also {
                        // If the next row is not laid out, nothing is shown and the flag stays
                        // unset, so a later animation can try again.
                        showPickGuide(it)
                    }
                }
            }
        }
    }

    /**
     * fromX carries only the swipe's sign, as 1.0 or -1.0 from the touch listener.
     */
    private fun animateSwipe(fromX: Float) {
        // Moves the card just off-screen: to the right, by screen width minus its x, for example
        // 1080 - 40 = 1040; to the left, by minus its x plus its width, for example -(40 + 1000) =
        // -1040.
        val triggerX = if (fromX > 0) {
            ScreenUtils.getScreenWidth().toFloat() - add_friend_view.x
        } else {
            -(add_friend_view.x + add_friend_view.width)
        }
        // A view animation only draws the card at the new place and leaves its layout position
        // unchanged, so the end listener hides it.
        val translateAnimation: Animation = TranslateAnimation(0f, triggerX, 0f, 0f)
        translateAnimation.duration = 200
        translateAnimation.interpolator = AccelerateDecelerateInterpolator()
        add_friend_view.startAnimation(translateAnimation)
        translateAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // After hiding, the card reappears only when a new UserProfileWrapper event
                    // sets it to VISIBLE.
                    add_friend_view.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            }
        )
    }

    /**
     * True only when the on-screen part of the view covers its full measured size, so a partly
     * scrolled-off anchor fails the check.
     */
    private fun View.isFullyVisible(): Boolean {
        val rect = Rect()
        return getGlobalVisibleRect(rect) && rect.width() >= measuredWidth && rect.height() >= measuredHeight
    }
}
