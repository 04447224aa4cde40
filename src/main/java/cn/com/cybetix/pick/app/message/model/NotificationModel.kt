/*
 * Turns the chat SDK's recent-contact list into sorted RecentMessage rows for one activity, and
 * deletes conversations. NotificationModel attaches itself to the activity lifecycle: on create it
 * registers an SDK observer whose events flow through buildRecentList into friendMap and then out
 * to the listener, and on destroy it drops subscriptions and unregisters. Profile data comes from
 * the SDK's local user cache first, and only accounts missing there are fetched through
 * UserInfoObservable before the map is read, sorted newest-first and emitted. Deletion pairs a
 * server-side roaming delete with a local contact delete and history clear. The companion holds
 * map-free variants and a notification fetch that splits results by showCount.
 */
package cn.com.cybetix.pick.app.message.model

import android.content.Context
import android.util.Pair
import account.api.AccountManager as AppSession
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.message.api.MessageManager
import app.message.api.NotificationApi
import app.net.RetrofitManager
import cn.com.cybetix.pick.app.main.message.entity.RecentMessage
import cn.com.cybetix.pick.app.message.entity.CustomMsgAttachment
import cn.com.cybetix.pick.app.message.entity.CustomSayHelloMsg
import cn.com.cybetix.pick.app.message.entity.Notification
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap

/**
 * The listener receives every list built from SDK recent-contact events, and it is called from
 * whatever thread the chain emits on, because no scheduler is applied.
 */
class NotificationModel(activity: AppCompatActivity, val listener: RecentListener) : LifecycleObserver {

    /**
     * Holds the subscriptions started by observer events so that onDestroy can cancel them all at
     * once.
     */
    private val disposable by lazy { CompositeDisposable() }
    private val reference by lazy { WeakReference(activity) }
    /**
     * Keyed by contactId, and never cleared here. Each observer event merges into it, so every
     * emitted list covers all friends seen so far, not only the contacts in that event.
     */
    private val friendMap by lazy { HashMap<String, RecentMessage>() }
    private val strangerMap by lazy { HashMap<String, RecentMessage>() }
    /**
     * Read the first time it is used, so it reflects the session's user id at that moment rather
     * than at construction.
     */
    private val selfId by lazy { AppSession.userId.toString() }

    /**
     * Stays null until onCreate builds it, so calling observeRecent before ON_CREATE registers
     * nothing but still sets started.
     */
    private var observer: Observer<List<RecentContact>>? = null
    /**
     * Guards observeRecent so the observer is registered with the SDK at most once per instance.
     */
    private var started = false

    // Registered last: the lifecycle may dispatch ON_CREATE synchronously.
    init {
        activity.lifecycle.addObserver(this)
    }

