/*
 * Provides a base activity that, in onCreate, sets the content view, optionally wrapped in a
 * loading/empty placeholder, wires the title bar and runs a fixed chain of overridable init hooks.
 * A Tracker travels from page to page. startActivityForResult attaches the current fragment's or
 * activity's tracker to outgoing intents, and initTracker in the opened activity reads it back as
 * the page it came from. Lifecycle callbacks forward OnCreate, OnResume, OnPause and OnDestroy to
 * the tracker and release the shared audio player on pause and resume. On destroy the activity
 * also unregisters from the event hub, disposes its subscriptions and dismisses any loading
 * dialog.
 */
package cn.com.cybetix.pick.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import cn.com.cybetix.pick.R
import app.player.AudioPlayer2
import app.route.RouteNavigator
import app.pick.model.Tracker
import app.util2.ActivityLogger
import app.util2.WindowUtils
import cn.com.cybetix.pick.common.TitleBarListener
import cn.com.cybetix.pick.widget.DataViewHost
import cn.com.cybetix.pick.widget.MyPickTitleBar
import app.ui.placeholder.PlaceholderView as LoadingEmptyInitedComponentView
import app.ui.placeholder.StateView
import app.ui.loading.LoadingDialogManager
import event.hub.EventHub as EventHubManager
import io.objectbox.BoxStore
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity :
    AppCompatActivity(),
    TitleBarListener, DataViewHost, StateView.StateListener {

    companion object {
        /**
         * These are intent extra keys. trackerSourceKey is written by startActivityForResult and
         * read by initTracker, so both sides must use the same value.
         */
        var extraDataKey: String
        var extraData2Key: String
        var trackerSourceKey: String

        init {
            trackerSourceKey = "#*#_key_tracker_source"
            extraDataKey = "extra_data"
            extraData2Key = "extra_data2"
        }
    }

    /**
     * Subclasses that host a pager set this. currentFragment and onBackPressed only look into it
     * when it is one of the base pager adapter types.
     */
    var pagerAdapter: PagerAdapter? = null
    /**
     * True from onResume until the next onPause.
     */
    var resumed: Boolean = false

    /**
     * Assigned in onCreate right after the super call. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: BaseActivity
    /**
     * Set only by initTitleBar, when a view with id title_bar exists and is a MyPickTitleBar.
     * Otherwise it stays null and the setTitle overrides do nothing.
     */
    var titleBar: MyPickTitleBar? = null
    var pageIndex: Int = 0

    /**
     * Kept as a Lazy so that onDestroy can check isInitialized and avoid creating a
     * CompositeDisposable just to dispose it.
     */
    private val disposableBagProvider =
        lazy {
            CompositeDisposable()
        }

    /**
     * Created on first access. It is declared nullable, but the initializer always yields an
     * instance.
     */
    val tracker: Tracker? by lazy {
        Tracker()
    }

    /** The same tracker, for callers that need it non-null. */
    val tracker2: Tracker
        get() = tracker!!

    val disposableBag: CompositeDisposable by disposableBagProvider

    /**
     * Null when pagerAdapter is not a BaseFragmentPagerAdapter or its primary item is not a
     * BaseFragment. A BaseFragmentStatePagerAdapter therefore gives null here.
     */
    val currentFragment: BaseFragment?
        get() = (this.pagerAdapter as? BaseFragmentPagerAdapter)?.getPrimaryFragment() as? BaseFragment

    /**
     * Built on first use and passed to toView with this activity. initContentView and
     * addLoadingView share this single placeholder instance.
     */
    val loadingEmptyLayoutUI: LoadingEmptyInitedComponentView by lazy {
        LoadingEmptyInitedComponentView(this).apply {
            toView(this@BaseActivity)
        }
    }

    /** The same loading layout as [loadingEmptyLayoutUI]. */
    val loadingEmptyLayoutUI2: LoadingEmptyInitedComponentView
        get() = loadingEmptyLayoutUI


    // 子类可以直接在这里选择内容布局
    @get:LayoutRes
    abstract val layoutId: Int?

    // Activity内容布局，子类开启usesLoadingLayout后，BaseActivity将直接将内容添加到loading布局中
    open val contentView: View?
        get() = null

    /**
     * 是否启用LoadingAndEmptyLayout，如果启用了，将经布局经过LoadingAndEmptyLayout转换后才设置ContentView
     */
    open val usesLoadingLayout: Boolean
        get() = false

    /**
     * 优先使用contentView，否则使用layoutId设置页面内容
     */
    open fun initContentView() {
        // contentView takes priority over layoutId. With usesLoadingLayout on, the view is
        // attached to the placeholder, and the result of createRootView is set as content instead
        // of the view itself.
        contentView?.let {
            (if (usesLoadingLayout) loadingEmptyLayoutUI.run {
                createRootView()
                attachDataView(it)
                finishLayout()
                createRootView()
            } else it).let { targetView ->
                setContentView(targetView)
            }
        } ?: layoutId.let {
            // A null or zero layoutId sets no content view at all.
            if ((it ?: 0) != 0) {
                val lid = layoutId ?: 0
                if (usesLoadingLayout) {
                    loadingEmptyLayoutUI.run {
                        createRootView()
                        // The layout is inflated inside the placeholder rather than set directly,
                        // and the placeholder's root view becomes the content below.
                        inflateLayout(lid)
                        finishLayout()
                    }
                    setContentView(loadingEmptyLayoutUI.createRootView())
                } else {
                    setContentView(lid)
                }
            }
        }
    }

    /**
     * Moves the view into the loading layout and puts the wrapper in the view's place in its
     * former parent. A view with no parent ends up wrapped but not attached anywhere.
     */
    fun addLoadingView(view: View) {
        // The index and layout params are captured before removal so that the wrapper takes the
        // view's exact slot. For a view without a parent, the index is -1.
        val index = (view.parent as? ViewGroup)?.indexOfChild(view) ?: -1
        val params = view.layoutParams
        val parent = view.parent.also {
            (it as? ViewGroup)?.removeView(view)
        }
        loadingEmptyLayoutUI.createRootView()
        loadingEmptyLayoutUI.attachDataView(view)
        loadingEmptyLayoutUI.finishLayout()
        (parent as? ViewGroup)?.addView(loadingEmptyLayoutUI.createRootView(), index, params)
    }

    /**
     * Titles go to the custom title bar instead of the framework title. Without a title bar,
     * nothing happens.
     */
    override fun setTitle(@StringRes titleId: Int) {
        titleBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleBar?.setTitle(title)
    }


    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        // Only for intents whose class name contains "cn.com.cybetix" and "Activity" but not
        // "tencent", and only if no source tracker is set yet, so an existing one is never
        // overwritten.
        if (intent != null &&
            intent.component?.className?.contains("tencent") != true &&
            intent.component?.className?.contains("cn.com.cybetix") == true &&
            intent.component?.className?.contains("Activity") == true &&
            !intent.hasExtra(trackerSourceKey)
        ) {
            // The primary fragment's tracker is preferred. The activity's own tracker is used when
            // there is no current fragment or that fragment's tracker is null.
            val sourceTracker = this.currentFragment.let { fm ->
                fm?.tracker ?: tracker
            }
            // Nothing is attached when the chosen tracker has no page name. The opened activity
            // then leaves its viewFromForTrack unset.
            if (!TextUtils.isEmpty(sourceTracker?.currentPageNameForTrack)) {
                intent.putExtra(trackerSourceKey, this.currentFragment.let { fm ->
                    fm?.tracker ?: tracker
                })
            }
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    /**
     * Order matters here. The content view comes first so that initTitleBar and initViews can find
     * views. initTracker runs after initPreData and initData, so those hooks see a tracker without
     * the source page fields yet. OnCreate is dispatched last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityLogger.instance.logError("打开BaseActivity", javaClass.simpleName)
        activity = this
        initContentView()
        initPreData()
        initStatusBar()
        initTitleBar()
        initViews()
        initListener()
        initData()
        initTracker()
        initAfterView()
        tracker?.dispatchLifecycle(Tracker.LifecycleEvent.OnCreate)
    }


    override fun onBackClickListener(v: View) {
        onBackPressed()
    }

    override fun onTitleClickListener(v: View) {
    }

    override fun onFunClickListener(v: View) {
    }

    override fun onFun2ClickListener(v: View) {
    }

    /**
     * If the pager reports its fragment as visible, back is consumed and nothing else happens.
     * Default back handling runs only when that check returns false or null, for example with no
     * pager adapter or an adapter of another type.
     */
    override fun onBackPressed() {
        val isFragmentVisible =
            (this.pagerAdapter as? BaseFragmentPagerAdapter)?.isFragmentVisible() ?: (this.pagerAdapter as? BaseFragmentStatePagerAdapter)?.isPrimaryVisible()
        if (isFragmentVisible != true) {
            super.onBackPressed()
        }
    }

    /**
     * 初始化必要数据
     */
    open fun initPreData() {
    }

    /**
     * 初始化应用状态栏
     */
    open fun initStatusBar() {
        WindowUtils.applyStatusBarStyle(this)
        WindowUtils.setLightStatusBar(this)
    }

    /**
     * 查找标题栏，并将其点击事件交给Activity处理
     */
    fun initTitleBar() {
        // Only a MyPickTitleBar is accepted. This activity, which implements TitleBarListener, is
        // passed to it as its click listener.
        findViewById<View>(R.id.title_bar)?.also {
            if (it is MyPickTitleBar) {
                titleBar = it
                titleBar?.setOnClickListener(this)
            }
        }
    }

    /**
     * Fills the placeholder's text view with a default no-data text and a drawable above it.
     * Subclasses can override this to show something else.
     */
    override fun onTextViewReady(textView: TextView?) {
        textView?.run {
            text = "暂无数据"
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 2131624116, 0, 0)
        }
    }

    override fun onRetry() {
    }

    override fun setupDataView(view: View?) {
    }

    /**
     * 初始化事件监听器
     */
    open fun initListener() {
    }

    /**
     * 初始化数据
     */
    open fun initData() {
    }

    /**
     * 初始化View
     */
    abstract fun initViews()

    /**
     * 在View完成加载后做的事情
     */
    open fun initAfterView() {
    }


    /**
     * When finish is true, the new activity starts in a fresh task that replaces the existing one.
     * The transition_stay animation is then applied, but only to BoxStore's context and only if
     * that context is an Activity. A false or null finish starts the activity normally.
     */
    fun toActivity(clazz: Class<out Activity>, finish: Boolean? = false) {
        val intent = Intent(this, clazz)
        if (finish == true) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        RouteNavigator.startIntent(this, intent)
        if (finish == true) {
            BoxStore.getContext()?.let { context ->
                if (context is Activity) {
                    context.overridePendingTransition(R.anim.transition_stay, R.anim.transition_stay)
                }
            }
        }
    }

    /**
     * resumed is cleared and the tracker notified before the super call. The audio player is
     * released here and again in onResume.
     */
    override fun onPause() {
        resumed = false
        tracker?.dispatchLifecycle(Tracker.LifecycleEvent.OnPause)
        AudioPlayer2.release()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        AudioPlayer2.release()
        tracker?.dispatchLifecycle(Tracker.LifecycleEvent.OnResume)
    }

    /**
     * 根据跳转来源页面的Tracker初始化当前页面的Tracker
     */
    fun initTracker() {
        // The source tracker's page name becomes viewFromForTrack. If the parcelable is missing or
        // has no name, it becomes an empty string. A non-null getTrackerSource then sets
        // currentPageNameForTrack.
        if (intent.hasExtra(trackerSourceKey)) {
            val srcTracker = intent.getParcelableExtra<Tracker>(trackerSourceKey)
            tracker?.viewFromForTrack = srcTracker?.currentPageNameForTrack ?: ""
        }
        getTrackerSource()?.let {
            tracker?.currentPageNameForTrack = it
        }
    }

    /**
     * 当前页面名称，非空时写入Tracker
     */
    open fun getTrackerSource(): String? {
        // Returning null leaves currentPageNameForTrack untouched.
        return null
    }

    override fun onDestroy() {
        ActivityLogger.instance.logError("关闭BaseActivity", javaClass.simpleName)
        tracker?.dispatchLifecycle(Tracker.LifecycleEvent.OnDestroy)
        EventHubManager.unregister(this)
        if (disposableBagProvider.isInitialized()) {
            disposableBag.dispose()
        }
        // Any loading dialog shown for this activity is dismissed before the super call.
        LoadingDialogManager.dismissLoading(this)
        super.onDestroy()
    }

}
