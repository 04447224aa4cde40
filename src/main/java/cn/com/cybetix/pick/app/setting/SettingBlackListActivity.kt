/*
 * Shows a paged list of blocked users inside a swipe-back screen, fetching pages from
 * UserRelationRepository and appending them to a diffing adapter. onCreate builds a StateLayout
 * with a title bar, a tap-to-retry error view and a custom layout whose load-more calls
 * loadBlackList, then starts the first load. Each request uses the adapter's current row count as
 * its offset, so rows should enter the list only through setData for paging to stay aligned. Row
 * taps come back through the two UserInfoCallback overloads: one opens a profile, the other
 * confirms and then calls unblockUser. Every subscription is added to one ActivityDisposable built
 * on this activity.
 */
package cn.com.cybetix.pick.app.setting

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import app.account.callback.UserInfoCallback
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import app.profile.api.UserRelationRepository
import cn.com.cybetix.pick.app.setting.viewholder.BlackListViewHolder
import app.ui.state.setOnBackClickListener
import app.ui.state.StateLayout
import app.ui.state.TitleBarComponent
import app.ui.state.createBackButton
import app.ui.state.createTitleImage
import app.util2.ToastUtils
import app.util2.WindowUtils
import app.net.ApiException
import app.net.ErrorHandler
import cn.com.cybetix.pick.utils.ActivityDisposable
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import java.io.IOException
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class SettingBlackListActivity : AppCompatActivity(), UserInfoCallback {

    /**
     * Created on first use with this activity as its callback, so row events from the view holders
     * arrive in the onUserInfo overloads below.
     */
    private val adapter by lazy { BlackListAdapter(this) }
    /**
     * Null until onCreate assigns it, which is why every use goes through a safe call.
     */
    private var statusView : StateLayout?= null

    /**
     * Holds the subscriptions started by loadBlackList and unblockUser.
     */
    private val disposable by lazy { ActivityDisposable(this) }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingBlackListActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Built without setting the content view; the swipe-back root is passed to setContentView
        // by hand further down.
        val ctx = AnkoContext.create(this, false);

        // The StateLayout switches between loading, error and custom content, and its content
        // builder supplies the title bar with the image title and back button.
        val root = StateLayout().apply {

            setContentBuilder {
                TitleBarComponent().apply {
                    setCenterViewBuilder {
                        createTitleImage(
                            R.drawable.unsplash_sodaimg
                        )
                    }

                    setLeftViewBuilder {
                        createBackButton {
                            this@SettingBlackListActivity.setOnBackClickListener(this)
                        }
                    }
                }.createView(AnkoContext.create(this))
            }

            // The whole error layout is clickable and retries through loadBlackList; loadBlackList
            // shows it only while no rows are loaded.
            setErrorBuilder {
                AnkoContext.create(this).verticalLayout {
                    layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                        gravity = Gravity.CENTER
                    }

                    setPadding(dip(64),dip(64),dip(64),dip(64))

                    textView {
                        lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                        }
                        gravity = Gravity.CENTER
                        setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.profile_icon_error,0,0)
                        compoundDrawablePadding = dip(8)
                        text = "网络异常，加载失败"

                        textColorResource = R.color.error500
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }

                    textView {
                        lparams(wrapContent, wrapContent) {
                            gravity = Gravity.CENTER
                            topMargin = dip(6)
                        }
                        text = "重试"
                        typeface = Typeface.DEFAULT_BOLD
                        textColorResource = R.color.blue500
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                }.apply {
                    setOnClickListener {
                        loadBlackList()
                    }
                }
            }

            // Load-more reuses loadBlackList, which takes its offset from the adapter's row count.
            setCustomLayout(R.layout.activity_setting_blacklist){
                val refreshLayout: SmartRefreshLayout? = findViewById(R.id.refresh_layout)
                // pulling up loads the next page
                refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
                    loadBlackList()
                })


                val recyclerView: RecyclerView? = findViewById(R.id.recycler_view)
                recyclerView?.adapter = adapter
            }
        }


        // The StateLayout's view is wrapped in a SodaSwipeBackLayout, which becomes the activity's
        // root view.
        val swipeRoot = ctx.ankoView({ SodaSwipeBackLayout(it) }, 0) {
            val rootView = root.createView(ctx)
            addView(rootView)

        }


        setContentView(swipeRoot)
        // Assigned before the first loadBlackList call so that the call can show the loading
        // state.
        statusView = root
        WindowUtils.applyStatusBarStyle(this)
        WindowUtils.setLightStatusBar(this)
        loadBlackList()
    }

    /**
     * Requests the page after the rows already held, for example offset 20 once 20 rows are shown.
     * The success branch either appends the page or ends paging, and the error branch picks a
     * full-screen or message-only error, depending on whether rows exist.
     */
    fun loadBlackList() {
        // the loading state is only shown while the list is still empty
        if (adapter.itemCount == 0) {
            statusView?.showLoading()
        }

        val disposable = UserRelationRepository.loadUserList(adapter.itemCount).subscribe({
            // An empty page with no rows still switches to the custom layout, leaving an empty
            // list. An empty page after earlier pages turns load-more off and shows a toast.
            if (it.isEmpty()) {

                if (adapter.itemCount == 0) {
                    statusView?.showCustom()
                } else {
                    val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    smartRefreshLayout?.setEnableLoadMore(false)
                    ToastUtils.showTextResource(R.string.has_no_more_text)
                }

            } else {
                // Appends the page, then leaves the loading state if the first page was just
                // received.
                adapter.setData(it)
                statusView?.showCustom()
            }

            // The load-more footer is finished on success here and on error below, so it does not
            // stay in its loading state.
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            smartRefreshLayout?.finishLoadMore()

        }, {
            // The full-screen error view, which retries on tap, is used only while the list is
            // empty. ApiException also goes to ErrorHandler before the error view is shown.
            if (adapter.itemCount == 0) {
                if (it is IOException) {
                    statusView?.showError()
                } else if (it is ApiException) {
                    ErrorHandler.showError(this, it)
                    statusView?.showError()
                } else {
                    statusView?.showError()
                }
            } else {
                // With rows visible, errors are only reported through ErrorHandler and the list
                // stays as it is.
                ErrorHandler.showError(this, it)
            }

            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            smartRefreshLayout?.finishLoadMore()
        })

        this.disposable.add(disposable)

    }

    /**
     * On success the row equal to info is removed and a toast is shown. On error only ErrorHandler
     * is called, so the row stays.
     */
    private fun unblockUser(position: Int, info: UserInfo) {
        val disposable = UserRelationRepository.loadProfile(info.userId)
            .subscribe({
                adapter.removeItem(info)
                ToastUtils.showTextResource(R.string.profile_toast_5)
            }, {
                ErrorHandler.showError(this, it)
            })
        this.disposable.add(disposable)

    }

    /**
     * Asks for confirmation first. info is asserted non-null only when the positive button is
     * pressed, so a null info throws at that point.
     */
    override fun onUserInfo(position: Int, info: UserInfo?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.profile_dialog_17)
        builder.setPositiveButton(R.string.common_8) { _ , _ ->
            unblockUser(position, info!!)
        }
        builder.setNegativeButton(R.string.common_2, null)
        builder.show2()

    }

    /**
     * A null info is ignored; otherwise the user's profile is opened by userId.
     */
    override fun onUserInfo(info: UserInfo?) {
        info?.let {
            UserProfileActivity.launch(this, it.userId)
        }
    }

    /**
     * All rows come from the differ's current list; the adapter keeps no other copy.
     */
    class BlackListAdapter(private val listener: UserInfoCallback) :
        RecyclerView.Adapter<BlackListViewHolder>() {

        private val differ: AsyncListDiffer<UserInfo> by lazy { AsyncListDiffer(this, ItemDiffCallback()) }


        /**
         * Copies the current list, removes the first element equal to info and submits the copy. A
         * null info changes nothing.
         */
        fun removeItem(info: UserInfo?) {
            info?.let {
                val newList = ArrayList<UserInfo>()
                val oldList = differ.currentList
                newList.addAll(oldList)
                newList.remove(info)
                differ.submitList(newList)
            }

        }

        /**
         * The differ updates currentList only once a submitted list has been applied, so this
         * count, and the next page offset, can lag behind a list that was just submitted.
         */
        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * Concatenation builds a new list, so the differ sees a change: 20 shown plus 20 fetched
         * submits 40.
         */
        fun setData(data: List<UserInfo>) {
            // A page is added after the rows already shown: the next request starts at their count.
            differ.submitList(differ.currentList + data)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlackListViewHolder {
            return BlackListViewHolder.create(parent, listener)
        }

        override fun onBindViewHolder(holder: BlackListViewHolder, position: Int) {
            val info = differ.currentList[position]
            holder.bind(info)
        }

    }

    /**
     * Rows are matched by userId. Contents are compared only on relationShip.block, so changes to
     * other fields do not rebind a row.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<UserInfo>() {
        override fun areItemsTheSame(oldItem: UserInfo, newItem: UserInfo): Boolean {
            return oldItem.userId == newItem.userId
        }

        override fun areContentsTheSame(oldItem: UserInfo, newItem: UserInfo): Boolean {
            return oldItem.relationShip.block == newItem.relationShip.block
        }

    }
}