    companion object {
        /**
         * A placeholder item emitted only so that the downstream map step runs. Its value is never
         * read.
         */
        private val EMPTY = Any()

        /**
         * A shared empty result returned by loadRecent when the SDK has no recent contacts.
         */
        private val EMPTY_LIST = ArrayList<RecentMessage>(0)

        private val NEWEST_FIRST = TimeComparator

        /**
         * A map-free variant: it deletes on the server and locally, but touches neither friendMap
         * nor strangerMap. A null userId is sent as an empty string.
         */
        fun deleteRecentMessage(context: Context, message: RecentMessage): Observable<Boolean> {
            val roaming = Observable.zip(
                DeleteRoamingObservable(message.userId ?: ""),
                RecentContactDeleter(
                    message.userId ?: "",
                    AppSession.userId.toString()
                ),
                OrCombiner
            )
            return roaming
        }

        /**
         * Deduplicates accounts while filling sourceMap. With duplicate userIds the later message
         * wins the map slot, but the account is requested only once.
         */
        fun buildRecentList(messages: List<RecentMessage>): Observable<List<RecentMessage>> {
            val requestAccounts = ArrayList<String>()
            val sourceMap = HashMap<String, RecentMessage>()
            messages.forEach {
                sourceMap[it.userId ?: ""] = it
                if (!requestAccounts.contains(it.userId ?: "")) {
                    requestAccounts.add(it.userId ?: "")
                }
            }
            val cachedInfoList = NIMClient.getService(UserService::class.java)
                .getUserInfoList(requestAccounts)
            // Accounts answered by the local cache are removed from requestAccounts, so only the
            // remaining ones trigger a network fetch.
            cachedInfoList?.let {
                for (info in it) {
                    val recent = sourceMap[info.account]
                    recent?.let { r ->
                        r.update(info.avatar, info.name)
                        requestAccounts.remove(info.account)
                    }
                }
            }
            // When the cache covered every account, a single EMPTY item lets the sorting step
            // still run once.
            val update: Observable<Any> = if (requestAccounts.isNotEmpty()) {
                UserInfoObservable(requestAccounts).map(UserInfoUpdater(sourceMap))
            } else {
                Observable.just(EMPTY)
            }
            return update.map(SortedValuesMapper(sourceMap))
        }

        /**
         * The numeric user id is turned into a string and treated as a one-to-one session id.
         */
        fun clearUnreadCount2(user: Long) {
            NIMClient.getService(MsgService::class.java)
                .clearUnreadCount(user.toString(), SessionTypeEnum.P2P)
        }

        /**
         * The API list is split by ShowCountSplitter into a Pair of (showCount == 0, showCount !=
         * 0).
         */
        fun getNotifications(id: Long): Observable<Pair<List<Notification>?, List<Notification>?>> {
            return RetrofitManager.buildService(NotificationApi::class.java)
                .getNotifications(id)
                .map(ShowCountSplitter)
        }

        /**
         * Used with zip: the delete counts as done if either the roaming or the local side reports
         * true.
         */
        private object OrCombiner : BiFunction<Boolean, Boolean, Boolean> {

            override fun apply(t1: Boolean, t2: Boolean): Boolean {
                return t1 || t2
            }
        }

        /**
         * Orders items newest first. For example, with o1.time = 200 and o2.time = 100, subResult
         * is 100, so -1 puts o1 first. Equal times return 0 and keep their relative order, since
         * Collections.sort is stable.
         */
        private object TimeComparator : Comparator<RecentMessage> {

            override fun compare(o1: RecentMessage, o2: RecentMessage): Int {
                val subResult = o1.time.minus(o2.time)
                return when {
                    subResult == 0L -> 0
                    subResult > 0L -> -1
                    else -> 1
                }
            }
        }

        private object ShowCountSplitter :
            Function<List<Notification>, Pair<List<Notification>?, List<Notification>?>> {

            /**
             * Each list stays null until its first match. For example, showCounts [0, 2, 0] give
             * first = two items and second = one item, while an empty input gives Pair(null,
             * null).
             */
            override fun apply(t: List<Notification>): Pair<List<Notification>?, List<Notification>?> {
                var show0: ArrayList<Notification>? = null
                var show1: ArrayList<Notification>? = null
                t.forEach {
                    if (it.showCount == 0) {
                        show0 = show0 ?: ArrayList()
                        show0!!.add(it)
                    } else {
                        show1 = show1 ?: ArrayList()
                        show1!!.add(it)
                    }
                }
                return Pair(show0, show1)
            }
        }

        private class UserInfoUpdater(private val map: HashMap<String, RecentMessage>) :
            Function<List<NimUserInfo>, Any> {

            /**
             * Updates the shared map in place and ignores accounts it doesn't contain. The EMPTY
             * result only signals that the update step has finished.
             */
            override fun apply(t: List<NimUserInfo>): Any {
                for (info in t) {
                    val recent = map[info.account]
                    recent?.update(info.avatar, info.name)
                }
                return EMPTY
            }
        }

        private class SortedValuesMapper(private val map: HashMap<String, RecentMessage>) :
            Function<Any, List<RecentMessage>> {

            /**
             * Copies the values before sorting, so the map itself is never reordered.
             */
            override fun apply(t: Any): List<RecentMessage> {
                val messages = ArrayList(map.values)
                Collections.sort(messages, NEWEST_FIRST)
                return messages
            }
        }

        private class DeleteRoamingObservable(private val contactId: String) : Observable<Boolean>() {

            /**
             * The SDK call starts at subscribe time. onSubscribe is called before the callback is
             * attached, so the downstream observer holds the disposable before any result can
             * arrive.
             */
            override fun subscribeActual(observer: io.reactivex.Observer<in Boolean>) {
                val future = NIMClient.getService(MsgService::class.java)
                    .deleteRoamingRecentContact(contactId, SessionTypeEnum.P2P)
                val obs = DeleteRoamingObserver(observer)
                observer.onSubscribe(obs)
                future.setCallback(obs)
            }
        }

        private class DeleteRoamingObserver(private val observer: io.reactivex.Observer<in Boolean>) :
            MainThreadDisposable(), RequestCallback<Void> {

            /**
             * MainThreadDisposable runs this on the main thread when the subscription is disposed.
             * Nothing is cancelled on the SDK side.
             */
            override fun onDispose() {

            }

            override fun onSuccess(param: Void?) {
                observer.onNext(true)
            }

            override fun onException(exception: Throwable) {
                observer.onError(exception)
            }

            /**
             * A failure code is reported as false rather than as an error, so zip can still pair
             * it with the local delete's result.
             */
            override fun onFailed(code: Int) {
                observer.onNext(false)
            }
        }
    }

