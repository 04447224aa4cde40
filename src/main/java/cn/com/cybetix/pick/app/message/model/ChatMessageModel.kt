/*
 * Connects a one-to-one chat screen to the NIM messaging SDK. It sends, loads and deletes P2P
 * messages with one other Chatter, and it converts SDK messages into SDMessage items for a
 * MessageListener. An instance registers itself on the activity lifecycle: ON_CREATE subscribes
 * three SDK observers, ON_START and ON_STOP set and clear the chatting account, and ON_DESTROY
 * unsubscribes them and disposes pending work. Outgoing messages are appended to the listener's
 * list first, then sent, after a direct friend add if needed. All conversion goes through the
 * companion helpers, which filter by session id, insert time dividers and assign numeric item
 * types.
 */
package cn.com.cybetix.pick.app.message.model

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import cn.com.cybetix.pick.app.message.entity.CustomMsgAttachment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.AttachmentProgress
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import io.reactivex.disposables.CompositeDisposable
import app.chat.model.Chatter
import app.chat.model.SDMessage
import java.io.File
import java.util.Collections

/**
 * Serves a single conversation: the activity, both chatters and the listener are fixed at
 * construction and passed to every observer it creates.
 */
class ChatMessageModel(
    private val activity: AppCompatActivity,
    private var other: Chatter,
    private val self: Chatter,
    private val listener: MessageListener
) : LifecycleObserver {

    /**
     * Public so callers can tie their Rx subscriptions to this screen; it is disposed at
     * ON_DESTROY, and RxJava disposes anything added to it after that right away.
     */
    val disposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Lazy, so onCreate and onDestroy get the same instance; unregistering with false only works
     * when the SDK is handed the object it registered.
     */
    private val receiveMessageObserver: ReceiveMessageObserver by lazy {
        ReceiveMessageObserver(self, other, listener)
    }

    private val sendMessageObserver: SendMessageObserver by lazy {
        SendMessageObserver(self, other, listener)
    }

    private val attachmentProgressObserver: AttachmentProgressObserver by lazy {
        AttachmentProgressObserver(listener)
    }

    /**
     * LifecycleRegistry replays missed events to a new observer, so onCreate and onStart still run
     * if the model is built after the activity has started.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // The true flag subscribes; onDestroy passes the same three objects with false to undo
        // each registration.
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        service.observeReceiveMessage(receiveMessageObserver, true)
        service.observeMsgStatus(sendMessageObserver, true)
        service.observeAttachmentProgress(attachmentProgressObserver, true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        service.observeReceiveMessage(receiveMessageObserver, false)
        service.observeMsgStatus(sendMessageObserver, false)
        service.observeAttachmentProgress(attachmentProgressObserver, false)
        // Disposed last, after the SDK callbacks are removed, so no observer pushes items to the
        // listener during teardown.
        disposable.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        // Marks this P2P session as the one on screen while the activity is visible.
        NIMClient.getService(MsgService::class.java)
            .setChattingAccount(other.id.toString(), SessionTypeEnum.P2P)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        // Clears the chatting account on stop so no session stays marked open while the screen is
        // hidden.
        NIMClient.getService(MsgService::class.java)
            .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
    }

    /**
     * Pages backwards from the oldest shown item; the result goes to the HistoryCallback
     * parameter, which shadows the MessageListener field inside this method.
     */
    fun queryHistory(lastItem: SDMessage?, listener: HistoryCallback) {
        // With no item yet, the anchor is an empty P2P message for the other chatter at time 0.
        val anchor = lastItem?.message
            ?: MessageBuilder.createEmptyMessage(
                other.id.toString(), SessionTypeEnum.P2P, 0
            )
        // Asks for up to 20 messages older than the anchor; the wrapped callback filters, adds
        // dividers and sorts them before handing them on.
        NIMClient.getService(MsgService::class.java)
            .queryMessageListEx(
                anchor, QueryDirectionEnum.QUERY_OLD,
                20, true
            )
            .setCallback(
                HistoryQueryCallback(
                    self, other,
                    object : HistoryCallback {
                        // Here listener means the method's HistoryCallback argument, not the
                        // class's MessageListener.
                        override fun onHistoryLoaded(messages: List<SDMessage>) {
                            listener.onHistoryLoaded(messages)
                        }
                    }
                )
            )
    }

    fun sendText(text: String?) {
        // Null and empty strings send nothing and add nothing to the list.
        if (text.isNullOrEmpty()) {
            return
        }
        val message = MessageBuilder.createTextMessage(
            other.id.toString(), SessionTypeEnum.P2P, text
        )
        // The item shows at once with its current status; later status changes arrive through
        // SendMessageObserver.
        appendMessage(message)
        sendWithFriendCheck(message)
    }

    fun sendImage(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        val file = File(path)
        // A path that does not exist is dropped silently, with no item added.
        if (file.exists()) {
            val message = MessageBuilder.createImageMessage(
                other.id.toString(), SessionTypeEnum.P2P, file
            )
            appendMessage(message)
            sendWithFriendCheck(message)
        }
    }

    fun sendAudio(file: File?, duration: Long) {
        // A null or missing recording is ignored; duration is passed through unchanged.
        if (file == null || !file.exists()) {
            return
        }
        val message = MessageBuilder.createAudioMessage(
            other.id.toString(), SessionTypeEnum.P2P,
            file, duration
        )
        appendMessage(message)
        sendWithFriendCheck(message)
    }

    private fun appendMessage(message: IMMessage) {
        // The listener's newest item is the reference for the divider check, so a message sent
        // more than five minutes after it gets a time divider first.
        val lastItem: SDMessage? = listener.lastMessageItem
        val messages: MutableList<IMMessage> = ArrayList(1)
        messages.add(message)
        val items =
            toChatItems(messages, self, other, lastItem?.message)
        // The list is empty when the built message does not match this session, so nothing is
        // added then.
        if (items.isNotEmpty()) {
            listener.onMessagesAdded(items)
        }
    }

    /**
     * A friend is sent to directly; otherwise a direct add is requested first, which needs no
     * approval from the other side.
     */
    private fun sendWithFriendCheck(message: IMMessage) {
        if (NIMClient.getService(FriendService::class.java)
                .isMyFriend(other.id.toString())
        ) {
            deliverMessage(message, autoResend = false)
        } else {
            NIMClient.getService(FriendService::class.java)
                .addFriend(AddFriendData(other.id.toString(), VerifyType.DIRECT_ADD))
                .setCallback(object : RequestCallbackWrapper<Void>() {
                    override fun onResult(
                        code: Int,
                        result: Void?,
                        exception: Throwable?
                    ) {
                        // Sends whatever the add result code is, so a failed add still leads to a
                        // send attempt.
                        deliverMessage(message, autoResend = false)
                    }
                })
        }
    }

    /**
     * The item leaves the UI before the local history entry is deleted.
     */
    fun deleteMessage(message: IMMessage) {
        listener.onMessageRemoved(message)
        NIMClient.getService(MsgService::class.java)
            .deleteChattingHistory(message)
    }

    fun getOtherUser(): Chatter {
        return other
    }

    fun getSelfUser(): Chatter {
        return self
    }

    fun getListener(): MessageListener {
        return listener
    }

    /**
     * Unlike deliverMessage, this sets the status to sending, pushes the item to the listener and
     * sends with resend true.
     */
    fun sendMessage2(message: IMMessage) {
        message.status = MsgStatusEnum.sending
        listener.onMessageSending(toChatItem(message, self, other))
        NIMClient.getService(MsgService::class.java)
            .sendMessage(message, true)
            .setCallback(object : RequestCallbackWrapper<Void>() {
                override fun onResult(
                    code: Int,
                    result: Void?,
                    exception: Throwable?
                ) {
                }
            })
    }

    /**
     * Sends through the SDK; the outcome reaches the screen only through SendMessageObserver,
     * since the callback ignores its result.
     */
    private fun deliverMessage(message: IMMessage, autoResend: Boolean) {
        NIMClient.getService(MsgService::class.java)
            .sendMessage(message, autoResend)
            .setCallback(object : RequestCallbackWrapper<Void>() {
                override fun onResult(
                    code: Int,
                    result: Void?,
                    exception: Throwable?
                ) {
                }
            })
    }

    /**
     * Implemented by the screen; every list change in this class goes through these callbacks.
     */
    interface MessageListener {
        fun onMessagesAdded(messages: List<SDMessage>)
        fun onMessageSending(message: SDMessage)
        fun onAttachmentProgress(uuid: String, transferred: Long, total: Long)
        fun onMessageRemoved(message: IMMessage)
        /**
         * Read as the previous message when deciding whether a new batch needs a leading time
         * divider.
         */
        val lastMessageItem: SDMessage?
    }

    class ReceiveMessageObserver(
        private val self: Chatter,
        private val user: Chatter,
        private val listener: MessageListener
    ) : Observer<List<IMMessage?>?> {

        /**
         * A null or empty batch returns before the listener is called.
         */
        override fun onEvent(messages: List<IMMessage?>?) {
            if (messages.isNullOrEmpty()) {
                return
            }
            // Entries from other sessions are dropped here, so one global observer serves only
            // this conversation.
            val items = toChatItems(
                messages, self, user,
                listener.lastMessageItem?.message
            )
            if (items.isNotEmpty()) {
                // Sorted by message time, so a batch that arrives out of order reaches the
                // listener oldest first.
                sortItems(items)
            }
            listener.onMessagesAdded(items)
        }
    }

    class SendMessageObserver(
        private val self: Chatter,
        private val user: Chatter,
        private val listener: MessageListener
    ) : Observer<IMMessage?> {

        /**
         * Status events arrive for every session; only those with this chatter's session id are
         * forwarded.
         */
        override fun onEvent(message: IMMessage?) {
            if (message != null && isInConversation(
                    self, user, message
                )
            ) {
                listener.onMessageSending(
                    toChatItem(
                        message, self, user
                    )
                )
            }
        }
    }

    class AttachmentProgressObserver(private val listener: MessageListener) :
        Observer<AttachmentProgress?> {
        /**
         * Forwards byte counts keyed by the message uuid, for all messages and with no session
         * filter.
         */
        override fun onEvent(progress: AttachmentProgress?) {
            if (progress != null) {
                listener.onAttachmentProgress(
                    progress.uuid, progress.transferred,
                    progress.total
                )
            }
        }
    }

    class HistoryQueryCallback(
        private val self: Chatter,
        private val user: Chatter,
        private val listener: HistoryCallback
    ) : RequestCallbackWrapper<List<IMMessage?>?>() {

        override fun onResult(
            code: Int,
            result: List<IMMessage?>?,
            exception: Throwable?
        ) {
            // Turns an empty result into null, so both cases give the listener an empty list.
            val messages: List<IMMessage?>? =
                if (result.isNullOrEmpty()) null else result
            if (messages == null) {
                listener.onHistoryLoaded(
                    Collections.emptyList()
                )
            } else {
                // Null for the last message, so a page never begins with a divider; dividers
                // appear only between its own messages.
                val items = toChatItems(
                    messages, self, user, null
                )
                if (items.isNotEmpty()) {
                    sortItems(items)
                }
                listener.onHistoryLoaded(items)
            }
        }
    }

    interface HistoryCallback {
        fun onHistoryLoaded(messages: List<SDMessage>)
    }

    companion object {
        /**
         * Returns the sign of the Long difference rather than casting it to Int, which could
         * overflow for far-apart times.
         */
        private val timeComparator: Comparator<SDMessage> = Comparator { a, b ->
            val diff = a.message.time - b.message.time
            if (diff == 0L) 0 else if (diff < 0) -1 else 1
        }

        /**
         * Builds items in input order, adding a type 10 divider in front of any message that comes
         * more than 300 s after the message before it.
         */
        private fun toChatItems(
            messages: List<IMMessage?>, selfUser: Chatter,
            otherUser: Chatter, lastChatMessage: IMMessage?
        ): MutableList<SDMessage> {
            val items: MutableList<SDMessage> = ArrayList()
            var lastMessage: IMMessage? = lastChatMessage
            for (message in messages) {
                if (message != null) {
                    // Messages from other sessions are skipped, but they still become lastMessage
                    // below.
                    val validMessage = if (isInConversation(selfUser, otherUser, message)) {
                        message
                    } else {
                        null
                    }
                    if (validMessage != null) {
                        // Insert a time divider before a message sent long after the previous one
                        if (lastMessage != null && isTimeGapLarge(
                                lastMessage,
                                message
                            )
                        ) {
                            // Placed 500 ms before the message, so sorting by time keeps the
                            // divider ahead of it. Example: 1,000,000 then 1,400,000 ms is a
                            // 400,000 ms gap, giving a divider at 1,399,500.
                            val timeMessage = MessageBuilder.createEmptyMessage(
                                otherUser.id.toString(), SessionTypeEnum.P2P,
                                message.time - 500
                            )
                            // Type 10, already marked success, with no chatter and no attach
                            // status.
                            items.add(SDMessage(10, MsgStatusEnum.success, null, timeMessage, null))
                        }
                        val item = toChatItem(
                            validMessage,
                            selfUser,
                            otherUser
                        )
                        items.add(item)
                    }
                }
                // Moves forward for every element, including skipped ones; a null element sets it
                // to null, so the next message gets no divider.
                lastMessage = message
            }
            return items
        }

        /**
         * Maps type and direction to a code: text gives 0 out and 1 in, audio 2 and 3, image 4 and
         * 5, custom attachment type 100 gives 100, tip gives 11, and every other case gives -1.
         */
        private fun toChatItem(
            message: IMMessage,
            selfUser: Chatter,
            otherUser: Chatter
        ): SDMessage {
            var item: SDMessage? = null
            when (message.msgType) {
                MsgTypeEnum.text -> {
                    item = when (message.direct) {
                        MsgDirectionEnum.In -> SDMessage(
                            1, message.status,
                            message.attachStatus, message, otherUser
                        )
                        MsgDirectionEnum.Out -> SDMessage(
                            0,
                            message.status, message.attachStatus, message, selfUser
                        )
                        else -> SDMessage(
                            -1, message.status,
                            message.attachStatus, message, null
                        )
                    }
                }
                MsgTypeEnum.audio -> {
                    item = when (message.direct) {
                        MsgDirectionEnum.In -> SDMessage(
                            3, message.status,
                            message.attachStatus, message, otherUser
                        )
                        MsgDirectionEnum.Out -> SDMessage(
                            2,
                            message.status, message.attachStatus, message, selfUser
                        )
                        else -> SDMessage(
                            -1, message.status,
                            message.attachStatus, message, null
                        )
                    }
                }
                MsgTypeEnum.image -> {
                    item = when (message.direct) {
                        MsgDirectionEnum.In -> SDMessage(
                            5, message.status,
                            message.attachStatus, message, otherUser
                        )
                        MsgDirectionEnum.Out -> SDMessage(
                            4,
                            message.status, message.attachStatus, message, selfUser
                        )
                        else -> SDMessage(
                            -1, message.status,
                            message.attachStatus, message, null
                        )
                    }
                }
                // A custom message whose attachment is not a CustomMsgAttachment, or whose type is
                // not 100, leaves item null and so ends up as -1.
                MsgTypeEnum.custom -> {
                    when (message.direct) {
                        MsgDirectionEnum.In -> {
                            val attachment =
                                message.attachment as? CustomMsgAttachment
                            if (attachment != null) {
                                when (attachment.type) {
                                    100 -> {
                                        item =
                                            SDMessage(
                                                100, message.status,
                                                message.attachStatus, message, otherUser
                                            )
                                    }
                                }
                            }
                        }
                        else -> {
                            val attachment =
                                message.attachment as? CustomMsgAttachment
                            if (attachment != null) {
                                when (attachment.type) {
                                    100 -> {
                                        item =
                                            SDMessage(
                                                100,
                                                message.status,
                                                message.attachStatus, message, selfUser
                                            )
                                    }
                                }
                            }
                        }
                    }
                }
                // A tip carries no chatter in either direction.
                MsgTypeEnum.tip -> {
                    item = SDMessage(
                        11, message.status,
                        message.attachStatus, message, null
                    )
                }
                else -> {
                }
            }
            // The fallback means the function never returns null, and callers still receive every
            // unmatched message as a -1 item.
            if (item == null) {
                item = SDMessage(-1, message.status, message.attachStatus, message, null)
            }
            return item
        }

        private fun isInConversation(
            selfUser: Chatter,
            otherUser: Chatter,
            message: IMMessage
        ): Boolean {
            // The check needs an In or Out direction and a session id equal to the other chatter's
            // id; selfUser plays no part.
            return (message.direct == MsgDirectionEnum.Out
                    && message.sessionId == otherUser.id.toString()
                    || message.direct == MsgDirectionEnum.In
                    && message.sessionId == otherUser.id.toString())
        }

        private fun isTimeGapLarge(
            leftMessage: IMMessage,
            rightMessage: IMMessage
        ): Boolean {
            // The gap is 300 × 1000 ms, five minutes; a gap of exactly 300,000 ms gets no divider.
            val timeGap = 300 * 1000
            return rightMessage.time - leftMessage.time >
                    timeGap
        }

        private fun sortItems(items: MutableList<SDMessage>?) {
            if (items.isNullOrEmpty()) {
                return
            }
            // sortWith is stable, so a divider and a message with the same time keep their order.
            items.sortWith(timeComparator)
        }
    }
}
