/*
 * Runs a one-to-one chat screen. It reads a Chatter from the launching intent and refreshes the
 * signed-in account, then builds a ChatMessageModel; the model's first history page decides
 * whether the stranger panel or the message list is shown. Model and adapter events come back
 * through the overriding listener methods into ChatMessageP2PAdapter, while the data observer and
 * onMessagesAdded keep the list pinned to the bottom when that fits. The chatter's UserInfo is
 * cached in selfUserInfo by fetchUserInfo, and the text, voice and album paths check
 * FriendStatusHelper.getFriendStatus on it before sending. Most Rx subscriptions are added to one
 * ActivityDisposable.
 */
package cn.com.cybetix.pick.app.message

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import account.api.AccountManager
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.album.AlbumActivity
import app.chat.model.Chatter
import app.chat.model.SDMessage
import app.account.status.FriendStatusHelper
import cn.com.cybetix.pick.app.message.model.ChatMessageModel
import cn.com.cybetix.pick.app.message.model.NIMAudioPlayerHelper
import cn.com.cybetix.pick.app.message.widget.MessageEditInputPanel
import app.message.widget.MoreListPopupWindow
import app.message.widget.ItemClickChecker as OnItemTouchClickHelper
import cn.com.cybetix.pick.app.message.widget.SimpleOnItemTouchListener
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import app.profile.api.UserRelationRepository
import app.report.ReportRepository
import app.util2.ClickableLinkSpan
import app.util2.CommonUtils
import app.util2.ImageLoader
import app.util2.ToastUtils
import cn.com.cybetix.pick.common.applyStatusBarStyle
import app.util2.PickDialogs.iconTextItem as createSheetItem
import app.util2.WindowUtils.getAvatarUrl
import cn.com.cybetix.pick.common.setStatusBarColorAndStyle
import app.net.ErrorHandler
import cn.com.cybetix.pick.sys.PermissionModel
import app.core.callback.ValueCallback2
import app.util2.ErrorConsumerHolder
import cn.com.cybetix.pick.utils.ActivityDisposable
import cn.com.cybetix.pick.widget.SBottomSheetDialog
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_chat_message_p2p.*

/** `disposable += d` adds d to the screen's disposables. */
private operator fun ActivityDisposable.plusAssign(d: io.reactivex.disposables.Disposable) { add(d) }

/**
 * The activity is its own listener twice over: it is passed to the adapter through setListener and
 * to the model as the last ChatMessageModel constructor argument, so the overriding methods below
 * are called from both.
 */
class ChatMessageP2PActivity : AppCompatActivity(), ChatMessageModel.MessageListener, ChatMessageP2PAdapter.MessageListener {

    companion object Launcher {
        /**
         * The Chatter is stored as a Parcelable under "extra_data". onCreate reads it back under
         * the same key and finishes the screen when it is absent or has id 0.
         */
        fun createIntent(context: Context, chatter: Chatter): Intent {
            return Intent(context, ChatMessageP2PActivity::class.java).apply {
                putExtra("extra_data", chatter)
            }
        }

        /**
         * Reads a Long under "extra_data", which is what sendText puts in the result intent (the
         * chatter id), not the Chatter that createIntent stores under that key. A missing extra
         * gives 0.
         */
        fun getChatterId(data: Intent) = data.getLongExtra("extra_data", 0)
    }