    interface RecentListener {

        fun onRecentLoaded(messages: List<RecentMessage>)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Each SDK event builds a fresh list, and its subscription is added to disposable so it
        // can be cancelled on destroy.
        observer = object : Observer<List<RecentContact>> {

            override fun onEvent(recents: List<RecentContact>?) {
                disposable.add(buildRecentList(recents!!).subscribe(object : Consumer<List<RecentMessage>> {

                    override fun accept(t: List<RecentMessage>) {
                        // The badge is cleared before the listener sees the new list.
                        MessageManager.getInstance().clearBadge()
                        listener.onRecentLoaded(t)
                    }
                }))
            }
        }
        observeRecent()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposable.dispose()
        observer?.let {
            // Passing false unregisters the same observer instance that observeRecent registered
            // with true.
            NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(it, false)
            observer = null
        }
        reference.clear()
    }

    /**
     * Returns a copy, so callers can change the list without touching strangerMap.
     */
    fun getMessages(): ArrayList<RecentMessage> {
        return ArrayList(strangerMap.values)
    }

    fun loadRecent(): Observable<List<RecentMessage>> {
        // A blocking SDK query, so this runs on the caller's thread before the Observable is even
        // created.
        val recents = NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()
        val observable: Observable<List<RecentMessage>> = if (recents.isNullOrEmpty()) {
            Observable.just(EMPTY_LIST)
        } else {
            // Only strangerMap is reset. friendMap keeps its entries and avatar/name data, and
            // buildRecentList then merges the queried contacts into it.
            strangerMap.clear()
            buildRecentList(recents)
        }
        return observable
    }

    fun observeRecent() {
        if (!started) {
            observer?.let {
                NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(it, true)
            }
            started = true
        }
    }

    fun deleteRecentMessage(message: RecentMessage): Observable<Boolean> {
        // For a stranger entry every stored stranger is deleted, not just the one passed in.
        // reduce with AND yields true only if each delete succeeded. When strangerMap is empty,
        // reduce has nothing to combine, so the Observable completes without emitting.
        if (RecentMessage.isStranger(message)) {
            return Observable.fromIterable(strangerMap.values).flatMap(object : Function<RecentMessage, ObservableSource<Boolean>> {

                override fun apply(t: RecentMessage): ObservableSource<Boolean> {
                    return Observable.zip(
                        DeleteRoamingObservable(t.userId ?: ""),
                        RecentContactDeleter(t.userId ?: "", selfId),
                        object : BiFunction<Boolean, Boolean, Boolean> {

                            override fun apply(t1: Boolean, t2: Boolean): Boolean {
                                if (t1 || t2) {
                                    // An entry leaves the map only after its delete succeeds, so
                                    // failed strangers remain for a later retry.
                                    strangerMap.remove(t.userId)
                                }
                                return t1 || t2
                            }
                        }
                    )
                }
            }).reduce(AndCombiner).toObservable()
        } else {
            return Observable.zip(
                DeleteRoamingObservable(message.userId ?: ""),
                RecentContactDeleter(message.userId ?: "", selfId),
                object : BiFunction<Boolean, Boolean, Boolean> {

                    override fun apply(t1: Boolean, t2: Boolean): Boolean {
                        if (t1 || t2) {
                            // Removal happens inside the zip combiner, so friendMap changes only
                            // once both sides have emitted.
                            friendMap.remove(message.userId)
                        }
                        return t1 || t2
                    }
                }
            )
        }
    }

