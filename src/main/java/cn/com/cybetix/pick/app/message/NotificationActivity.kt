/*
 * Shows the user's notification list as a paged feed inside a swipe-back screen whose state layout
 * switches between loading, empty, error and the list itself. loadNotifications fetches one page
 * at a time, using the id of the last row already in the adapter as the cursor, and the load-more
 * gesture and the error view's click both call it again. Each time the screen starts,
 * observePermission decides whether the adapter shows a footer tip asking to enable system
 * notifications. The adapter reports taps back through the NotificationListener methods, which
 * open a pick detail, a user profile or the system settings.
 */
package cn.com.cybetix.pick.app.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.message.entity.Notification
import cn.com.cybetix.pick.app.message.model.NotificationModel
import cn.com.cybetix.pick.app.pick.pickdetail.PickDetailActivity
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.app.setting.SettingNotificationActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.utils.ActivityDisposable
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout

import app.message.api.MessageManager
import app.status.listener.NotificationListener
import app.route.RouteNavigator
import app.setting.notification.SettingStore
import app.ui.state.StateLayout
import app.ui.state.TitleBarComponent
import app.ui.state.createBackButton as backButton
import app.ui.state.createTitleImage as titleImage
import app.net.ApiException
import app.net.ErrorHandler
import app.util2.CommonUtils
import app.util2.ToastUtils
import app.util2.WindowUtils

import java.io.IOException