    /**
     * Inflated from stranger_view_stub on the first showStrangerView call, and hidden again by
     * showMessageList.
     */
    private var bottomView: View? = null
    /**
     * Holds the inflated data_view_stub. Once it is non-null, the list setup in showMessageList is
     * skipped, so that wiring runs only once.
     */
    private var dataView: View? = null
    /**
     * Null after onCreate only when the screen is finishing; a Chatter with id 0 is treated as
     * missing.
     */
    private var chatter: Chatter? = null
    /**
     * Cache of the chatter's UserInfo. It is filled by fetchUserInfo and by the two relation
     * actions in showProfileSheet, and every friend-status check reads it.
     */
    private var selfUserInfo: UserInfo? = null
    /**
     * Receives the account returned by AccountManager.refreshSelfInfo in onCreate;
     * showStrangerView compares its gender with that of selfUserInfo.
     */
    private var peerUserInfo: UserInfo? = null
    /**
     * Created in setChatModel only after the account refresh succeeds. Until then, pull-to-refresh
     * just ends and the ?. calls that send messages do nothing.
     */
    private var chatModel: ChatMessageModel? = null
    /**
     * Keeps fetchUserInfo to one loadUserInfo request at a time; it is cleared on both success and
     * failure.
     */
    private var isLoadingProfile = false
    private var bottomSheetDialog: SBottomSheetDialog? = null
    /**
     * Collects the screen's Rx subscriptions through the plusAssign operator above.
     */
    private val disposable by lazy {
        ActivityDisposable(this)
    }

    /**
     * The first access registers observer and makes this activity the row listener;
     * clickableSpanClickListener handles links inside message text.
     */
    private val adapter: ChatMessageP2PAdapter by lazy {
        ChatMessageP2PAdapter(this).apply {
            registerAdapterDataObserver(observer)
            setListener(this@ChatMessageP2PActivity)
            setConfig(clickableSpanClickListener)
        }
    }
    /**
     * Only the newest popup is kept, so a new long press dismisses the previous one first, and
     * onDestroy closes whatever is still open.
     */
    private var messageMenu: MoreListPopupWindow? = null

    /**
     * A single instance is kept because showMessageMenu removes and re-adds this same object.
     */
    private val onItemTouchListener by lazy {
        ItemTouchListener(this)
    }

    /**
     * The playback callbacks keep the adapter's playing state in step with the helper: a start
     * selects the message row and a stop clears it.
     */
    private val playerHelper by lazy {
        NIMAudioPlayerHelper(this).apply {
            playbackListener = (object : NIMAudioPlayerHelper.PlaybackListener {
                override fun onPlaybackStopped(message: IMMessage) {
                    adapter.stopPlaying(message)
                }

                override fun onPlaybackStarted(message: IMMessage) {
                    adapter.selectMessage(message)
                }
            })
        }
    }

