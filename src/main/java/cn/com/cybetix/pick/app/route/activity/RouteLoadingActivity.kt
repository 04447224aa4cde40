/*
 * Shows a blank loading screen that fetches the data a route destination needs, then hands off to
 * RouteNavigator and closes. createIntent puts the RouteActionBean in the intent, initPreData
 * reads it back, and initData picks a loader based on the destination. Each loader navigates when
 * it succeeds and shows an error when it fails, and onRetry runs initData again.
 */
package cn.com.cybetix.pick.app.route.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.BaseActivity

import app.net.ErrorHandler
import app.pick.list.data.PickRepository
import app.profile.api.UserRelationRepository
import app.route.RouteNavigator

class RouteLoadingActivity : BaseActivity() {

    var routeAction: RouteActionBean? = null
        private set
    private var loadingView: View? = null

    override fun onRetry() {
        super.onRetry()
        initData()
    }

    companion object {

        /**
         * Returns null when bean is null, so callers must handle having no intent.
         */
        fun createIntent(context: Context, bean: RouteActionBean?): Intent? {
            bean?:return null
            val intent = Intent(context, RouteLoadingActivity::class.java)
            intent.putExtra(BaseActivity.extraDataKey, bean)
            return intent
        }
    }

    fun setLayoutContentView(view:View?) {
        this.loadingView = view
    }

    /**
     * Each read makes a new empty View and stores it, so initViews attaches the View from the
     * latest read.
     */
    override val contentView: View? get() {
        setLayoutContentView(View(this))
        return this.loadingView!!
    }

    override fun initPreData() {
        super.initPreData()
        routeAction = intent?.getParcelableExtra(BaseActivity.extraDataKey)
    }

    fun loadActivityDetail(id:Long) {
        val disposable = PickRepository.getActivityDetail(id).subscribe({
            tracker?.currentPageName = "activityRankList"
            // The screen closes only when publishPick returns false.
            if (!RouteNavigator.publishPick(activity,it,tracker)) {
                finish()
            }
        },
        {
            ErrorHandler.handleError(it)
            loadingEmptyLayoutUI.showError()
        })
        disposableBag?.add(disposable)
    }

    fun loadUserInfo(id:Long) {
        val disposable = UserRelationRepository.loadUserInfo(id)
            .subscribe(
                {
                    // The loaded user is written into the payload so the destination gets it
                    // inside the bean.
                    routeAction?.payload?.userInfo = it
                    routeAction?.run {
                        RouteNavigator.navigate(activity, this)
                        finish()
                    }
                }, {
                    loadingEmptyLayoutUI.showError()
                    ErrorHandler.handleError(it)
                }
            )
        disposableBag?.add(disposable)
    }

    override fun finish() {
        super.finish()
        // same animation resource for enter and exit
        overridePendingTransition(R.anim.transition_stay, R.anim.transition_stay) // named: raw anim id 2130771990 cannot be pinned
    }

    override fun initData() {
        super.initData()
        // load what the destination needs before routing; unknown or missing destinations just close
        routeAction?.let { action ->
            when (action.destination) {
                "publish_image", "publish_audio" -> {
                    routeAction?.payload?.run {
                        // If id is 0, takeIf yields null, the run block yields null and finish()
                        // runs. A missing payload finishes the same way.
                        id.takeIf { it > 0 }?.let(::loadActivityDetail)
                    } ?: finish()
                }
                "pick_p2p_chat" -> {
                    val id = routeAction?.payload?.id?:0
                    // The return leaves initData, so the null check below is skipped.
                    id.takeIf { it > 0 } ?: kotlin.run {
                        finish()
                        return
                    }
                    loadUserInfo(id)
                }
                else -> finish()
            }
        }
        // Covers a missing extra, because the let block above does not run when routeAction is
        // null.
        routeAction?:kotlin.run {
            finish()
        }
    }

    override val layoutId = 0

    override fun initViews() {
        loadingView?.let {
            addLoadingView(it)
        }
        loadingEmptyLayoutUI.showLoading()
    }

}
