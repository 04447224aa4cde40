/*
 * Shows one activity's picks as a horizontally paging list under a title header, using either a
 * wrapper passed in the intent or a detail fetched by id. initData reads the intent, initViews
 * builds the list, title holder and click handler, and initAfterView either renders the passed
 * data or starts the fetch. wrapperPickInfo is the shared state that the adapter, title holder,
 * share button and event handlers all read. Pick clicks go to PickClickHandler, and onWrapperBound
 * runs a timed refresh, scroll, refresh sequence guarded by isPicking. EventHub carries updates
 * both ways: incoming PickItem and PickPublishResult events change the state, and onDestroy posts
 * the final activity info back out.
 */
package cn.com.cybetix.pick.app.pick.actdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import account.api.AccountManager
import app.pick.click.PickClickHandler
import app.pick.click.PickListener
import app.pick.list.data.PickRepository
import app.pick.list.consumer.PickItem
import app.pick.list.consumer.ReportToastConsumer
import app.pick.activity.LoadState
import app.pick.publish.PickPublishResult
import app.report.ReportRepository
import app.setting.notification.SettingStore
import app.net.ErrorHandler
import app.pick.model.PickType
import app.util2.PickDialogs
import app.util2.ScreenUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickTitleInfo
import cn.com.cybetix.pick.app.pick.viewholder.PickTitleViewHolder
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import cn.com.cybetix.pick.widget.SBottomSheetDialog
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout
import event.hub.EventHub
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class PickActDetailActivity : BaseActivity(), PickListener {

    /**
     * Null until it is read from the intent or loaded by loadActivityDetail; later replaced by
     * PickItem events for the same activity.
     */
    var wrapperPickInfo: WrapperPickInfo? = null
    /**
     * -1 means no id is known yet; set in initData and used by loadActivityDetail.
     */
    private var activityId: Long = -1
    private var sheetDialog: SBottomSheetDialog? = null
    private var titleViewHolder: PickTitleViewHolder? = null
    var adapter: PickActDetailAdapter? = null
    /**
     * True while the onWrapperBound sequence is running; onPickViewClicked ignores clicks during
     * that time.
     */
    var isPicking = false
    var llContentLayout: View? = null
    private var pickClickHandler: PickClickHandler? = null

    override val layoutId: Int? get() {
        return 2131492897
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTipIfNeeded()
    }

    private fun refreshViews() {
        val wrapper = wrapperPickInfo
        val titleFunView = titleBar?.flFun
        // The share button is enabled only when the list holds a second pick; with zero or one
        // pick it stays disabled and drawn at 60% opacity.
        val showFollowBtn = wrapper?.activityInfoWithPicks?.pickList?.getOrNull(1) != null
        titleFunView?.isEnabled = showFollowBtn
        titleBar?.flFun?.alpha = if (showFollowBtn) 1f else 0.6f
        adapter?.setWrapperPickInfo(wrapperPickInfo)
        titleViewHolder?.bind(WrapperPickTitleInfo(wrapperPickInfo))
    }

    private fun loadActivityDetail() {
        loadingEmptyLayoutUI.showLoading()
        // Success wraps the result, replaces wrapperPickInfo and shows the content; failure shows
        // the error view, whose retry reaches onRetry and runs this again.
        val d = PickRepository.getActivityDetail(activityId).subscribe(Consumer {
            wrapperPickInfo = WrapperPickInfo(it)
            loadingEmptyLayoutUI.showContent()
            refreshViews()
        }, Consumer {
            loadingEmptyLayoutUI.showError()
            ErrorHandler.handleError(it)
        })
        disposableBag?.add(d)
    }

    // Opens the tip screen once the list has been laid out
    private fun showTipIfNeeded() {
        if (SettingStore.shouldShowPickDetailTip()) {
            // The listener removes itself on the first layout pass, so the tip screen opens at
            // most once per creation even though layout runs many times.
            findViewById<RecyclerView>(R.id.rv_pick_detail)!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<RecyclerView>(R.id.rv_pick_detail)!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    toActivity(TipActivity::class.java)
                }
            })
        }
    }

    override fun onDestroy() {
        // Clears the handler's reference back to this activity before the handler itself is
        // dropped.
        pickClickHandler?.callback = null
        pickClickHandler = null
        // Posts the latest activity info on EventHub, so subscribers to that type receive changes
        // made here, such as the posted flag.
        wrapperPickInfo?.run {
            activityInfoWithPicks?.let {
                EventHub.post(it)
            }
        }
        super.onDestroy()
        sheetDialog?.release()
    }

    override fun onFunClickListener(view: View) {
        super.onFunClickListener(view)
        wrapperPickInfo?.activityInfoWithPicks?.let {
            // Sharing is offered only when the pick list exists; a missing first or second pick is
            // sent as -1.
            if (it.pickList != null) {
                ShareBottomDialog.show(this, ShareBottomDialog.createArguments(ShareBottomDialog.ShareParamsBuilder().apply {
                    setActivityId(it.getActivityId())
                    val pick1 = it.pickList?.getOrNull(0)?.pickId ?: -1L
                    val pick2 = it.pickList?.getOrNull(1)?.pickId ?: -1L
                    setPickIds(pick1, pick2)
                    asActivityType()
                    setActivityInfo(it)
                    setShareFrom(PickType.activityDetail)
                }.build()))
            }
        }
    }

    override fun initData() {
        // The parceled wrapper is preferred, and the id is taken from it. The long extra is read
        // only when there is no wrapper. Bundle.getLong returns 0 for a missing key, so the id can
        // end up 0 as well as -1.
        wrapperPickInfo = intent?.extras?.getParcelable(extraDataKey)
        activityId = wrapperPickInfo?.activityInfoWithPicks?.getActivityId() ?: -1

        if (wrapperPickInfo == null) {
            activityId = intent?.extras?.getLong(extraData2Key) ?: -1
        }
    }

    override fun initAfterView() {
        // Without a wrapper the detail must be fetched by id. With one, the content is shown at
        // once from the intent data.
        if (wrapperPickInfo == null) {
            loadActivityDetail()
        } else {
            loadingEmptyLayoutUI.showContent()
            refreshViews()
        }
    }

    override fun initListener() {
        super.initListener()

        val eventHub = EventHub
        val pickInfoDisposable = eventHub.subject.ofType(PickItem::class.java).subscribe {
            // Only events for the same activity id replace the state. Only the adapter is updated
            // here; the title holder and share button keep their last binding.
            if (it.pickInfo?.activityInfoWithPicks?.getActivityId() == wrapperPickInfo?.activityInfoWithPicks?.getActivityId()) {
                wrapperPickInfo = it.pickInfo
                adapter?.setWrapperPickInfo(wrapperPickInfo)
            }
        }
        // Both blocks look up EventHub.subscribers by this activity. Because both use the same
        // object, the second lookup finds the bag created by the first, so both subscriptions end
        // up in one bag.
        var pickInfoBag = eventHub.subscribers[this]
        if (pickInfoBag == null) {
            pickInfoBag = CompositeDisposable()
            EventHub.subscribers[this] = pickInfoBag
        }
        pickInfoBag.add(pickInfoDisposable)

        val publishHub = EventHub
        val publishDisposable = publishHub.subject.ofType(PickPublishResult::class.java).subscribe {
            // A publish for this activity only sets the posted flag in place; no view is
            // refreshed.
            if (it.pick?.getActivityId() == wrapperPickInfo?.activityIdOf()) {
                wrapperPickInfo?.activityInfoWithPicks?.setHasPosted(true)
            }
        }
        var publishBag = publishHub.subscribers[this]
        if (publishBag == null) {
            publishBag = CompositeDisposable()
            EventHub.subscribers[this] = publishBag
        }
        publishBag.add(publishDisposable)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        WindowUtils.setLightStatusBar(this)
        // The swipe-back gesture starts only within 15dp of the edge, converted to pixels.
        findViewById<SodaSwipeBackLayout>(R.id.sw_back)?.setEdgeSize(ScreenUtils.dpToPx(15f))
    }

    override fun initViews() {
        llContentLayout = findViewById(R.id.fl_pick_error_container)
        llContentLayout?.let { addLoadingView(it) }
        // With no item animator, the notifyItemChanged calls in onWrapperBound redraw items
        // without change animations.
        findViewById<RecyclerView>(R.id.rv_pick_detail)?.itemAnimator = null
        titleViewHolder = PickTitleViewHolder(findViewById<RelativeLayout>(R.id.rl_pick_title_layout)!!, tracker)
        adapter = PickActDetailAdapter(tracker, this)
        findViewById<RecyclerView>(R.id.rv_pick_detail)?.adapter = adapter
        // The snap helper makes the list settle on one item per fling.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.rv_pick_detail))
        pickClickHandler = PickClickHandler(null, this)
    }

    override fun getTrackerSource(): String {
        return "activityDetail"
    }

    private fun showPickActions(pickInfo: PickInfo?) {
        // A null pick opens no sheet.
        if (pickInfo != null) {
            val items = ArrayList<SBottomSheetDialog.Item>()

            val forward = PickDialogs.textItem(getString(2131755251))
            forward.setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
                override fun onItemClick(view: TextView?) {
                    ShareBottomDialog.show(this@PickActDetailActivity, ShareBottomDialog.createArguments(ShareBottomDialog.ShareParamsBuilder().apply {
                        setPickId(pickInfo.pickId)
                        setPickInfo(pickInfo)
                        asPickType()
                        setShareFrom(PickType.activityDetail)
                    }.build()))
                }
            })
            items.add(forward)

            // Picks by other users get a report entry. The user's own picks get a delete entry
            // instead, whose completion listener does nothing.
            val canReport = pickInfo.userInfo?.userId != AccountManager.userId
            if (canReport) {
                val report = PickDialogs.iconTextItem(2131755245)
                report.setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
                    override fun onItemClick(view: TextView?) {
                        ReportRepository.fetchContentWithTypeOne(pickInfo.pickId).subscribe(
                                ReportToastConsumer.INSTANCE,
                                Consumer<Throwable> { err ->
                                    ErrorHandler.showError(this@PickActDetailActivity, err)
                                })
                    }
                })
                items.add(report)
            } else {
                val deleteOption = PickDialogs.deleteOption()
                deleteOption.setClickListener(PickDialogs.pickDeleteItem(disposableBag, pickInfo, PickDialogs.OnDeleteListener { }))
                items.add(deleteOption)
            }
            // The previous sheet is released before it is replaced, so only the newest one is
            // kept.
            sheetDialog?.release()
            val dialog = SBottomSheetDialog(activity)
            dialog.setItems(items)
            dialog.show()
            sheetDialog = dialog
            sheetDialog?.clearItemDecoration()
        }
    }

    /**
     * Returns (delay before the scroll, delay before the final refresh) in milliseconds. At
     * position 0, if the list can still scroll left the result is (800, 200), otherwise (100, 1).
     * Position 1 is the mirror case: (800, 200) when it cannot scroll left, (100, 1) when it can.
     * Any other position, including -1, gives (1, 1).
     */
    private fun clickDelays(position: Int): Pair<Long, Long> {
        // Delay before scrolling to the position, and delay before the final item refresh
        var delay1 = 800L
        val delay2 = when (position) {
            0 -> {
                val recyclerView = findViewById<RecyclerView>(R.id.rv_pick_detail)
                if (recyclerView != null && recyclerView.canScrollHorizontally(-1)) {
                    200L
                } else {
                    delay1 = 100
                    1L
                }
            }
            1 -> {
                val recyclerView = findViewById<RecyclerView>(R.id.rv_pick_detail)
                if (recyclerView == null || !recyclerView.canScrollHorizontally(-1)) {
                    200L
                } else {
                    delay1 = 100
                    1L
                }
            }
            else -> {
                delay1 = 1
                1L
            }
        }
        return Pair(delay1, delay2)
    }

    override fun onPickClicked(pos: Int, pickInfo: PickInfo?, wrapperPickInfo: WrapperPickInfo?, wrapViewHolder: WeakReference<BaseViewHolder>) {
        pickClickHandler?.onPickClicked(pos, pickInfo, wrapperPickInfo, wrapViewHolder)
    }

    override fun onRetry() {
        super.onRetry()
        loadActivityDetail()
    }

    override fun onPickViewClicked(pos: Int, pickInfo: PickInfo?, wrapperPickInfo: WrapperPickInfo?, wrapViewHolder: WeakReference<BaseViewHolder>, pickViewRef: WeakReference<View>?) {
        if (isPicking) {
            wrapperPickInfo?.pickStatus = LoadState.IDLE
            return
        }
        pickClickHandler?.onPickViewClicked(pos, pickInfo, wrapperPickInfo, wrapViewHolder, pickViewRef)
    }

    override fun onWrapperBound(position: Int, wrapperPickInfo: WrapperPickInfo?, wrapViewHolder: WeakReference<BaseViewHolder>) {
        val (delay1, delay2) = clickDelays(position)
        // Chooses the item refreshed first. For -1 the adapter first gets the new wrapper and item
        // 0 is refreshed. For 0, item 1 is refreshed. Otherwise item 0 is refreshed.
        val updatePos = when (position) {
            -1 -> {
                adapter?.setWrapperPickInfo(wrapperPickInfo)
                0
            }
            0 -> {
                1
            }
            else -> 0
        }
        isPicking = true
        // The chain refreshes updatePos, waits delay1, smooth-scrolls to position, waits delay2,
        // then refreshes position itself. delay() moves work off the main thread, so each stage
        // switches back with observeOn before touching views.
        Observable.just(wrapperPickInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    adapter?.notifyItemChanged(updatePos, PickItem(wrapperPickInfo, position))
                }
                .delay(delay1, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    findViewById<RecyclerView>(R.id.rv_pick_detail)?.smoothScrollToPosition(position)
                }
                .delay(delay2, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    adapter?.notifyItemChanged(position, PickItem(wrapperPickInfo, position))
                    // Clearing the flag here, and in the error branch, lets onPickViewClicked
                    // accept clicks again.
                    isPicking = false
                }, Consumer {
                    isPicking = false
                })
                .let {
                    // The chain is kept in disposableBag with the activity's other subscriptions.
                    disposableBag?.add(it)
                }
    }

    override fun onPickSelected(pickInfo: PickInfo?) {
        showPickActions(pickInfo)
    }

    companion object IntentFactory {
        fun create(context: Context, wrapper: WrapperPickInfo?, actId: Long = -1): Intent? {
            // Returns null unless a wrapper is given or actId is positive. With a wrapper, the id
            // extra is taken from its activity info and actId is ignored.
            if (wrapper != null || actId > 0) {
                val intent = Intent(context, PickActDetailActivity::class.java)
                intent.putExtra(BaseActivity.extraDataKey, wrapper)
                if (wrapper != null) {
                    intent.putExtra(BaseActivity.extraData2Key, wrapper.activityInfoWithPicks?.getActivityId())
                } else {
                    intent.putExtra(BaseActivity.extraData2Key, actId)
                }
                return intent
            }
            return null
        }
    }
}