import kotlinx.android.synthetic.main.activity_notification_list.*

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class NotificationActivity : BaseActivity(), NotificationListener {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }
    }

    /**
     * Created on first use, with this activity registered as its listener so that row taps and
     * footer toggles arrive in onValueChanged, onUserInfo and onToggle. onDestroy clears that
     * listener again.
     */
    private val adapter: NotificationAdapter by lazy {
        NotificationAdapter().apply {
            setListener(this@NotificationActivity)
        }
    }

    /**
     * Every page request is added to this holder, which is bound to this activity.
     */
    private val disposable: ActivityDisposable by lazy {
        ActivityDisposable(this)
    }

    /**
     * Stays null until initViews has built the views, so every call on it uses ?. and does nothing
     * before then.
     */
    private var stateLayout: StateLayout? = null

    /**
     * Non-null only while an observer is waiting for the next insertion, which keeps
     * observePermission from registering a second one.
     */
    private var scrollObserver: RecyclerView.AdapterDataObserver? = null

    override val layoutId: Int?
        get() = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.applyStatusBarStyle(this)
        WindowUtils.setNavigationBarColorDefault(this)
        WindowUtils.setLightStatusBar(this)
        // Starts the first page request.
        loadNotifications()
        MessageManager.getInstance().updateBadge()
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the load-more callback and the adapter listener, so neither the refresh view
        // nor the adapter keeps calling back into this finished activity.
        refresh_layout?.setOnLoadMoreListener(null)
        adapter.setListener(null)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first, so coming back from the system settings screen
        // re-checks whether notifications are now enabled and hides the tip if they are.
        observePermission()
    }

    fun observePermission() {
        // The tip footer is shown only when the stored setting still asks for the tip and the
        // system reports notifications as disabled. In every other case the footer is hidden.
        if (SettingStore.shouldShowNotificationOpenTip()
                && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // Registered only while the tip footer is not in the list yet; the observer removes
            // itself after the first insertion, so only the first batch of rows or the footer's
            // own insertion scrolls the list to the top where the tip is shown; later pages keep
            // their position.
            if (scrollObserver == null && !adapter.isFooterVisible()) {
                scrollObserver = object: RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        recycler_view?.scrollToPosition(0)
                        adapter.unregisterAdapterDataObserver(this)
                        scrollObserver = null
                    }
                }
                adapter.registerAdapterDataObserver(scrollObserver!!)
            }
            adapter.setFooterVisible(true)
        } else {
            adapter.setFooterVisible(false)
        }
    }

    /**
     * The same method loads the first page and each later page. The adapter's item count tells the
     * two cases apart for the loading view, for the cursor and for how empty results and errors
     * are shown.
     */
    private fun loadNotifications() {
        val isEmpty = adapter.itemCount == 0
        if (isEmpty) {
            stateLayout?.showLoading()
        }
        // Cursor for the request: 0 for the first page, otherwise the last row's id. For example,
        // if the last row has id 57, the request passes 57, and if the adapter has rows but no
        // last notification, it falls back to 0.
        val lastId = if (adapter.itemCount == 0) {
            0L
        }
        else {
            adapter.getLastNotification()?.id ?: 0L
        }
        val disposable = NotificationModel.getNotifications(lastId)
                .subscribe({
                    val pairs = it
                    val importants = pairs.first
                    val normals = pairs.second
                    // An empty result means different things. With no rows yet it is an empty
                    // inbox and shows the empty view. With rows already loaded it means the end of
                    // the list, so load-more is switched off and a finished toast appears.
                    if ((importants.isNullOrEmpty() && normals.isNullOrEmpty())) {
                        //no more data or nothing
                        if (adapter.itemCount == 0) {
                            stateLayout?.showEmpty()
                        }
                        else {
                            refresh_layout?.setEnableLoadMore(false)
                            ToastUtils.showTextResource(R.string.loading_finished)
                        }
                    }
                    else {
                        // The pair's first list (importants) and second list (normals) are passed
                        // separately to the adapter.
                        adapter.updateNotifications(it.first, it.second)
                        stateLayout?.showCustom()
                    }
                    // Called on both the success path and the error path, so the load-more
                    // indicator always stops whatever the result.
                    refresh_layout?.finishLoadMore()
                }, {
                    // If the first page fails, the full error view with its retry click replaces
                    // the list, and an ApiException also has its message shown by ErrorHandler. If
                    // a later page fails, the loaded rows stay and only ErrorHandler's message
                    // appears.
                    if (adapter.itemCount == 0) {
                        if (it is IOException) {
                            stateLayout?.showError()
                        } else if (it is ApiException){
                            ErrorHandler.showError(this, it)
                            stateLayout?.showError()
                        } else {
                            stateLayout?.showError()
                        }
                    } else {
                        ErrorHandler.showError(this, it)
                    }
                    refresh_layout?.finishLoadMore()
                })
        this.disposable.add(disposable)
    }

    /**
     * Builds the whole screen in code. A StateLayout gets one builder each for the title bar
     * content, the error view, the empty view and the list layout, and is then wrapped in a
     * SodaSwipeBackLayout that becomes the content view.
     */
    override fun initViews() {
        val ui = AnkoContext.create(this, false)
        val builder = StateLayout()
        builder.setContentBuilder {
            TitleBarComponent().apply {
                setCenterViewBuilder {
                    titleImage(R.mipmap.logo_name)
                }
                setLeftViewBuilder {
                    backButton {
                        setOnClickListener {
                            onBackClickListener(this)
                        }
                    }
                }
                setRightViewBuilder {
                    // The right-hand button opens the notification settings screen.
                    AnkoContext.create(it).imageButton {
                        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                            gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        }
                        setPadding(dip(12), 0, 0, 0)
                        imageResource = R.mipmap.ic_user_preference
                        background = null
                    }.apply {
                        setOnClickListener {
                            SettingNotificationActivity.start(this@NotificationActivity)
                        }
                    }
                }
            }.createView(AnkoContext.create(builder.getContext()))
        }
        builder.setErrorBuilder {
            AnkoContext.create(builder.getContext()).verticalLayout {
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER
                }
                setPadding(dip(64), dip(64), dip(64), dip(64))

                textView {
                    layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        gravity = Gravity.CENTER
                    }
                    gravity = Gravity.CENTER
                    setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_exception, 0, 0)
                    compoundDrawablePadding = dip(8)
                    text = "网络异常，加载失败"
                    textColorResource = R.color.text_secondary_color
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }

                textView {
                    layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                        topMargin = dip(6)
                        gravity = Gravity.CENTER
                    }
                    text = "重试"
                    typeface = Typeface.DEFAULT_BOLD
                    textColorResource = R.color.text_primary_color
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
            }.apply {
                // The whole error view is clickable and retries the load. With no rows yet, that
                // retry shows the loading state again.
                setOnClickListener {
                    loadNotifications()
                }
            }
        }
        builder.setEmptyBuilder {
            AnkoContext.create(builder.getContext()).textView {
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER
                }
                gravity = Gravity.CENTER
                setPadding(dip(32), 0, dip(32), 0)
                compoundDrawablePadding = dip(16)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                textColorResource = R.color.text_secondary_color
                setLineSpacing(dip(4).toFloat(), lineSpacingMultiplier)
            }.apply {
                textResource = R.string.notification_empty_placeholder
                backgroundColor = Color.WHITE
            }
        }
        // The list layout's views exist only inside this block, which is where the load-more
        // callback and the recycler's adapter are attached.
        builder.setCustomLayout(R.layout.activity_notification_list) {
            refresh_layout?.apply {
                setOnLoadMoreListener {
                    loadNotifications()
                }
            }
            recycler_view?.adapter = adapter
        }
        val root = ui.ankoView({ SodaSwipeBackLayout(it) }, 0) {
            addView(builder.createView(ui))
        }
        setContentView(root)
        // Assigned only after setContentView, so state changes made before this point are skipped.
        stateLayout = builder
    }

    /**
     * Routes a row tap by notification type. Types 0, 3 and 4 open the pick detail, or show a
     * deleted toast if the item was deleted. Types 1 and 2 open the sender's profile. Any other
     * type, or a null notification, does nothing.
     */
    override fun onValueChanged(position: Int, notification: Notification?) {
        if (notification == null) {
            return
        }
        when (notification.type) {
            0, 3, 4 -> {
                if (notification.isDeleted) {
                    ToastUtils.showTextResource(R.string.notification_item_deleted)
                }
                else if (notification.pickDetail != null) {
                    // If a pick-type item has no pickDetail and is not deleted, nothing happens.
                    RouteNavigator.startIntent(this, PickDetailActivity.createIntent(this, notification.pickDetail))
                }
            }
            1, 2 -> {
                notification.userInfo?.apply {
                    UserProfileActivity.launch(this@NotificationActivity, this.userId)
                }
            }
        }
    }

    override fun onUserInfo(info: UserInfo?) {
        info?: return
        UserProfileActivity.launch(this@NotificationActivity, info.userId)
    }

    /**
     * Called from the tip footer. Only a true value opens the system settings, but both choices
     * hide the footer and record in SettingStore that the tip has been shown.
     */
    override fun onToggle(enable: Boolean) {
        if (enable) {
            with(CommonUtils) { gotoSetting() }

        }
        adapter.setFooterVisible(false)
        SettingStore.markNotificationTipShown()
    }

    /**
     * Fixed source label that this screen reports for tracking.
     */
    override fun getTrackerSource(): String? {
        return "notificationList"
    }

    override fun initData() {
    }
}
