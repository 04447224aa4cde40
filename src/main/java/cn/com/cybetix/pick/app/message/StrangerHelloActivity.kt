/*
 * Shows a list of recent messages passed in through the launching Intent, and lets the user open a
 * chat, report a sender or delete a conversation. The activity reads the list from its extras,
 * turns it into rows through NotificationModel.buildRecentList and hands them to MessageAdapter,
 * whose AsyncListDiffer diffs each new list by userId. A StateLayout switches between loading,
 * empty, error and the list, and an adapter observer switches to the empty state once the row
 * count reaches zero. A long press opens a popup menu; the row touch listener is detached while
 * that menu is open and re-attached shortly after it closes.
 */
package cn.com.cybetix.pick.app.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import app.callback.RecentMessageCallback
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.app.main.message.showReportSheet
import cn.com.cybetix.pick.app.main.message.viewholder.MessageNotificationViewHolder
import app.chat.model.Chatter
import cn.com.cybetix.pick.app.message.model.NotificationModel
import app.message.widget.MoreListPopupWindow
import app.message.widget.ItemClickChecker as OnItemTouchClickHelper
import cn.com.cybetix.pick.app.message.widget.SimpleOnItemTouchListener
import cn.com.cybetix.pick.app.report.Reason
import app.report.ReportRepository
import app.ui.state.StateLayout
import app.ui.state.TitleBarComponent as TitleBar
import app.ui.state.createBackButton as backButton
import app.ui.state.setOnBackClickListener as bindBackButton
import app.util2.ErrorConsumerHolder
import app.util2.ToastUtils
import app.util2.WindowUtils
import app.net.ApiException
import app.net.ErrorHandler
import cn.com.cybetix.pick.utils.ActivityDisposable
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/** `disposable += d` adds d to the screen's disposables. */
private operator fun ActivityDisposable.plusAssign(d: io.reactivex.disposables.Disposable) { add(d) }

/**
 * Acts as the RecentMessageCallback for its own adapter, so row clicks from the view holders come
 * back to onValueChanged here.
 */
class StrangerHelloActivity : AppCompatActivity(), RecentMessageCallback {

    /**
     * Every Rx subscription made by this screen is added here through the plusAssign operator
     * above.
     */
    private val disposable by lazy { ActivityDisposable(this) }

