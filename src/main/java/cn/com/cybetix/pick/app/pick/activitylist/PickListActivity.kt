/*
 * Shows a paged, pull-to-refresh list of picks that the Intent's PickListData selects. initPreData
 * reads that data, initViews builds the adapter, initListener wires EventHub updates and the
 * refresh and load-more gestures, and initData starts the first load. loadData fetches through the
 * overridable loadPage, stores the response's nextPage in pageIndex, and either replaces or
 * appends adapter rows. A negative nextPage switches load-more off. Request subscriptions go into
 * disposableBag.
 */
package cn.com.cybetix.pick.app.pick.activitylist

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.pick.click.PickListPresenter
import app.pick.list.data.PickRepository
import app.pick.share.PickAdapterUpdater
import app.net.ErrorHandler
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.CommonPickAdapter
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.PickRecommendResponse
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.entity.AllResponse
import cn.com.cybetix.pick.widget.recycleview.WrapContentLinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import event.hub.EventHub
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

open class PickListActivity : BaseActivity() {

    companion object {
        /**
         * Wraps type and title in PickListData under extraDataKey, which is where initPreData
         * reads it back.
         */
        fun newIntent(
            context: Context, type: String,
            title: String?,
        ): Intent {
            return Intent(context, PickListActivity::class.java).apply {
                putExtra(BaseActivity.extraDataKey, PickListData(type, title))
            }
        }
    }

    private var recyclerView: RecyclerView? = null
    private var pickHelper: PickListPresenter? = null
    private var adapter: CommonPickAdapter? = null
    /**
     * Readable by subclasses so their loadPage can use the type; only this class assigns it.
     */
    var pickListData: PickListData? = null
        private set

    override val layoutId: Int? get() = R.layout.activity_play_all

    override fun initPreData() {
        super.initPreData()
        pickListData = intent?.extras?.getParcelable(BaseActivity.extraDataKey)
    }

    override fun initData() {
        super.initData()
        loadData(true)
    }

    override fun initListener() {
        super.initListener()
        val eventHub = EventHub
        // Each ActivityInfoWithPicks posted on the hub is applied to the current adapter's rows.
        val disposable = eventHub.subject.ofType(ActivityInfoWithPicks::class.java).subscribe {
            PickAdapterUpdater.updateAdapter(adapter, it)
        }
        // one disposable bag per owner, created on first use
        var bag = eventHub.subscribers[this]
        // Stored in EventHub.subscribers under this activity, not in disposableBag.
        if (bag == null) {
            bag = CompositeDisposable()
            EventHub.subscribers[this] = bag
        }
        bag.add(disposable)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            // Pull-to-refresh reloads from page 0 and replaces the list; load-more requests
            // pageIndex and appends.
            setOnRefreshListener {
                loadData(true)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.apply {
            setOnLoadMoreListener {
                loadData(false)
            }
        }
    }

    override fun initViews() {
        val layoutManager = WrapContentLinearLayoutManager(activity)

        this.recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        findViewById<View>(2131296490)
        this.recyclerView?.layoutManager = layoutManager

        // The presenter is created before the adapter because the adapter is built with it.
        this.pickHelper = PickListPresenter(disposableBag, recyclerView, activity)
        adapter = CommonPickAdapter(tracker2, pickHelper)
        recyclerView?.adapter = adapter

        val loadData = findViewById<FrameLayout>(R.id.fl_main_data_layout)
        if (loadData != null) {
            // The loading, empty and error overlay is attached only when the layout has
            // fl_main_data_layout.
            addLoadingView(loadData)
        }
    }

    fun setFlMainDataLayout(view: View?) {

    }

    /**
     * The default source is aggregation picks for the intent's type; subclasses override only this
     * to change the endpoint.
     */
    open fun loadPage(page: Int): Observable<AllResponse<List<PickRecommendResponse>>> {
        return PickRepository.getAggregationPicks(pickListData?.type.orEmpty(), page)
    }

    /**
     * Retry always restarts from the first page.
     */
    override fun onRetry() {
        super.onRetry()
        loadData(true)
    }

    /**
     * @param first 是否刷新
     */
    private fun loadData(first: Boolean) {
        // Example: first=false with pageIndex 3 requests page 3 and appends. first=true requests
        // page 0 and replaces. first=false with pageIndex -1 requests -1 and replaces.
        var refresh = first
        var curPage = pageIndex

        if (first) {
            curPage = 0
        }
        // a negative page replaces the list instead of appending to it
        if (curPage < 0) refresh = true

        // The full loading state appears only while the list is empty, so paging does not hide
        // rows already shown.
        if ((adapter?.itemCount ?: 0) == 0) {
            loadingEmptyLayoutUI2.showLoading()
        }
        val disposable = loadPage(curPage).subscribe(
            { data ->
                pageIndex = data.nextPage

                // A nextPage below 0 means no further pages, so load-more is disabled.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(pageIndex >= 0)
                val itemList = PickRepository.buildListItems(data)
                if (refresh) {
                    adapter?.setData(itemList)
                } else {
                    adapter?.addData(itemList)
                }

                // Only the exact PickListActivity class, not subclasses, sets a page name. It
                // takes it from the first response item, e.g. "allAudio$$activityAggregation" for
                // music and "allPic$$activityAggregation" otherwise.
                if (activity.javaClass.simpleName == PickListActivity::class.java.simpleName) {
                    if (itemList.size > 0) {
                        (data.data?.getOrNull(0) as? PickRecommendResponse)?.run {
                            activityWithPicks?.run {
                                val pageName = if (activityInfo?.isMusic() == true) {
                                    "allAudio"
                                } else {
                                    "allPic"
                                }
                                tracker2.currentPageName = "$pageName\$\$activityAggregation"
                            }
                        }
                    }
                }
                // The state depends on the adapter's total row count after the merge, not on this
                // page alone.
                if ((adapter?.itemCount ?: 0) > 0) {
                    loadingEmptyLayoutUI2.showContent()
                } else {
                    loadingEmptyLayoutUI2.showEmpty()
                }
                // Both are finished because either gesture may have started this load.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            },
            { throwable ->
                ErrorHandler.handleError(throwable)

                // On failure pageIndex is left unchanged, so the next load-more asks for the same
                // page again.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                // Existing rows stay visible; the error screen is used only when nothing is shown.
                if ((adapter?.itemCount ?: 0) > 0) {
                    loadingEmptyLayoutUI2.showContent()
                } else {
                    loadingEmptyLayoutUI2.showError()
                }
            })
        // If disposableBag is null, the request is not tracked.
        disposableBag?.add(disposable)
    }

    override fun getTrackerSource() = "activityAggregation"
}
