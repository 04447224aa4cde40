/*
 * Opens a profile screen for a given user id and shows it in a pager with a single profile page.
 * launch puts the id, and the caller's tracker when one is given, into the intent and starts it
 * through RouteNavigator.
 */
package cn.com.cybetix.pick.app.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import app.pick.model.Tracker
import app.route.RouteNavigator
import app.util2.WindowUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.HackyViewPager

class UserProfileActivity : BaseActivity() {
    override val layoutId: Int? get() = R.layout.activity_user_profile

    override fun getTrackerSource(): String? = "viewProfile"

    companion object {
        fun launch(context: Context, userId: Long, pageTracker: Tracker? = null) {
            // Ids of 0 or less start nothing, so callers can pass -1 for an unknown user.
            if (userId > 0) {
                Intent(context, UserProfileActivity::class.java).apply {
                    putExtra(BaseActivity.extraData2Key, userId)
                    if (pageTracker != null) {
                        putExtra(BaseActivity.trackerSourceKey, pageTracker)
                    }
                    RouteNavigator.startIntent(context, this)
                }
            }
        }
    }

    override fun initViews() {
        // Sets both the status and navigation bars to white before the pager is filled.
        WindowUtils.setStatusBarColorTransparent(this, Color.WHITE)
        WindowUtils.setNavigationBarColor(this, Color.WHITE)
        pagerAdapter = ProfileFragmentAdapter(supportFragmentManager)
        findViewById<HackyViewPager>(R.id.vp_profile_pager)!!.adapter = this.pagerAdapter
    }
}
