/*
 * Runs the message tab: a list with a top and a bottom cap item, a push-notification row and the
 * recent chats, refreshed whenever the page becomes visible. Visibility drives the flow:
 * setUserVisibleHint joins the event bus and calls refreshOnVisible, which, once the view is
 * ready, logs into the IM session, starts the model's recent observation and loads the recent list
 * into NotificationAdapter. The dataLoaded and viewReady flags gate this load. One
 * CompositeDisposable holds all running work, so hiding the page or destroying the view cancels
 * it. Row taps come back through RecentMessageCallback to open chats, profiles or notifications,
 * and returning from those screens reloads or patches rows by request code; long presses open a
 * report or delete menu.
 */
package cn.com.cybetix.pick.app.main.message

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.rx.errors.ErrorIgnorer
import app.callback.RecentMessageCallback
import account.api.AccountManager as AppSession
import app.im.notify.NimSessionManager
import app.im.notify.NimSessionManager.NotificationListener
import cn.com.cybetix.pick.app.main.message.entity.MessageTopBottomBean
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.app.main.message.viewholder.MessageAddFriendViewHolder
import cn.com.cybetix.pick.app.main.message.viewholder.MessageNotificationViewHolder
import cn.com.cybetix.pick.app.main.message.viewholder.MessageSDNotificationViewHolder
import cn.com.cybetix.pick.app.main.message.viewholder.MessageTopBottomViewHolder
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.message.NotificationActivity
import cn.com.cybetix.pick.app.message.StrangerHelloActivity
import app.chat.model.Chatter
import app.chat.model.CustomGreetingSettings as SDFriendEntry
import app.remote.config.RemoteConfig as PickCallback
import app.message.api.MessageManager
import cn.com.cybetix.pick.app.message.model.NotificationModel
import cn.com.cybetix.pick.app.message.viewholder.ErrorDataListViewHolder
import app.message.widget.MoreListPopupWindow
import app.message.widget.ItemClickChecker as OnItemTouchClickHelper
import cn.com.cybetix.pick.app.message.widget.SimpleOnItemTouchListener
import app.notification.cache.NotificationCache as SDNotification
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.base.BaseFragment
import cn.com.cybetix.pick.base.GlideRecycleAdapter
import app.net.ErrorHandler
import app.core.callback.ValueCallback2
import app.report.ReportRepository
import app.util2.PickDialogs
import app.util2.ToastUtils
import cn.com.cybetix.pick.app.report.Reason
import app.util2.WindowUtils
import cn.com.cybetix.pick.widget.SBottomSheetDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.disposables.DisposableContainer
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_main_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class MessageMainFragment : BaseFragment(), RecentMessageCallback, NotificationListener,
        NotificationModel.RecentListener {

    /**
     * Sheet from the last report; onDestroyView releases it.
     */
    private var bottomSheetDialog: SBottomSheetDialog? = null
    /**
     * Built on first use with this fragment as its row callback; onDestroyView detaches the
     * callback again with setListener(null).
     */
    private val adapter by lazy {
        NotificationAdapter(this).also {
            it.setListener(this)
        }
    }

    /**
     * A single instance is kept so the same object can be removed and re-added around the
     * long-press menu and removed on view teardown.
     */
    private val onItemTouchListener by lazy {
        TouchListener()
    }

    /**
     * The cast fails if the fragment has no activity yet, so first use must come after the
     * fragment is attached; the model gets this fragment as its listener.
     */
    private val notificationModel by lazy {
        NotificationModel(activity as AppCompatActivity, this)
    }

    /**
     * Holds every subscription started here, including the menu timers and the report requests
     * passed to showReportSheet.
     */
    private val disposable by lazy {
        CompositeDisposable()
    }

    /**
     * Becomes true only when a recent list arrives in loadRecentMessages; while it is false,
     * refreshOnVisible takes the full login-and-load path. Hiding the page and some activity
     * results set it back to false.
     */
    private var dataLoaded: Boolean = false
    /**
     * Set in initAdapters once the adapter is attached; refreshOnVisible does nothing before that,
     * since setRecentMessages needs the cap items that resetItems adds.
     */
    private var viewReady: Boolean = false

    /**
     * The open long-press menu, if any; a new menu dismisses the old one first.
     */
    private var swipeMenu: MoreListPopupWindow? = null

    companion object {
        /**
         * Request codes for screens started from row taps; onActivityResult picks from them how
         * much to refresh.
         */
        private const val REQ_NOTIFY = 436
        private const val REQ_SD_NOTIFY = 437
        private const val REQ_MESSAGE = 438
        private const val REQ_ADD_FRIEND = 439

        fun newInstance(): MessageMainFragment {
            return MessageMainFragment()
        }
    }

    /**
     * Runs only while the page is visible and the view is set up. The first time, or after
     * dataLoaded was reset, it starts the login-and-load path and refreshes both header rows;
     * later calls refresh only the push row, and only while the list is on screen.
     */
    private fun refreshOnVisible() {
        if (userVisibleHint && viewReady) {
            if (!dataLoaded) {
                loadRecentNotifications()

                adapter.updateAddFriendItem(SDFriendEntry.load())
                adapter.updateSdNotification(NimSessionManager.createPushMessage())
            } else {
                if (recycler_view?.isShown == true) {
                    adapter.updateSdNotification(NimSessionManager.createPushMessage())
                }
            }
        }
    }

    /**
     * Called after the IM login succeeds; errors are dropped, so dataLoaded stays false and the
     * next visible refresh tries again.
     */
    private fun loadRecentMessages() {
        disposable.add(
            notificationModel.loadRecent()
                    .subscribe({
                        dataLoaded = true
                        adapter.setRecentMessages(it)
                    }, Consumer<Throwable> { })
        )

    }

    /**
     * Sticky bus event: it is removed at once so it is not delivered again on the next register,
     * and the add-friend row is refreshed only when the event carries settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun entryFriend(event: PickCallback) {
        EventBus.getDefault().removeStickyEvent(event)
        if (event.settings != null) {
            adapter.updateAddFriendItem(SDFriendEntry.load())
        }
    }

    override fun getLayoutResId(): Int? {
        // layout resource of this fragment
        return 2131492958
    }

    /**
     * Returning from chat or stranger screens triggers a full reload by clearing dataLoaded; the
     * notification and add-friend screens only patch their single row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_NOTIFY -> {
                dataLoaded = false
                refreshOnVisible()
            }
            REQ_SD_NOTIFY -> {
                adapter.updateSdNotification(NimSessionManager.createPushMessage())
            }
            REQ_MESSAGE -> {
                dataLoaded = false
                refreshOnVisible()
            }
            REQ_ADD_FRIEND -> {
                adapter.updateAddFriendItem(SDFriendEntry.load())
            }
        }
    }

    /**
     * Undoes the setup from initAdapters and visibility: leaves the bus, releases the report
     * sheet, cancels work, detaches the adapter callback and touch listener, and closes any menu.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        bottomSheetDialog?.release()
        disposable.clear()
        adapter.setListener(null)
        recycler_view?.removeOnItemTouchListener(onItemTouchListener)
        swipeMenu?.dismiss()
    }

    /**
     * Only events whose tab is 2 scroll this list to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun scrollToTop(event: ErrorIgnorer) {
        if (event.tab == 2) {
            scrollListToTop()
        }
    }

    /**
     * Showing the page joins the bus, refreshes the list and registers the custom receiver; hiding
     * it leaves the bus, drops the notification listener and forces a full reload the next time it
     * is shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            EventBus.getDefault().register(this)
            refreshOnVisible()

            NimSessionManager.registerCustomReceiver()
        } else {
            dataLoaded = false
            EventBus.getDefault().unregister(this)

            NimSessionManager.notificationListener = null
            // clear, not dispose, so the same container can take new work when the page becomes
            // visible again. onDestroyView clears it the same way, so a recreated view can add work.
            disposable.clear()
        }
    }

    /**
     * Order matters: viewReady must be true before refreshOnVisible runs, and resetItems must fill
     * the cap rows before any recent list is inserted in front of the bottom one.
     */
    override fun initAdapters() {
        recycler_view?.adapter = adapter
        recycler_view.addOnItemTouchListener(onItemTouchListener)

        viewReady = true
        adapter.resetItems()
        refreshOnVisible()
    }

    /**
     * Does nothing without a context or an IM token, which leaves dataLoaded false. After a
     * successful login it takes over push updates as the notification listener, starts the model's
     * recent observation and then loads the current recent list; login errors are dropped.
     */
    private fun loadRecentNotifications() {
        if (context == null) {
            return
        }
        val imToken = AppSession.imToken ?: return
        val uid = AppSession.userId
        disposable.add(
            NimSessionManager.login2(uid, imToken)
                    .subscribe({
                        NimSessionManager.notificationListener = this
                        notificationModel.observeRecent()
                        loadRecentMessages()
                    }, Consumer<Throwable> { })
        )
    }

    /**
     * Push updates arrive here while this fragment is the session's notification listener, that
     * is, from login until the page is hidden.
     */
    override fun onNotification(sdNotification: SDNotification) {
        adapter.updateSdNotification(sdNotification)
    }

    /**
     * Callback from notificationModel; replaces the shown recent list just as loadRecentMessages
     * does.
     */
    override fun onRecentLoaded(list: List<RecentMessage>) {
        adapter.setRecentMessages(list)
    }

    /**
     * Opens the profile of the row's user; nothing happens without a context or a userId, and the
     * id must parse as a Long.
     */
    override fun onMessageResult(position: Int, userId: String?) {
        context?.let { c ->
            userId?.let { p ->
                UserProfileActivity.launch(c, p.toLong())
            }
        }
    }

    /**
     * Routes a tap by the row's view type: 0 opens notifications, 1 resets the add-friend entry
     * and shows a toast, and 2 opens either the stranger greeting list (with all of the model's
     * messages) or a one-to-one chat. Cap rows (3 and 4) do nothing, and neither does a chat row
     * with an empty userId.
     */
    override fun onValueChanged(position: Int, message: RecentMessage?) {
        context?.also { c ->
            when (adapter.getItemViewType(position)) {
                0 -> {
                    startActivityForResult(NotificationActivity.createIntent(c), REQ_SD_NOTIFY)
                }
                1 -> {
                    SDFriendEntry.reset()
                    ToastUtils.showMessage("邀请通讯录好友")
                }
                2 -> {
                    message?.let {
                        if (RecentMessage.isStranger(it)) {
                            startActivityForResult(
                                    StrangerHelloActivity.Launcher.createIntent(c, notificationModel.getMessages()),
                                    REQ_NOTIFY)
                        } else {
                            val uid = it.userId
                            if (!uid.isNullOrEmpty()) {
                                startActivityForResult(
                                        ChatMessageP2PActivity.Launcher.createIntent(
                                                c,
                                                Chatter(uid.toLong(), it.name, it.avatar)
                                        ),
                                        REQ_MESSAGE
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the list's touches to the click helper and turns long presses into the row menu.
     */
    private inner class TouchListener : SimpleOnItemTouchListener() {
        private val helper by lazy {
            OnItemTouchClickHelper()
        }

        /**
         * Whether the touch is consumed is left wholly to helper.check.
         */
        override fun onChildTouch(viewHolder: RecyclerView.ViewHolder, view: View, e: MotionEvent): Boolean {
            return helper.check(viewHolder, view)
        }

        override fun onChildLongPress(viewHolder: RecyclerView.ViewHolder, view: View, e: MotionEvent) {
            showSwipeMenu(viewHolder, e)
        }
    }

    /**
     * Only message rows (type 2) get a menu: strangers can only be deleted, while other users can
     * be reported (position 0) or deleted (position 1). The list's touch listener is removed while
     * the menu is open and put back 100 ms after it closes, through a timer held in disposable.
     */
    private fun showSwipeMenu(holder: RecyclerView.ViewHolder, event: MotionEvent) {
        context?.let { c ->
            if (adapter.getItemViewType(holder.layoutPosition) == 2) {
                adapter.getMessageAt(holder.layoutPosition)?.let { message ->
                    if (RecentMessage.isStranger(message)) {
                        // Close any earlier menu so that only one stays open.
                        swipeMenu?.dismiss()
                        val popup = MoreListPopupWindow(c)
                        popup.setItems(arrayListOf("删除"))
                        popup.setItemClickListener(object : ValueCallback2<Any> {
                            override fun onValueChanged(position: Int, item: Any?) {
                                deleteMessage(message)
                            }
                        })
                        popup.setDismissListener {
                            // give the touch listener back shortly after the menu is closed
                            disposable.add(Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer<Long> {
                                        recycler_view.addOnItemTouchListener(onItemTouchListener)
                                    }, Consumer<Throwable> { }))
                        }
                        // Removed before showing, so touches during the menu are not handled as
                        // row touches; the dismiss listener adds it back.
                        recycler_view.removeOnItemTouchListener(onItemTouchListener)
                        // Anchored to the pressed row at the touch x, with a y offset of -100.
                        popup.show(holder.itemView, event.x, -100F)
                        swipeMenu = popup
                    } else {
                        swipeMenu?.dismiss()
                        val popup = MoreListPopupWindow(c)
                        popup.setItems(arrayListOf("举报", "删除"))
                        popup.setItemClickListener(object : ValueCallback2<Any> {
                            override fun onValueChanged(position: Int, item: Any?) {
                                when (position) {
                                    0 -> {
                                        reportMessage(message)
                                    }
                                    1 -> {
                                        deleteMessage(message)
                                    }
                                }
                            }
                        })
                        popup.setDismissListener {
                            // give the touch listener back shortly after the menu is closed
                            disposable.add(Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer<Long> {
                                        recycler_view.addOnItemTouchListener(onItemTouchListener)
                                    }, Consumer<Throwable> { }))
                        }
                        recycler_view.removeOnItemTouchListener(onItemTouchListener)
                        popup.show(holder.itemView, event.x, -100F)
                        swipeMenu = popup
                    }
                }
            }

        }
    }

    /**
     * Delegates to WindowUtils with 30 as its second argument; does nothing without a view.
     */
    private fun scrollListToTop() {
        recycler_view?.let {
            WindowUtils.scrollToTop(it, 30)
        }
    }

    /**
     * Fetches the reasons first, then shows the sheet; the message must have a userId, or the !!
     * throws. The sheet is kept so onDestroyView can release it, and fetch errors are shown to the
     * user.
     */
    private fun reportMessage(message: RecentMessage) {
        val c = context ?: return
        disposable.add(ReportRepository.fetchReasons(1).subscribe(Consumer<List<Reason>> {
            bottomSheetDialog = showReportSheet(c, message.userId!!.toLong(), it, disposable)
        }, Consumer<Throwable> { ErrorHandler.showError(c, it) }))
    }

    /**
     * A null message is ignored. The row is removed and the message posted through MessageManager
     * only when the model reports ok; false leaves the list as it is, and errors are shown.
     */
    private fun deleteMessage(message: RecentMessage?) {
        if (message == null) {
            return
        }
        disposable.add(
            notificationModel.deleteRecentMessage(message)
                    .subscribe({ ok ->
                        if (ok) {
                            adapter.removeRecentMessage(message)
                            MessageManager.getInstance().postMessage(message)
                        }
                    }, Consumer<Throwable> { e ->
                        ErrorHandler.showError(context, e)
                    })
        )
    }

    /**
     * Keeps one mixed list: top cap, push row, recent messages, bottom cap, with view types 3, 0,
     * 2 and 4 in that order; an SDFriendEntry would get type 1. Recent messages are swapped as a
     * batch, while the push and add-friend rows are patched with payloads.
     */
    class NotificationAdapter(fragment: MessageMainFragment) : GlideRecycleAdapter<RecyclerView.ViewHolder>() {
        /**
         * Display order of all rows; entries of any type, null included, may sit here.
         */
        private val list = mutableListOf<Any?>()
        /**
         * The batch last given to setRecentMessages, kept so the next batch can remove it from
         * list.
         */
        private val msgList = mutableListOf<RecentMessage>()
        private var listener: RecentMessageCallback? = null
        /**
         * Time of the last setRecentMessages call, passed to each message row when it is bound.
         */
        private var lastUpdateTime = 0L

        fun setListener(listener: RecentMessageCallback?) {
            this.listener = listener
        }

        /**
         * Null when the position is out of range or the row is not a message.
         */
        fun getMessageAt(position: Int): RecentMessage? {
            return list.getOrNull(position) as? RecentMessage
        }

        /**
         * Must run before setRecentMessages, which inserts at list.size - 1; afterwards the list
         * is top cap, push row, bottom cap.
         */
        fun resetItems() {
            list.clear()
            list.add(MessageTopBottomBean(true))
            list.add(NimSessionManager.createPushMessage())
            list.add(MessageTopBottomBean(false))
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Checks the cap bean first, then the push and add-friend types; anything else, null
         * included, is a message row (2).
         */
        override fun getItemViewType(position: Int): Int {
            val el = list[position]
            return if (el is MessageTopBottomBean) {
                if (el.isTop) 3 else 4
            } else {
                if (el is SDNotification) {
                    0
                } else if (el is SDFriendEntry) {
                    1
                } else {
                    2
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            // A non-empty payload means a partial update from updateSdNotification or
            // updateAddFriendItem; only the last payload is used.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                // Cap and message rows fall back to a full bind.
                when (getItemViewType(position)) {
                    0 -> {
                        (holder as MessageSDNotificationViewHolder).bind(payloads.last() as? SDNotification)
                    }
                    1 -> {
                        (holder as MessageAddFriendViewHolder).bind(payloads.last() as? SDFriendEntry)
                    }
                    else -> onBindViewHolder(holder, position)
                }
            }
        }

        /**
         * Cap holders get their top or bottom flag here, since the full bind has no branch for
         * types 3 and 4.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> MessageSDNotificationViewHolder.create(parent, listener)
                1 -> MessageAddFriendViewHolder.create(parent, listener)
                2 -> MessageNotificationViewHolder.create(parent, listener)
                3 -> MessageTopBottomViewHolder.create(parent, true)
                4 -> MessageTopBottomViewHolder.create(parent, false)
                else -> ErrorDataListViewHolder.create(parent)
            }
        }

        /**
         * Finds the first SDFriendEntry row and sends entry to it as a payload; unlike
         * updateSdNotification, the list keeps its old element. With no such row or a null entry,
         * nothing happens.
         */
        fun updateAddFriendItem(entry: SDFriendEntry?) {
            (list.firstOrNull { it is SDFriendEntry } as? SDFriendEntry)?.let {
                val indexOf = list.indexOf(it)
                if (entry != null) {
                    notifyItemChanged(indexOf, entry)
                }
            }

        }

        /**
         * Swaps the first push row for notification and rebinds it with a payload; a null
         * notification or a missing push row leaves everything unchanged.
         */
        fun updateSdNotification(notification: SDNotification?) {
            (list.firstOrNull { it is SDNotification } as? SDNotification)?.let {
                val indexOf = list.indexOf(it)
                if (notification != null) {
                    list[indexOf] = notification
                    notifyItemChanged(indexOf, notification)
                }
            }
        }

        /**
         * Full bind; cap rows need nothing here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                0 -> {
                    (holder as MessageSDNotificationViewHolder).bind(list[position] as SDNotification)
                }
                1 -> {
                    (holder as MessageAddFriendViewHolder).bind(list[position] as SDFriendEntry)
                }
                2 -> {
                    (holder as MessageNotificationViewHolder).bind(list[position] as RecentMessage, lastUpdateTime)
                }
            }
        }

        /**
         * Example: with list [top, push, bottom] and two messages, removeAll drops the old batch
         * and addAll at index 2 gives [top, push, m1, m2, bottom]. A null list is ignored and
         * keeps the old batch and timestamp.
         */
        fun setRecentMessages(messages: List<RecentMessage>?) {
            if (messages == null) {
                return
            }
            lastUpdateTime = System.currentTimeMillis()
            // Removes every element equal to one in the previous batch.
            list.removeAll(msgList)
            // recent messages go in front of the bottom item
            list.addAll(list.size - 1, messages)
            msgList.clear()
            msgList.addAll(messages)
            notifyDataSetChanged()
        }

        /**
         * Matches by userId rather than identity, so a different instance for the same user, or
         * two null ids, counts as a match; only the first match is removed, and an unmatched
         * message does nothing.
         */
        fun removeRecentMessage(message: RecentMessage) {
            val toRemove = list.firstOrNull {
                (it as? RecentMessage)?.userId == message.userId
            }
            toRemove?.let {
                val indexOf = list.indexOf(it)
                list.remove(it)
                msgList.remove(it)
                notifyItemRemoved(indexOf)
            }
        }

    }
}

/** The report reasons in a sheet: a picked one reports the user, with the server's answer as the toast. */
fun showReportSheet(c: Context, userId: Long, reasons: List<Reason>, disposable: DisposableContainer): SBottomSheetDialog {
    // One text item per reason, in the given order.
    val items = reasons.map { reason ->
        PickDialogs.textItem(reason.name).apply {
            setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
                override fun onItemClick(textView: TextView) {
                    // The request is built from userId alone; an empty answer shows a fixed toast,
                    // otherwise the server's text is shown, and errors go to ErrorHandler.
                    disposable.add(ReportRepository.fetchContentWithDefaultType(userId)
                        .subscribe(Consumer<String> {
                            ToastUtils.showFormat(if (TextUtils.isEmpty(it)) "举报成功" else it)
                        }, Consumer<Throwable> { ErrorHandler.showError(c, it) }))
                }
            })
        }
    }
    // The sheet is already shown when it is returned; reportMessage stores it so it can be
    // released later.
    return SBottomSheetDialog(c).also {
        it.setItems(items)
        it.show()
    }
}
