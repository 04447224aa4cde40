/*
 * Loads the profile user's detail and picks one page at a time and feeds them to the adapter. Page
 * 0 rebuilds the whole list as a profile header followed by the picks, or by the adapter's empty
 * item when there are none, while later pages only append picks. Events from EventHub and the
 * follow callback swap just the header through showUser. Each response, and each failure, ends the
 * refresh layout's spinners and decides whether load-more stays enabled.
 */
package cn.com.cybetix.pick.app.main.profile

import account.api.AccountManager
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.callback.UserInfoCallback
import app.account.wrapper.UserProfileWrapper
import app.net.ErrorHandler
import app.pick.publish.PickPublishResult
import app.profile.api.UserProfileRepository
import app.profile.api.UserRelationRepository
import app.profile.model.ProfileUid
import app.profile.model.UserRecord
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.profile.entity.UserDetailWithPicks
import cn.com.cybetix.pick.app.setting.SettingActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import event.hub.EventHub
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A user's profile and picks through [ProfileAdapter]: the user given to the hosting screen under
 * [BaseActivity.extraData2Key], else me (the "me" tab of the main screen). The pick list pages on
 * the response's maxResourceId until next_page is -1.
 */
class HomeProfileFragment : BaseFragment(), UserInfoCallback {

    companion object {
        fun newInstance(): BaseFragment = HomeProfileFragment()
    }

    private var adapter: ProfileAdapter? = null
    private var userInfo: UserInfo? = null
    /**
     * The last page shown successfully; it changes only in show, so a failed load leaves it as it
     * was.
     */
    private var page = 0
    /**
     * The cursor from the latest response, sent with every page after the first.
     */
    private var maxPickId: Long? = null

    /**
     * Read again on each access. An extra of 0 or below falls back to the signed-in account, so
     * the settings button and the publish reload apply only to that account.
     */
    val userId: Long
        get() = activity?.intent?.getLongExtra(BaseActivity.extraData2Key, 0L)?.takeIf { it > 0 }
            ?: AccountManager.userId

    override fun getLayoutResId(): Int? = R.layout.fragment_home_profile

    override fun initViews() {
        adapter = ProfileAdapter(tracker, this)
        rootView?.findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        rootView?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.run {
            setOnRefreshListener { load(0) }
            // Asks for the page after the last one shown; after a failure the same page is asked
            // for again.
            setOnLoadMoreListener { load(page + 1) }
        }
        // My own profile offers the settings.
        rootView?.findViewById<View>(R.id.tv_setting)?.run {
            visibility = if (userId == AccountManager.userId) View.VISIBLE else View.GONE
            setOnClickListener { SettingActivity.launch(context) }
        }
        load(0)
    }

    override fun initEvents() {
        // The bag is keyed by this fragment, and getOrPut reuses it if one already exists.
        val bag = EventHub.subscribers.getOrPut(this) { CompositeDisposable() }
        // Events are handled on the main thread because each branch touches the adapter or starts
        // a load.
        bag.add(EventHub.subject.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            when (event) {
                is ProfileUid -> adapter?.removePickById(event.uid)
                is UserRecord -> if (event.userId == userId) showUser(event.userInfo)
                is UserProfileWrapper -> if (event.userInfo.userId == userId) showUser(event.userInfo)
                is PickPublishResult -> if (userId == AccountManager.userId) load(0)
            }
        })
    }

    private fun load(page: Int) {
        // Page 0 sends no cursor, so a refresh starts from the newest picks.
        disposableBag.add(UserProfileRepository.loadUserDetail(userId, page, if (page == 0) null else maxPickId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(page, it) }, {
                // Load-more stays enabled on failure so the user can retry.
                finishLoading(true)
                ErrorHandler.handleError(it)
            }))
    }

    private fun show(page: Int, detail: UserDetailWithPicks) {
        this.page = page
        val response = detail.pickResponse
        maxPickId = response?.maxResourceId
        val picks = response?.data ?: arrayListOf()
        if (page == 0) {
            // A response without user info keeps the header that is already shown.
            userInfo = detail.userInfo ?: userInfo
            adapter?.emptyItem?.userInfo = userInfo
            val items = mutableListOf<Any?>()
            userInfo?.let { items.add(UserProfileWrapper(it)) }
            if (picks.isEmpty()) items.add(adapter?.emptyItem) else items.addAll(picks)
            adapter?.setData(items)
        } else {
            adapter?.addData(picks)
        }
        // Example: nextPage -1 disables load-more; a missing response leaves it enabled.
        finishLoading(response == null || response.nextPage != -1)
    }

    private fun finishLoading(hasMore: Boolean) {
        rootView?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.run {
            // Both finish calls are made because either gesture may have started the load.
            finishRefresh()
            finishLoadMore()
            setEnableLoadMore(hasMore)
        }
    }

    private fun showUser(info: UserInfo) {
        userInfo = info
        adapter?.emptyItem?.userInfo = info
        // Works on a copy and sets it back. Nothing happens while the adapter does not exist.
        val items = adapter?.getDataCopy() ?: return
        val index = items.indexOfFirst { it is UserProfileWrapper }
        // The header is replaced where it stands, or put first if no page 0 has been shown yet.
        if (index >= 0) items[index] = UserProfileWrapper(info) else items.add(0, UserProfileWrapper(info))
        adapter?.setData(items)
    }

    /** The add-friend button: apply for, or confirm, friendship with the shown user. */
    override fun onUserInfo(userInfo: UserInfo) {
        // The user returned by the follow request replaces the header.
        disposableBag.add(UserRelationRepository.followUser(tracker, userInfo)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showUser(it) }, { ErrorHandler.handleError(it) }))
    }

    /**
     * The code is not used; the header is always redrawn.
     */
    override fun onUserInfo(code: Int, userInfo: UserInfo) {
        showUser(userInfo)
    }
}