    /**
     * Shows the empty state whenever removals, range changes or a full change leave the adapter
     * with no rows. Inserts and moves can never bring the count to zero, so those callbacks do
     * nothing.
     */
    private val observer: RecyclerView.AdapterDataObserver by lazy {
        object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // AsyncListDiffer reports a list cleared by removeByUserId as a removed range, so
                // this is the case that shows the empty view after the last row is deleted.
                if (adapter.itemCount == 0) {
                    // stateView is only assigned near the end of onCreate, so any callback that
                    // arrives earlier does nothing here.
                    stateView?.showEmpty()
                }
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {

            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (adapter.itemCount == 0) {
                    stateView?.showEmpty()
                }
            }

            override fun onChanged() {
                if (adapter.itemCount == 0) {
                    stateView?.showEmpty()
                }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            }
        }
    }

    /**
     * The adapter is registered with the observer as soon as it is first built, so empty-state
     * handling applies from the first list it is given.
     */
    private val adapter by lazy {
        MessageAdapter().apply {
            clickListener = this@StrangerHelloActivity
            registerAdapterDataObserver(observer)
        }
    }

    private var stateView: StateLayout? = null

    /**
     * The same listener instance is added and removed by showMenu, onCreate and onDestroy;
     * removeOnItemTouchListener only works when given that same object.
     */
    private val onItemTouchListener by lazy {
        object : SimpleOnItemTouchListener() {

            private val helper by lazy { OnItemTouchClickHelper() }

            override fun onChildLongPress(
                viewHolder: RecyclerView.ViewHolder,
                view: View,
                e: MotionEvent
            ) {
                showMenu(viewHolder, e)
            }

            override fun onChildTouch(
                viewHolder: RecyclerView.ViewHolder,
                view: View,
                event: MotionEvent
            ): Boolean {
                // Whatever the helper's check returns is passed back as this callback's result.
                return helper.check(viewHolder, view)
            }

        }
    }

    /**
     * Holds the popup that is showing, so a new long press or onDestroy can dismiss it first.
     */
    private var menuPopup: MoreListPopupWindow? = null

    /**
     * Read once from EXTRA_DATA, as written by createIntent; it is null if the extra is missing,
     * and then loadMessages subscribes to nothing.
     */
    private val messages: List<RecentMessage>? by lazy {
        intent.getParcelableArrayListExtra<RecentMessage>(
            EXTRA_DATA
        )
    }

    /**
     * A null message is ignored. Otherwise the report reasons are fetched first, and the report
     * sheet opens only after they arrive; a failure is shown through ErrorHandler.
     */
    private fun reportMessage(message: RecentMessage?) {
        message?.let {
            disposable += ReportRepository.fetchReasons(1)
                .subscribe({
                    onReasonsLoaded(message, it)
                }) { ErrorHandler.showError(this, it) }
        }
    }

    private fun onReasonsLoaded(recent: RecentMessage, it: List<Reason>) {
        // The sender's userId must be present and numeric, because it is unwrapped with !! and
        // converted to Long for the report sheet.
        showReportSheet(this, recent.userId!!.toLong(), it, disposable)
    }

    override fun onMessageResult(position: Int, message: String?) {
    }

    /**
     * Messages without a userId are ignored. Unread counts are cleared in both the model and the
     * row, and the row is redrawn before the chat opens, so the cleared badge shows when the user
     * comes back.
     */
    override fun onValueChanged(position: Int, message: RecentMessage?) {
        if (message != null && !message.userId.isNullOrEmpty()) {
            NotificationModel.clearUnreadCount2(message.userId.toLong())
            message.clearUnreadCount()
            adapter.notifyItemChanged(position)
            startActivityForResult(
                ChatMessageP2PActivity.createIntent(
                    this, Chatter(
                        message.userId.toLong(), message.name, message.avatar
                    )
                ), REQUEST_CHAT
            )
        }
    }

    /**
     * layoutPosition can point past the current list while a diff is being applied; getItem then
     * returns null and no menu opens.
     */
    private fun showMenu(viewHolder: RecyclerView.ViewHolder, e: MotionEvent) {
        val item = adapter.getItem(viewHolder.layoutPosition)

        item?.message?.let { data ->
            menuPopup?.dismiss()
            // A new popup is built for every long press, and the previous one is dismissed first
            // so that only one is ever showing.
            MoreListPopupWindow(this).run {
                setItems(arrayListOf("举报", "删除"))
                // Index 0 is the first menu entry and reports the message; index 1 is the second
                // entry and deletes it. Any other index does nothing.
                setItemClickListener { index, _ ->
                    if (index == 0) {
                        reportMessage(data)
                    } else if (index == 1) {
                        removeMessage(data)
                    }
                }
                setDismissListener {
                    // Re-attach the touch listener shortly after the menu closes
                    disposable += Observable.timer(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(onItemTouchListener)
                        }, ErrorConsumerHolder.errorConsumer)
                }
                // Detaching the row touch listener while the menu is up stops touches on the list
                // from starting another long press under the popup.
                findViewById<RecyclerView>(R.id.recycler_view).removeOnItemTouchListener(
                    onItemTouchListener
                )
                // The popup is anchored to the pressed row at the touch's x position, with a fixed
                // y offset of -100.
                show(viewHolder.itemView, e.x, -100f)
                menuPopup = this
            }
        }
    }

    /**
     * The row is removed only when the delete call emits true. If it emits false the list stays as
     * it is, and errors are shown through ErrorHandler.
     */
    private fun removeMessage(data: RecentMessage?) {
        data?.let {
            disposable += NotificationModel.deleteRecentMessage(this, data)
                .subscribe({
                    if (it) {
                        data.userId?.let { userId -> adapter.removeByUserId(userId) }
                    }
                }, {
                    ErrorHandler.showError(this, it)
                })
        }
    }

    /**
     * The loading state is shown only while the list is empty, so a retry over rows that are
     * already visible does not hide them.
     */
    private fun loadMessages() {
        if (adapter.itemCount == 0) {
            stateView?.showLoading()
        }
        messages?.let { list ->
            disposable += NotificationModel.buildRecentList(list)
                .subscribe({
                    // An empty result shows the empty view if nothing is listed yet; otherwise the
                    // current rows stay and a toast tells the user. Any other result replaces the
                    // list and shows the content.
                    if (it != null && it.isEmpty()) {
                        if (adapter.itemCount == 0) {
                            stateView?.showEmpty()
                        } else {
                            ToastUtils.showTextResource(R.string.num_empty)
                        }
                    } else {
                        adapter.submitMessages(it)
                        stateView?.showCustom()
                    }
                }) {
                    // With no rows yet, IO and other errors switch to the error view, whose click
                    // retries. ApiException is only shown through ErrorHandler. Once rows exist,
                    // every error goes to ErrorHandler.
                    if (adapter.itemCount == 0) {
                        when (it) {
                            is IOException -> stateView?.showError()
                            is ApiException -> {
                                ErrorHandler.showError(this, it)
                            }
                            else -> stateView?.showError()
                        }
                    } else {
                        ErrorHandler.showError(this, it)
                    }
                }
        }
    }

    /**
     * When a chat returns RESULT_OK, that conversation leaves this list. For example, with three
     * rows, finishing the chat with user 42 removes user 42's row and leaves two. If it was the
     * last row, this screen finishes with RESULT_OK instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHAT && resultCode == Activity.RESULT_OK && data != null) {
            val userId = ChatMessageP2PActivity.getChatterId(
                data
            )
            if (adapter.itemCount == 1) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                adapter.removeByUserId(userId.toString())
            }
        }
    }

    /**
     * Keeps its rows in an AsyncListDiffer, which diffs each submitted list off the main thread
     * and then sends the changes to this adapter, so the current list can lag a moment behind the
     * last submit.
     */
    class MessageAdapter : RecyclerView.Adapter<MessageNotificationViewHolder>() {

        private val differ by lazy { AsyncListDiffer<Data>(this, DiffCallback()) }

        var clickListener: RecentMessageCallback? = null

        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * Every row whose message has this userId is dropped, including duplicates: removing "a"
         * from [a, b, a] leaves [b]. Rows with a null message always stay.
         */
        fun removeByUserId(userId: String) {
            val tmp = java.util.ArrayList(differ.currentList)
            val messages = java.util.ArrayList<Data>()
            tmp.forEach { message ->
                if (message.message?.userId != userId) {
                    messages.add(message)
                }
            }
            differ.submitList(messages)
        }

        /**
         * Returns null rather than throwing for positions outside the list, such as
         * RecyclerView.NO_POSITION (-1).
         */
        fun getItem(position: Int): Data? {
            val list = differ.currentList
            return list.getOrNull(position)
        }

        /**
         * Every row from one call gets the same timestamp. Passing null clears the list, which the
         * observer turns into the empty state.
         */
        fun submitMessages(messages: List<RecentMessage>?) {
            val time = System.currentTimeMillis()
            // Copy of the current list, not used further
            java.util.ArrayList<Data>().addAll(differ.currentList)
            differ.submitList(messages?.map { Data(it, time) })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MessageNotificationViewHolder {
            // The shared clickListener goes into each holder, so clicks reach the activity's
            // onValueChanged.
            return MessageNotificationViewHolder.create(
                parent,
                clickListener
            )
        }

        override fun onBindViewHolder(status: MessageNotificationViewHolder, position: Int) {
            if (position < 0 || differ.currentList.size < position) return

            val item = differ.currentList[position]

            // Rows whose message is null are left unbound.
            item.message?.let { status.bind(it, item.time) }
        }

        override fun onBindViewHolder(
            holder: MessageNotificationViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // An empty payload list means a full rebind. Otherwise only the first payload is used,
            // and only a Long payload (the row's new timestamp from DiffCallback) refreshes the
            // time.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                when (val time = payloads[0]) {
                    is Long -> {
                        holder.updateTime(time)
                    }
                }
            }
        }
    }

    /**
     * Rows are the same item when their userId matches, and unchanged when their message time
     * matches. submitMessages stamps every row with a new time, yet only rows whose message time
     * changed get a partial rebind.
     */
    class DiffCallback : DiffUtil.ItemCallback<Data>() {

        override fun areItemsTheSame(
            oldItem: Data,
            newItem: Data
        ): Boolean {
            return oldItem.message?.userId == newItem.message?.userId
        }

        override fun areContentsTheSame(
            oldItem: Data,
            newItem: Data
        ): Boolean {
            return oldItem.message?.time == newItem.message?.time
        }

        override fun getChangePayload(
            oldItem: Data,
            newItem: Data
        ): Any? {
            // Called only for rows with the same userId and a different message time; the
            // wrapper's time becomes the payload that onBindViewHolder passes to updateTime.
            return newItem.time
        }
    }

    /**
     * Pairs a message with the time at which its list was submitted, which is shown through bind
     * and updateTime.
     */
    data class Data(
        val message: RecentMessage?,
        val time: Long
    )


    /**
     * Builds the whole view tree in code. The StateLayout builders supply the title bar, the error
     * view, the empty view and the list layout; the tree is wrapped in a swipe-back layout.
     * Loading starts last, after stateView is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ui = AnkoContext.create(this, false)
        val stateLayout = StateLayout()

        stateLayout.apply {
            setContentBuilder {
                val titleBar = TitleBar()
                titleBar.setCenterViewBuilder {
                    val title = getString(R.string.notification_stranger_name)
                    // The title text is centered, bold and limited to one line; tapping it scrolls
                    // the list back to the top.
                    val titleUi = AnkoContext.create(it)
                    titleUi.textView {
                        gravity = Gravity.CENTER
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                        textColor = Color.BLACK
                        typeface = Typeface.DEFAULT_BOLD
                        maxLines = 1
                        text = title
                    }.apply {
                        setOnClickListener {
                            this@StrangerHelloActivity.findViewById<RecyclerView>(R.id.recycler_view)?.let {
                                WindowUtils.scrollToTop(it, 30)
                            }
                        }
                    }
                }
                titleBar.setLeftViewBuilder {
                    titleBar.backButton {
                        this@StrangerHelloActivity.bindBackButton(this)
                    }
                }
                titleBar.createView(AnkoContext.create(this))
            }

            // The whole error layout is clickable and calls loadMessages again, which shows the
            // loading state while the list is still empty.
            setErrorBuilder {
                val errorUi = AnkoContext.create(this)
                errorUi.verticalLayout {
                    layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity = Gravity.CENTER
                        }
                    setPadding(dip(64), dip(64), dip(64), dip(64))
                    textView {
                        layoutParams =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                gravity = Gravity.CENTER
                            }
                        gravity = Gravity.CENTER
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.statis_error, 0, 0)
                        compoundDrawablePadding = dip(8)
                        text = "网络异常，加载失败"
                        textColorResource = R.color.text_hint
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    }
                    textView {
                        layoutParams =
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                topMargin = dip(6)
                                gravity = Gravity.CENTER
                            }
                        text = "重试"
                        typeface = Typeface.DEFAULT_BOLD
                        textColorResource = R.color.text_highlight
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    }
                }.apply {
                    setOnClickListener {
                        loadMessages()
                    }
                }
            }

            setEmptyBuilder {
                val emptyUi = AnkoContext.create(this)
                emptyUi.textView {
                    layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity = Gravity.CENTER
                        }
                    gravity = Gravity.CENTER
                    setPadding(dip(32), 0, dip(32), 0)
                    compoundDrawablePadding = dip(16)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    textColorResource = R.color.text_hint
                    setLineSpacing(dip(4).toFloat(), lineSpacingMultiplier)
                }.apply {
                    textResource = R.string.notification_stranger_empty
                    setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_box, 0, 0)
                }
            }

            // The adapter and the row touch listener are attached only once the custom list layout
            // inflates R.id.recycler_view.
            setCustomLayout(R.layout.state_recent_custom) {
                this@StrangerHelloActivity.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
                this@StrangerHelloActivity.findViewById<RecyclerView>(R.id.recycler_view)
                    .addOnItemTouchListener(onItemTouchListener)
            }
        }

        val swipeBackLayout = ui.ankoView({ SodaSwipeBackLayout(it) }, 0) {
            addView(stateLayout.createView(ui))
        }
        setContentView(swipeBackLayout)

        /**
         * stateView is assigned only now, so state changes asked for during the building above
         * were no-ops.
         */
        stateView = stateLayout

        WindowUtils.applyStatusBarStyle(this)
        WindowUtils.setNavigationBarColorDefault(this)
        WindowUtils.setLightStatusBar(this)

        loadMessages()
    }

    /**
     * Detaches everything that points back at the activity: the adapter observer, the click
     * callback, the touch listener and any popup still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterAdapterDataObserver(observer)
        adapter.clickListener = null
        findViewById<RecyclerView>(R.id.recycler_view)?.removeOnItemTouchListener(
            onItemTouchListener
        )
        menuPopup?.dismiss()
    }

    companion object Launcher {
        const val EXTRA_DATA = "extra_data"

        const val REQUEST_CHAT = 438

        /**
         * Puts the messages into the Intent under EXTRA_DATA; they are read back by the messages
         * property. Each RecentMessage must be Parcelable to travel in an extra.
         */
        fun createIntent(context: Context, messages: java.util.ArrayList<RecentMessage>): Intent {
            val intent = Intent(context, StrangerHelloActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_DATA, messages)
            return intent
        }
    }
}