    /**
     * Only insertions are acted on; the other callbacks are left empty.
     */
    private val observer by lazy {
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Acts only when the inserted range reaches the end of the list, that is, on
                // appends. Example: with 10 rows, 3 inserted at 10 gives 10+3 == 13 and is
                // checked, while 20 older rows prepended at 0 give 20 != 30 and are ignored.
                if (positionStart + itemCount == adapter.itemCount) {
                    val last = adapter.getLastMessage()
                    if (last != null) {
                        // Outgoing messages jump to the bottom no matter where the user has
                        // scrolled.
                        if (last.message.direct == MsgDirectionEnum.Out) {
                            // the last message added by us
                            recycler_view?.scrollToPosition(adapter.itemCount - 1)
                        } else {
                            // This check runs after the insert, so it compares against the old
                            // last position. With 10 items before and position 9 the last one
                            // completely visible, the list scrolls.
                            val lm = recycler_view?.layoutManager as? LinearLayoutManager
                            if (lm != null && lm.findLastCompletelyVisibleItemPosition() >= positionStart - 1) {
                                recycler_view?.scrollToPosition(adapter.itemCount - 1)
                            }
                        }
                    }
                }
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {

            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            }
        }
    }

    /**
     * True when the last row is fully on screen. Example: with 10 rows, a last completely visible
     * position of 9 gives 9 >= 9 and true, and 7 gives false. An empty list gives -1 >= -1, which
     * is also true.
     */
    private val isLastItemVisible: Boolean
        get() {
            val recyclerView = recycler_view ?: return false
            val mLinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            val pos = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
            val itemCount = adapter.itemCount
            return pos >= itemCount - 1
        }

    private val clickableSpanClickListener by lazy { LinkClickListener() }

    /**
     * Falls back to 0 when there is no chatter, the same id onCreate rejects.
     */
    val chatterId: Long
        get() = chatter?.id ?: 0L

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The input panel sees each key event first, so Back can be handled by the panel before
        // the activity's default handling. Only events the panel does not consume reach super.
        val eventConsumed = message_input_panel?.handleBackKey(event) ?: false
        return if (eventConsumed) {
            true
        } else super.dispatchKeyEvent(event)
    }

    /**
     * Switches to the conversation: it hides the stranger panel, shows the input panel and, on the
     * first call, inflates and wires the list. Later calls only change visibility, which is why
     * onMessagesAdded can call it for every batch.
     */
    fun showMessageList() {
        bottomView?.visibility = View.GONE

        message_input_panel?.visibility = View.VISIBLE
        if (dataView == null) {
            val view = findViewById<ViewStub>(R.id.data_view_stub)?.inflate()
            // When inflate returns null, dataView stays null and the next call tries again.
            if (view != null) {
                message_input_panel?.attachTouchDismissListener(recycler_view)
                // These touch listeners return false, so the touch still goes on to scrolling and
                // row handling after the emoji panel is hidden.
                refresh_layout.setOnTouchListener { _, _ ->
                    message_input_panel?.hideEmojiPanel()
                    false
                }
                recycler_view.setOnTouchListener { _, _ ->
                    message_input_panel?.hideEmojiPanel()
                    false
                }
                recycler_view.adapter = adapter
                recycler_view.addOnItemTouchListener(onItemTouchListener)
                (recycler_view.layoutManager as? LinearLayoutManager)?.stackFromEnd = true
                // Pull-to-refresh loads older messages before the first row currently shown. With
                // no model yet, it only stops the spinner.
                refresh_layout.setOnRefreshListener(OnRefreshListener { layout ->
                    val model = chatModel
                    if (model == null) {
                        layout.finishRefresh()
                    } else {
                        // The adapter's first message is the anchor, so each pull fetches the page
                        // just above what is loaded.
                        model.queryHistory(adapter.getFirstMessage(), object : ChatMessageModel.HistoryCallback {
                            override fun onHistoryLoaded(list: List<SDMessage>) {
                                layout.finishRefresh()
                                // An empty page and a page of fewer than 20 both take the setEnableRefresh(false)
                                // branch. A full page of 20 leaves it out, and an empty page also
                                // shows a notice.
                                if (list.isEmpty()) {
                                    layout.setEnableRefresh(false)
                                    ToastUtils.showTextResource(2131755432)
                                } else if (list.size < 20) {
                                    layout.setEnableRefresh(false)
                                    adapter.prependMessages(list)
                                } else {
                                    adapter.prependMessages(list)
                                }
                            }
                        })
                    }
                })
                recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Spacing above each row comes from the adapter for its position.
                        val position = parent.getChildAdapterPosition(view)
                        // getChildAdapterPosition returns -1 for a view being removed; it gets no gap.
                        outRect.top = if (position < 0) 0 else adapter.getItemSpacing(position)
                    }
                })
            }
            dataView = view
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 556 is the request code onMoreClicked uses to open AlbumActivity, so only album results
        // pass.
        if (requestCode == 556 && resultCode == Activity.RESULT_OK && data != null) {
            // sends the picked images one by one, 800 ms apart
            disposable += Observable
                .zip(
                    Observable.fromIterable(AlbumActivity.getSelectedItems(data)?.map { it.path ?: "" }),
                    Observable.interval(800L, TimeUnit.MILLISECONDS),
                    BiFunction<String, Long, String> { path, _ -> path }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> {
                    // Example: three picked images are sent at about 800, 1600 and 2400 ms, each
                    // on the main thread. The empty error consumer ignores failures.
                    chatModel?.sendImage(it)
                }, Consumer<Throwable> { })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatter = intent.getParcelableExtra<Chatter>("extra_data")
        // A Chatter whose id is 0 is turned into null, so the screen closes just as it would with
        // no extra.
        chatter = chatter?.let { it.takeIf { it.id != 0L } }
        if (chatter == null) {
            finish()
            return
        }
        setStatusBarColorAndStyle(Color.WHITE)
        setContentView(2131493017)
        applyStatusBarStyle()

        // share() lets one click stream feed both buffer and debounce. Each buffer closes after
        // 300 ms with no click, so a burst of taps arrives as one list.
        val titleBarClick = RxView.clicks(tv_title).share()
        disposable += titleBarClick
            .buffer(titleBarClick.debounce(300L, TimeUnit.MILLISECONDS))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

            }
        btn_back.setOnClickListener {
            onBackPressed()
        }
        // The options button first asks whether the chatter is on the blacklist, then opens the
        // sheet; its first item's label and confirm dialog depend on that answer. A failure shows
        // an error and opens nothing.
        btn_ok.setOnClickListener {
            val current = chatter
            if (current != null) {
                disposable += UserRelationRepository.isInBlackList2(current.id)
                    .subscribe(Consumer<Boolean> {
                        showProfileSheet(it)
                    }, Consumer<Throwable> {
                        ErrorHandler.showError(this@ChatMessageP2PActivity, it)
                    })
            }
        }

        // The input panel needs the activity before any of its listeners or panels are used.
        message_input_panel?.setActivity(this)
        title_bar.setOnTouchListener { _, _ ->
            message_input_panel?.hideEmojiPanel()
            false
        }
        tv_title.setOnTouchListener { _, _ ->
            message_input_panel?.hideEmojiPanel()
            false
        }

        // Title and online text start from the intent's Chatter; fetchUserInfo later replaces the
        // online text with the loaded lastOnlineMsg.
        tv_title.text = chatter?.name
        setOnlineStatus(chatter?.lastOnlineMsg)

        // The model cannot be built until refreshSelfInfo returns. Its result is stored in
        // peerUserInfo and turned into the second Chatter for setChatModel, and a failure closes
        // the screen.
        disposable += AccountManager.refreshSelfInfo()
            .subscribe(
                Consumer<UserInfo> {
                    peerUserInfo = it
                    val ch = chatter
                    if (ch != null) {
                        setChatModel(ch, Chatter.fromUserInfo(it))
                    }
                }, Consumer<Throwable> {
                    finish()
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the shared row touch listener and closes any open message popup along with the
        // screen.
        recycler_view?.removeOnItemTouchListener(onItemTouchListener)
        messageMenu?.dismiss()
    }

    private fun showStrangerView() {
        if (bottomView == null) {
            // The stub is inflated only once; later calls reuse bottomView.
            bottomView = findViewById<ViewStub>(R.id.stranger_view_stub).inflate()
        }

        message_input_panel?.visibility = View.VISIBLE
        bottomView?.visibility = View.VISIBLE
        bottomView?.apply {
            // Avatar, tag and text come from the cached selfUserInfo, and the avatar background
            // falls back to white when no color is set.
            Glide.with(this).load(getAvatarUrl(selfUserInfo))
                .apply(ImageLoader.colorOptions(selfUserInfo?.avatarBackgroundColor?.color ?: Color.WHITE))
                .into(avatar)
            // Gender 1 selects one tag; any other value, null included, selects the other.
            if (selfUserInfo?.gender == 1) {
                tv_tag.text = getString(2131755404)
            } else {
                tv_tag.text = getString(2131755403)
            }
            // The second text needs peerUserInfo gender 1 and selfUserInfo gender 0 together; a
            // null on either side takes the else branch.
            if (peerUserInfo?.gender == 1 && selfUserInfo?.gender == 0) {
                tv_content.text = getString(2131755402)
            } else {
                tv_content.text = getString(2131755405)
            }
        }
    }

    private fun copyToClipboard(text: String) {
        (getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager)?.run {
            this.setPrimaryClip(ClipData.newPlainText("", text))
        }
        // The toast appears even when no ClipboardManager is returned.
        ToastUtils.showFormat("已复制")
    }

    private fun copyMessageText(message: SDMessage) {
        // Only text messages are copied; other types do nothing.
        if (message.message.msgType == MsgTypeEnum.text) {
            copyToClipboard(message.message.content)
        }
    }

    private fun setOnlineStatus(text: String?) {
        // Only an empty string hides the label. Null falls through to the else branch, which shows
        // the label with empty text.
        if (text != null && text.isEmpty()) {
            tv_online.visibility = View.GONE
        } else {
            tv_online.text = text
            tv_online.visibility = View.VISIBLE
        }
    }

    private fun deleteMessage(message: SDMessage) {
        // The row leaves the adapter only through onMessageRemoved, not here.
        chatModel?.deleteMessage(message.message)
    }

    private fun showProfileSheet(isBlack: Boolean) {
        // The sheet needs the chatter's UserInfo. When fetchUserInfo yields null because a load is
        // already running, nothing is shown. The sheet holds two items, the blacklist action and
        // report.
        fetchUserInfo(Consumer<UserInfo?> { info ->
            if (info == null) {
                return@Consumer
            }
            val items = ArrayList<SBottomSheetDialog.Item>(if (isBlack) 3 else 4)
            val blackItem = object : SBottomSheetDialog.Item() {
                override fun onBind(view: TextView) {
                    view.setCompoundDrawablesWithIntrinsicBounds(2131624096, 0, 0, 0)
                    view.setTextSize(1, 16.0f)
                    // isBlack picks both this label and which confirm dialog the item opens below.
                    view.setText(if (isBlack) 2131755511 else 2131755510)
                    view.setTextColor(ContextCompat.getColor(view.context, 2131099818))
                }
            }
            blackItem.setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
                override fun onItemClick(view: TextView) {
                    if (isBlack) {
                        val builder = AlertDialog.Builder(this@ChatMessageP2PActivity)
                        builder.setMessage(2131755507)
                        builder.setPositiveButton(2131755480, DialogInterface.OnClickListener { _, _ ->
                            disposable += UserRelationRepository.loadProfile(info.userId)
                                .subscribe(Consumer<UserInfo> {
                                    // The returned profile replaces the cached selfUserInfo, which
                                    // later friend-status checks read.
                                    selfUserInfo = it
                                    ToastUtils.showTextResource(2131755523)
                                }, Consumer<Throwable> {
                                    ErrorHandler.showError(this@ChatMessageP2PActivity, it)
                                })
                        })
                        builder.setNegativeButton(2131755276, null)
                        builder.show2()
                    } else {
                        val builder = AlertDialog.Builder(this@ChatMessageP2PActivity)
                        builder.setTitle(2131755505)
                        builder.setMessage(2131755504)
                        builder.setPositiveButton(2131755503, DialogInterface.OnClickListener { _, _ ->
                            disposable += UserRelationRepository.loadProfileWithRelation(info.userId)
                                .subscribe(Consumer<UserInfo> {
                                    // Same as the other branch, but this path also hides the emoji
                                    // panel after the cache is replaced.
                                    selfUserInfo = it
                                    message_input_panel.hideEmojiPanel()
                                    ToastUtils.showTextResource(2131755506)
                                }, Consumer<Throwable> {
                                    ErrorHandler.showError(this@ChatMessageP2PActivity, it)
                                })
                        })
                        builder.setNegativeButton(2131755276, null)
                        builder.show2()
                    }
                }
            })
            items.add(blackItem)
            val reportItem = createSheetItem(2131755245)
            reportItem.setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
                override fun onItemClick(view: TextView) {
                    ReportRepository.fetchContentWithDefaultType(info.userId)
                        .subscribe(Consumer<String> {
                            // An empty server text falls back to a fixed toast; any other text is
                            // shown as returned.
                            if (TextUtils.isEmpty(it)) {
                                ToastUtils.showFormat("举报成功")
                            } else {
                                ToastUtils.showFormat(it)
                            }
                        }, Consumer<Throwable> {
                            ErrorHandler.showError(this@ChatMessageP2PActivity, it)
                        })
                }
            })
            items.add(reportItem)
            val dialog = SBottomSheetDialog(this)
            dialog.setItems(items)
            bottomSheetDialog = dialog
            bottomSheetDialog?.show()
        })
    }

    private fun showMessageMenu(holder: RecyclerView.ViewHolder, view: View, event: MotionEvent) {
        // The row is found by layoutPosition. A position with no message, or a message whose type
        // is not valid, opens no menu.
        val message = adapter.getMessages().getOrNull(holder.layoutPosition) ?: return
        if (!message.isValidType) {
            return
        }
        messageMenu?.dismiss()
        val menu = MoreListPopupWindow(this)
        when (message.type) {
            // Types 0 and 1 get copy and delete; types 2 to 5, 20 and 22 get delete only.
            0, 1 -> {
                menu.setItems(arrayListOf("复制", "删除"))
                menu.setItemClickListener(object : ValueCallback2<Any> {
                    override fun onValueChanged(position: Int, item: Any?) {
                        // The positions follow the item order set just above: 0 copies and 1
                        // deletes.
                        if (position == 0) {
                            copyMessageText(message)
                        } else if (position == 1) {
                            deleteMessage(message)
                        }
                    }
                })
            }
            2, 3, 4, 5, 20, 22 -> {
                menu.setItems(arrayListOf("删除"))
                menu.setItemClickListener(object : ValueCallback2<Any> {
                    override fun onValueChanged(position: Int, item: Any?) {
                        // With a single entry, any position deletes.
                        deleteMessage(message)
                    }
                })
            }
        }
        // the touch listener is attached again shortly after the menu is dismissed
        menu.setDismissListener {
            disposable += Observable.timer(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    recycler_view.addOnItemTouchListener(onItemTouchListener)
                }, ErrorConsumerHolder.errorConsumer)
        }
        // While the popup is shown, the list gets no row touch or long-press handling; the dismiss
        // listener above adds it back 100 ms after the popup closes.
        recycler_view.removeOnItemTouchListener(onItemTouchListener)
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        // Example for the vertical offset: a view at screen y 500 with height 80, touched at rawY
        // 620, gives 620 - 500 - 80 = 40.
        menu.show(view, event.x - loc[0], event.rawY - loc[1] - view.height)
        messageMenu = menu
    }

    override fun onMessageSending(message: SDMessage) {
        // The model's in-flight update replaces the matching row so its state is redrawn.
        adapter.replaceMessage(message)
    }

    override fun onItemEntry(position: Int, message: SDMessage) {
        // Builds the gallery from image messages only and finds where the tapped one falls among
        // them. Example: rows [text, image A, image B] with B tapped take pos to 0 at A and 1 at
        // B, so index is 1. With no match, the viewer opens at 0.
        val list = adapter.getMessages()
        val data = ArrayList<ImageAttachment>()
        var pos = -1
        var index = 0
        list.forEach {
            if (it != null && it.message.msgType == MsgTypeEnum.image && it.message.attachment is ImageAttachment) {
                pos++
                data.add(it.message.attachment as ImageAttachment)
                if (it.message.isTheSame(message.message)) {
                    index = pos
                }
            }
        }
        ChatMessagePhotoActivity.start(this, data, index)
    }

    /**
     * Callback contract: cached info is returned at once; while a load is running, null is
     * returned at once; otherwise the callback runs after the load. On a load failure the callback
     * is never called, and with no chatter nothing happens.
     */
    private fun fetchUserInfo(callback: Consumer<UserInfo?>?) {
        val current = chatter
        if (current != null) {
            val info = selfUserInfo
            if (info != null) {
                callback?.accept(info)
            } else {
                if (isLoadingProfile) {
                    callback?.accept(null)
                } else {
                    isLoadingProfile = true
                    disposable += UserRelationRepository.loadUserInfo(current.id)
                        .subscribe(Consumer<UserInfo> {
                            this.selfUserInfo = it
                            isLoadingProfile = false
                            callback?.accept(it)

                            // The online label is refreshed from the loaded info after the
                            // callback runs.
                            setOnlineStatus(it.lastOnlineMsg)
                        }, Consumer<Throwable> {
                            isLoadingProfile = false
                            ErrorHandler.showError(this@ChatMessageP2PActivity, it)
                        })
                }
            }
        }
    }

    /**
     * a1 is the Chatter from the intent and a2 is built from the refreshed account in onCreate.
     */
    private fun setChatModel(a1: Chatter, a2: Chatter) {
        chatModel = ChatMessageModel(this, a1, a2, this)
        // A null anchor asks for the newest page.
        chatModel?.queryHistory(null, object : ChatMessageModel.HistoryCallback {
            override fun onHistoryLoaded(list: List<SDMessage>) {
                if (list.isEmpty()) {
                    fetchUserInfo(Consumer<UserInfo?> {
                        if (it != null) {
                            val status = FriendStatusHelper.getRelationStatus(it)
                            // Only with empty history: relation status 1 or any negative value
                            // shows the stranger panel, and other values show the list.
                            if (status == 1 || status < 0) {
                                showStrangerView()
                            } else {
                                showMessageList()
                            }
                        }
                    })
                } else {
                    // With history present, the info is loaded in the background without a
                    // callback, so later status checks find a cache.
                    fetchUserInfo(null)
                    showMessageList()
                    adapter.prependMessages(list)
                }

                // The input listener is set only once the first history page returns.
                message_input_panel.setOnMessageInputListener(object : MessageEditInputPanel.OnMessageInputListener {
                    override fun onTextSent(text: String, pasteText: MutableList<String>) {
                        if (text != null) {
                            fetchUserInfo(Consumer<UserInfo?> {
                                if (it != null) {
                                    // Statuses 1, 2 or 11, and 10 each block sending with their
                                    // own toast, and any other value sends. canStartVoice,
                                    // onVoiceRecorded and onMoreClicked use the same mapping.
                                    when (FriendStatusHelper.getFriendStatus(it)) {
                                        1 -> ToastUtils.showFormat(getString(2131755408))
                                        2, 11 -> ToastUtils.showFormat(getString(2131755406))
                                        10 -> ToastUtils.showTextResource(2131755407)
                                        else -> sendText(text)
                                    }
                                }
                            })
                        }
                    }

                    override fun onInputFocused() {
                        recycler_view?.scrollToPosition(adapter.itemCount - 1)
                    }

                    override fun canStartVoice(): Boolean {
                        // This check has to answer at once, so it reads only the cache. Without a
                        // cache it starts a load and refuses to record this time.
                        val info = selfUserInfo
                        if (info != null) {
                            return when (FriendStatusHelper.getFriendStatus(info)) {
                                1 -> {
                                    ToastUtils.showFormat(getString(2131755408))
                                    false
                                }
                                2, 11 -> {
                                    ToastUtils.showFormat(getString(2131755406))
                                    false
                                }
                                10 -> {
                                    ToastUtils.showTextResource(2131755407)
                                    false
                                }
                                else -> true
                            }
                        } else {
                            fetchUserInfo(Consumer<UserInfo?> { })
                            return false
                        }
                    }

                    override fun onVoiceRecorded(file: File, duration: Long) {
                        fetchUserInfo(Consumer<UserInfo?> {
                            // The status is read from selfUserInfo rather than the callback value.
                            // When that is null, the when falls to else and the audio is sent.
                            when (selfUserInfo?.let { FriendStatusHelper.getFriendStatus(it) }) {
                                1 -> ToastUtils.showFormat(getString(2131755408))
                                2, 11 -> ToastUtils.showFormat(getString(2131755406))
                                10 -> ToastUtils.showTextResource(2131755407)
                                else -> chatModel?.sendAudio(file, duration)
                            }
                        })
                    }

                    override fun onMoreClicked() {
                        fetchUserInfo(Consumer<UserInfo?> {
                            when (selfUserInfo?.let { FriendStatusHelper.getFriendStatus(it) }) {
                                // Here a null status does nothing, unlike in onVoiceRecorded.
                                null -> {}
                                // Status 1 shows two string resources joined into one toast.
                                1 -> ToastUtils.showFormat(getString(2131755408) + getString(2131755410))
                                2, 11 -> ToastUtils.showFormat(getString(2131755406))
                                10 -> ToastUtils.showTextResource(2131755407)
                                else -> {
                                    // Storage permission must be granted before the album opens;
                                    // the result returns to onActivityResult under 556.
                                    PermissionModel(this@ChatMessageP2PActivity).requestPermissions(*PermissionModel.storagePermissions) {
                                        granted {
                                            startActivityForResult(AlbumActivity.createIntent(this@ChatMessageP2PActivity, 9), 556)
                                        }
                                    }
                                }
                            }
                        })
                    }
                })
            }
        })
    }

    override fun onMessagesAdded(list: List<SDMessage>) {
        // Empty batches are ignored. Calling showMessageList replaces a shown stranger panel with
        // the conversation once messages arrive. The last outgoing message always scrolls to the
        // bottom; incoming ones scroll only when isLastItemVisible is true.
        if (list.isNotEmpty()) {
            adapter.appendMessages(list)
            showMessageList()
            if (list.last().message.direct == MsgDirectionEnum.Out) {
                recycler_view.scrollToPosition(adapter.itemCount - 1)
            } else {
                if (isLastItemVisible) {
                    recycler_view.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * owner is the activity that created this listener; long presses are sent to its
     * showMessageMenu.
     */
    inner class ItemTouchListener(
        private val owner: ChatMessageP2PActivity
    ) : SimpleOnItemTouchListener() {
        private val helper by lazy { OnItemTouchClickHelper() }

        override fun onChildTouch(viewHolder: RecyclerView.ViewHolder, view: View, e: MotionEvent): Boolean {
            // Each child touch is passed to the ItemClickChecker alias, and its result is returned
            // as the outcome of the touch.
            return helper.check(viewHolder, view)
        }

        override fun onChildLongPress(viewHolder: RecyclerView.ViewHolder, view: View, e: MotionEvent) {
            owner.showMessageMenu(
                viewHolder,
                view,
                e
            )
        }
    }

    class LinkClickListener : ClickableLinkSpan.OnLinkClickListener {
        override fun onLinkClick(widget: View, action: Int, data: String, motionEvent: MotionEvent?) {
            // Only action 1 opens a link, after ensureUrlPrefix has been applied to the data.
            if (action == 1) {
                ClickableLinkSpan.openUrl(widget.context, "web_soda:", CommonUtils.instance.ensureUrlPrefix(data))
            }
        }
    }

    override fun onPair(position: Int, text: String?) {

    }

    private fun sendText(text: String) {
        // Every text send sets RESULT_OK with the chatter id as a Long under "extra_data", the
        // value getChatterId reads.
        chatModel?.sendText(text)
        chatter?.let {
            val intent = Intent().apply {
                putExtra("extra_data", it.id)
            }
            setResult(Activity.RESULT_OK, intent)
        }
    }

    override fun onMessageRemoved(message: IMMessage) {
        // Removal reported by the model is mirrored in the adapter.
        adapter.removeMessage(message)
    }

    override fun onAttachmentProgress(id: String, l1: Long, l2: Long) {
        // The id and both counters go straight to the adapter's updateProgress.
        adapter.updateProgress(id, l1, l2)
    }

    override fun onResult2(userId: Long) {
        // Opens the profile by the userId of the cached or freshly loaded info; a null result
        // opens nothing.
        fetchUserInfo(Consumer<UserInfo?> { info ->
            if (info != null) {
                UserProfileActivity.launch(this, info.userId)
            }
        })
    }

    override val lastMessageItem: SDMessage?
        get() = adapter.getLastMessage()

    override fun onEntry(message: SDMessage) {
        // The row's IMMessage goes to sendMessage2 without the friend-status checks the input
        // paths use.
        chatModel?.sendMessage2(message.message)
    }

    override fun onIndexedEntry(position: Int, message: SDMessage) {
        // Tapping the row that is playing stops it. When nothing is playing, or another row is,
        // the helper's queue is replaced with getMessagesAfter(message) for the tapped row.
        var currentMessage: IMMessage? = playerHelper.getActivePlayingMessage()
        if (currentMessage == null) {
            playerHelper.replaceMessages(adapter.getMessagesAfter(message))
        } else {
            if (currentMessage.isTheSame(message.message)) {
                playerHelper.stopPlayback()
            } else {
                playerHelper.replaceMessages(adapter.getMessagesAfter(message))
            }
        }
    }

}
