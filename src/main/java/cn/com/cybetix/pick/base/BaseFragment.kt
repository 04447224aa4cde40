/*
 * A base Fragment that drives a fixed setup order over its lifecycle and tracks the page it
 * belongs to. onCreate fills the tracker from the host BaseActivity. onCreateView inflates the
 * layout from getLayoutResId. onViewCreated keeps the root view, binds the title bar, then runs
 * the init hooks in order. onDestroy releases the tracker, the event registration and any
 * subscriptions. Launched activities receive the tracker as an extra, and pager visibility is
 * checked against the pagerAdapter that the caller assigns.
 */
package cn.com.cybetix.pick.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import cn.com.cybetix.pick.R
import app.player.AudioPlayer2
import app.route.RouteNavigator
import cn.com.cybetix.pick.common.TitleBarListener
import app.pick.model.Tracker
import cn.com.cybetix.pick.widget.DataViewSetup
import cn.com.cybetix.pick.widget.MyPickTitleBar
import app.ui.placeholder.PlaceholderView as LoadingEmptyInitedComponentView
import app.ui.placeholder.StateView
import event.hub.EventHub
import io.objectbox.BoxStore
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment(), TitleBarListener, StateView.StateListener, DataViewSetup {

    /** 保留 [Lazy] 引用, 用于在 [onDestroy] 中判断是否已创建 */
    val disposableBagLazy = lazy { CompositeDisposable() }

    /**
     * Reads go through disposableBagLazy, so the first access creates the bag; onDestroy checks
     * the Lazy itself so that it never creates a bag just to dispose it.
     */
    val disposableBag: CompositeDisposable by disposableBagLazy

    /**
     * Built on first access from the host activity, for example by setupLoadingEmptyLayout.
     */
    val loadingEmptyLayoutUI by lazy {
        LoadingEmptyInitedComponentView(activity).apply {
            toView(this@BaseFragment)
        }
    }

    /** The same loading layout as [loadingEmptyLayoutUI]. */
    val loadingEmptyLayoutUI3: LoadingEmptyInitedComponentView
        get() = loadingEmptyLayoutUI

    val tracker: Tracker? by lazy { Tracker() }

    /** The same tracker as [tracker]. */
    val tracker3: Tracker?
        get() = tracker

    /**
     * Set only by initTitleBar, and only when the root view holds base_title_bar as a
     * MyPickTitleBar; otherwise it stays null.
     */
    var titleBar: MyPickTitleBar? = null
        private set

    /**
     * 所在 ViewPager 的适配器, 用于 [isVisibleInPager] 判断当前页是否可见
     */
    var pagerAdapter: PagerAdapter? = null

    /**
     * 在 [onViewCreated] 中保存的根布局
     */
    var rootView: View? = null
        private set

    var layoutId: Int = 0

    /**
     * Returning null makes onCreateView return no view, so a subclass must override this or
     * onCreateView to show anything.
     */
    @LayoutRes
    open fun getLayoutResId(): Int? {
        return null
    }

    /** [initAdapters] 预留方法 */
    open fun initAdapters() {
    }

    /** [initViews] 预留方法 */
    open fun initViews() {
    }

    /** [initObservers] 预留方法 */
    open fun initObservers() {
    }

    /** [initEvents] 预留方法 */
    open fun initEvents() {
    }

    /** [initTrackerPage] 预留方法 */
    open fun initTrackerPage(): String? {
        return null
    }

    override fun onTitleClickListener(v: View) {}
    override fun onBackClickListener(v: View) {}
    open override fun onFunClickListener(v: View) {}
    open override fun onFun2ClickListener(v: View) {}

    /**
     * Fills the empty-state text view with the default no-data text and places the empty image in
     * the top drawable slot, above the text.
     */
    override fun onTextViewReady(view: TextView?) {
        view?.run {
            text = "暂无数据"
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.anim_empty_data,
                    0,
                    0
            )
        }
    }

    override fun onRetry() {
    }

    override fun setupDataView(view: View?) {
    }

    /**
     * Runs from onCreate, before any view exists; the source view is copied from the host
     * BaseActivity's tracker, and becomes an empty string when that tracker or its value is null,
     * while a null initTrackerPage leaves the page name unchanged.
     */
    open fun initTracker() {
        val activity = activity as? BaseActivity
        if (activity != null) {
            tracker?.run {
                val parent = activity.tracker
                viewFromForTrack = parent?.viewFromForTrack ?: ""
            }
        }
        initTrackerPage()?.let {
            tracker?.currentPageNameForTrack = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTracker()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val resId = getLayoutResId()
        if (resId != null) {
            return inflater.inflate(resId, container, false)
        }
        return null
    }

    /**
     * The tracker gets OnDestroy before the fragment unregisters from EventHub and its
     * subscriptions are disposed, and all of this happens before super.onDestroy.
     */
    override fun onDestroy() {
        tracker?.dispatchLifecycle(Tracker.LifecycleEvent.OnDestroy)
        EventHub.unregister(this)
        if (disposableBagLazy.isInitialized()) {
            disposableBag.dispose()
        }
        super.onDestroy()
    }

    /**
     * rootView must be stored first because initTitleBar searches it; subclass hooks then run as
     * adapters, views, observers, then events.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initTitleBar()
        initAdapters()
        initViews()
        initObservers()
        initEvents()
    }

    /**
     * A view with this id that is not a MyPickTitleBar is ignored and titleBar keeps its previous
     * value.
     */
    fun initTitleBar() {
        rootView?.findViewById<View>(R.id.base_title_bar)?.also {
            when (it) {
                is MyPickTitleBar -> {
                    titleBar = it
                    titleBar?.setOnClickListener(this)
                }
            }
        }
    }

    /**
     * Playback is released on every visibility change, whether the fragment is being shown or
     * hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AudioPlayer2.release()
    }

    /**
     * The tracker is attached only when the target class name lacks "tencent", the key is absent
     * and the page name is non-empty; an intent with no component gives a null name, which passes
     * the first test, and a null intent goes straight to super.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        intent?.let {
            val name = it.component?.className
            if ( name?.contains("tencent") != true && !it.hasExtra(BaseActivity.trackerSourceKey)) {
                if (!TextUtils.isEmpty(tracker?.currentPageNameForTrack)) {
                    it.putExtra(BaseActivity.trackerSourceKey, tracker)
                }
            }
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    /**
     * True when this fragment is the primary item of its adapter, the FragmentPagerAdapter variant
     * tried first, then the state variant. Returns false with no adapter or any other type.
     */
    open fun isVisibleInPager(): Boolean {
        // If the first adapter's primary is another fragment, let yields false, not null, so the
        // chain stops there; if that adapter has no primary yet, the chain falls through to the
        // state cast, fails, and returns false.
        return (pagerAdapter as? BaseFragmentPagerAdapter)?.getPrimaryFragment()?.let { it === this }
                ?: (pagerAdapter as? BaseFragmentStatePagerAdapter)?.primaryFragment?.let { it === this }
                ?: false
    }

    /**
     * Only an explicit true starts a new, cleared task; a null or false value launches normally.
     */
    fun toActivity(clazz: Class<out Activity>, isNewTask: Boolean? = false) {
        val intent = Intent(activity, clazz)
        if (isNewTask == true) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        RouteNavigator.startIntent(activity, intent)
        if (isNewTask == true) {
            (BoxStore.getContext() as? Activity)?.overridePendingTransition(R.anim.transition_stay, R.anim.transition_stay)
        }
    }

    /** 用加载/空数据布局替换 [view] 在父布局中的位置 */
    fun setupLoadingEmptyLayout(view: View) {
        // With no parent, index is -1 and group is null, so nothing is removed or re-added and
        // only the loading layout is prepared; with a parent, the index and params are read before
        // removal so the replacement takes the same slot and size.
        val group = view.parent as? ViewGroup
        val index = group?.indexOfChild(view) ?: -1
        val params = view.layoutParams
        group?.removeView(view)
        loadingEmptyLayoutUI.createRootView()
        loadingEmptyLayoutUI.attachDataView(view)
        loadingEmptyLayoutUI.showLoading()
        group?.addView(loadingEmptyLayoutUI.createRootView(), index, params)
    }

    companion object
}