    /**
     * Only P2P sessions are kept. A new contact gets a row without profile data and is queued for
     * lookup. A known contact keeps its stored avatar and name and only gets a new preview, time
     * and unread count.
     */
    internal fun buildRecentList(list: List<RecentContact>): Observable<List<RecentMessage>> {
        val requestAccounts = ArrayList<String>()
        list.forEach {
            if (it.sessionType != SessionTypeEnum.P2P) return@forEach
            val contactId = it.contactId
            val preview = previewOf(it)
            val recent = friendMap[contactId]
            if (null == recent) {
                friendMap[contactId] = RecentMessage(contactId, preview!!, it.time, it.unreadCount)
                requestAccounts.add(contactId)
            } else {
                friendMap[contactId] = RecentMessage(
                    contactId, recent.avatar, recent.name, preview, it.time, it.unreadCount
                )
            }
        }
        // Cached profiles are applied right away, and the accounts they cover are dropped from
        // requestAccounts.
        if (requestAccounts.isNotEmpty()) {
            val cachedList = NIMClient.getService(UserService::class.java)
                .getUserInfoList(requestAccounts)
            cachedList?.let {
                for (info in it) {
                    val recent = friendMap[info.account]
                    recent?.run {
                        update(info.avatar, info.name)
                        requestAccounts.remove(info.account)
                    }
                }
            }
        }
        val update: Observable<Any> = if (requestAccounts.isNotEmpty()) {
            UserInfoObservable(requestAccounts).map(object : Function<List<NimUserInfo>, Any> {

                override fun apply(t: List<NimUserInfo>): Any {
                    for (info in t) {
                        val recent = friendMap[info.account]
                        recent?.update(info.avatar, info.name)
                    }
                    return EMPTY
                }
            })
        } else {
            Observable.just(EMPTY)
        }
        return update.map(object : Function<Any, List<RecentMessage>> {

            override fun apply(t: Any): List<RecentMessage> {
                // The stranger summary is appended after profiles are updated, then the whole list
                // is sorted by time.
                val messages = ArrayList(friendMap.values)
                // All strangers are folded into a single summary entry
                if (strangerMap.isNotEmpty()) {
                    // For example, strangers with times 5 and 9 and unread counts 2 and 1 give one
                    // summary row with count "2", time 9 and unread 3.
                    var unreadCount = 0
                    var time = 0L
                    var count = 0
                    ArrayList(strangerMap.values).forEach {
                        count += 1
                        unreadCount += it.unreadCount
                        if (it.time > time) {
                            time = it.time
                        }
                    }
                    messages.add(RecentMessage.createStranger(count.toString(), time, unreadCount))
                }
                Collections.sort(messages, NEWEST_FIRST)
                return messages
            }
        })
    }

    internal fun previewOf(msg: RecentContact): String? {
        // A null msgType returns the raw content straight away. Custom messages show a say-hello
        // title only when the attachment is a CustomMsgAttachment of type 100 whose JSON yields a
        // messageTitle. Every other custom case falls back to the fixed notice text.
        return when (msg.msgType ?: return msg.content) {
            MsgTypeEnum.custom -> {
                val attachment = msg.attachment as? CustomMsgAttachment
                var echo: String? = null
                if (null != attachment) {
                    if (attachment.type == 100) {
                        attachment.content?.let {
                            echo = CustomSayHelloMsg.fromJson(it)?.data?.messageTitle
                        }
                    }
                    echo ?: "当前版本不支持该消息，请升级到新版"
                } else "当前版本不支持该消息，请升级到新版"
            }
            else -> msg.content
        }
    }

