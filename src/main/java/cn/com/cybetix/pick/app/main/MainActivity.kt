package cn.com.cybetix.pick.app.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.route.RouteNavigator
import app.text.model.TextHolder
import app.upgrade.UpgradeManager
import app.util2.JsonUtils
import app.util2.UriParser
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.profile.MainActivityData
import cn.com.cybetix.pick.app.route.entity.RouteActionBean
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.HackyViewPager
import cn.com.cybetix.pick.widget.SodaTabLayout
import event.hub.EventHub
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The main screen: the recommended feed, the messages list and my profile, one tab each through
 * [MainFragmentAdapter]. The [MainActivityData] it is opened with picks the tab and carries the
 * route (from a notification or a link) that it follows once open.
 */
class MainActivity : BaseActivity() {

    companion object {
        /** [MainActivityData.which] of a notification about content: the feed tab. */
        const val contentKind = 0

        /** [MainActivityData.which] of a notification about a user: the messages tab. */
        const val userKind = 1

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, data: MainActivityData? = null): Intent = newIntent(context, data)

        @JvmStatic
        fun newIntent(context: Context, data: MainActivityData?): Intent =
            Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                if (data != null) {
                    putExtra(extraDataKey, data)
                }
            }

        /** The intent a notification opens, from a new task. */
        @JvmStatic
        fun getContentBuilder(context: Context, data: MainActivityData): Intent =
            newIntent(context, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        @JvmStatic
        fun start(activity: Activity, intent: Intent) {
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startIntentWithAnimation(activity: Activity, intent: Intent) {
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.anim_activity_right, R.anim.anim_stay)
        }
    }

    private val events = CompositeDisposable()

    override val layoutId: Int? get() = R.layout.activity_main

    override fun initViews() {
        pagerAdapter = MainFragmentAdapter(supportFragmentManager)
        val pager = findViewById<HackyViewPager>(R.id.vp_home_pager)!!
        pager.offscreenPageLimit = MainFragmentAdapter.tabs.size
        pager.adapter = pagerAdapter
        findViewById<SodaTabLayout>(R.id.tab_layout)!!.setupWithViewPager(pager, true)
        // The pick_recommend_page route brings the feed to the front.
        events.add(EventHub.subject.ofType(TextHolder::class.java)
            .filter { it.text == "pick_recommend_page" }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pager.currentItem = contentKind })
    }

    override fun initData() {
        handleData(intent)
        disposableBag.add(UpgradeManager.requestUpgrade()
            .subscribe({ UpgradeManager.showUpgradeDialog(this, it, false) }, { }))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleData(intent)
    }

    private fun handleData(intent: Intent) {
        val data = intent.getParcelableExtra<MainActivityData>(extraDataKey) ?: return
        if (data.which in 0 until MainFragmentAdapter.tabs.size) {
            findViewById<HackyViewPager>(R.id.vp_home_pager)?.currentItem = data.which
        }
        val route = data.routeAction?.let { JsonUtils.parseObject(it, RouteActionBean::class.java) }
            ?: data.uri?.let { UriParser.parseRouteAction(it) }
        route?.let { RouteNavigator.navigate(this, it) }
    }

    override fun onDestroy() {
        events.dispose()
        super.onDestroy()
    }
}