    /**
     * Used by reduce in the stranger deletion: one failed delete makes the overall result false.
     */
    private object AndCombiner : BiFunction<Boolean, Boolean, Boolean> {

        override fun apply(t1: Boolean, t2: Boolean): Boolean {
            return t1 && t2
        }
    }

    /**
     * Fetches profiles from the server at subscribe time and hands them to UserInfoObserver.
     */
    private class UserInfoObservable(private val accounts: List<String>) : Observable<List<NimUserInfo>>() {

        override fun subscribeActual(observer: io.reactivex.Observer<in List<NimUserInfo>>) {
            val future = NIMClient.getService(UserService::class.java).fetchUserInfo(accounts)
            val callback = UserInfoObserver(observer, accounts)
            observer.onSubscribe(callback)
            future.setCallback(callback)
        }
    }

    private class UserInfoObserver(
        private val observer: io.reactivex.Observer<in List<NimUserInfo>>,
        private val accounts: List<String>
    ) : MainThreadDisposable(),
        RequestCallback<List<NimUserInfo>> {

        override fun onDispose() {

        }

        override fun onSuccess(param: List<NimUserInfo>) {
            observer.onNext(param)
        }

        override fun onException(exception: Throwable) {
            observer.onError(exception)
        }

        /**
         * A failed fetch falls back to the local cache. A null cache result becomes an error,
         * while a non-null one (even an empty list) is emitted and completes the stream.
         */
        override fun onFailed(code: Int) {
            val cachedInfoList = NIMClient.getService(UserService::class.java)
                .getUserInfoList(accounts)
            if (null == cachedInfoList) observer.onError(NullPointerException())
            else {
                observer.onNext(cachedInfoList)
                observer.onComplete()
            }
        }
    }

    private class RecentContactDeleter(private val contactId: String, private val account: String) :
        Observable<Boolean>() {

        /**
         * Both SDK calls run synchronously at subscribe time, and true is emitted afterwards no
         * matter what they did.
         */
        override fun subscribeActual(observer: io.reactivex.Observer<in Boolean>) {
            val contact = createRecent(contactId, account)
            NIMClient.getService(MsgService::class.java).deleteRecentContact(contact)
            NIMClient.getService(MsgService::class.java)
                .clearChattingHistory(contact.contactId, contact.sessionType)
            observer.onNext(true)
            observer.onComplete()
        }

        private fun createRecent(contactId: String, account: String): RecentContact {
            return PlaceholderRecentContact(contactId, account)
        }

        /**
         * A minimal RecentContact carrying only the contact id, the sender account and the P2P
         * session type, which is what the delete and history-clear calls are given. Setters do
         * nothing, and every other getter returns null or 0.
         */
        private class PlaceholderRecentContact(
            private val contact: String,
            private val from: String
        ) :
            RecentContact {

            override fun setMsgStatus(msgStatus: MsgStatusEnum) {

            }

            override fun getFromNick(): String? {

                return null
            }

            override fun setTag(tag: Long) {

            }

            override fun getTime(): Long {

                return 0
            }

            override fun getTag(): Long {

                return 0
            }

            override fun getMsgType(): MsgTypeEnum? {

                return null
            }

            override fun getExtension(): MutableMap<String, Any>? {

                return null
            }

            override fun setExtension(extension: MutableMap<String, Any>) {

            }

            override fun getSessionType(): SessionTypeEnum {

                return SessionTypeEnum.P2P
            }

            override fun getRecentMessageId(): String? {

                return null
            }

            override fun getFromAccount(): String {

                return from
            }

            override fun getUnreadCount(): Int {

                return 0
            }

            override fun getAttachment(): MsgAttachment? {

                return null
            }

            override fun getContactId(): String {

                return contact
            }

            override fun getMsgStatus(): MsgStatusEnum? {

                return null
            }

            override fun getContent(): String? {

                return null
            }
        }
    }
}
