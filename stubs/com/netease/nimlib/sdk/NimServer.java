// Stand-in part of the NetEase IM SDK (NIM) replacement: NimServer is the in-process IM server (own class, no NIM counterpart) that replaces NetEase's servers.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NimMessage;
import com.netease.nimlib.sdk.msg.model.NimRecentContact;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-process IM server of the stand-in SDK. It replaces NetEase's servers: it keeps IM accounts and
 * their tokens, profiles, friends, blacklists and, per account, every conversation's history and
 * recent-contact entry (unread count). The app's process is the one client (NIMClient); at most one
 * account is logged in on it, and only that account gets events (on the main thread).
 *
 * <p>Public API for the stand-in backend, tests and start commands:
 * <ul>
 * <li>{@link #register(String, String)}: create an account or set its token (the backend calls
 * this when it issues an IM token); AuthService.login checks against it.</li>
 * <li>{@link #sendText}, {@link #sendMessage}, {@link #sendCustomMessage}: act as any account and
 * send a chat message; {@link #sendCustomNotification}: send a custom notification to the
 * logged-in account.</li>
 * <li>{@link #setUserInfo}, {@link #setFriends}, {@link #setBlacklisted}, {@link #kickOut}, {@link #history},
 * {@link #onlineAccount()}, {@link #reset()}.</li>
 * </ul>
 * Messages to an account nobody registered are kept for it (the account is created without a
 * token, so it cannot log in until registered). Result codes: {@link #CODE_OK} and the other
 * CODE_ constants. The {@code client...} methods serve the stand-in services only.
 */
public final class NimServer {
    public static final int CODE_OK = 200;
    /** Login: account unknown or token wrong. */
    public static final int CODE_PWD_ERROR = 302;
    /** File to upload or download is missing. */
    public static final int CODE_NOT_FOUND = 404;
    /** Missing account/token or a message not made by MessageBuilder. */
    public static final int CODE_BAD_PARAM = 414;
    /** RequestCallbackWrapper code for an exception. */
    public static final int CODE_EXCEPTION = 1000;
    /** The client is not logged in. */
    public static final int CODE_NOT_LOGGED_IN = 1001;
    /** The receiver has blacklisted the sender. */
    public static final int CODE_IN_BLACKLIST = 7101;

    private static final String PREVIEW_IMAGE = "[图片]";
    private static final String PREVIEW_AUDIO = "[语音]";

    private static final Object LOCK = new Object();
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    /** The client's local profile cache (UserService.getUserInfoList). */
    private static final Map<String, NimUserInfo> USER_CACHE = new HashMap<>();
    private static String online;
    private static String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private static SessionTypeEnum chattingType = SessionTypeEnum.None;
    private static volatile MsgAttachmentParser parser;

    private static final class Account {
        final String id;
        String token;
        String name;
        String avatar;
        final Set<String> friends = new HashSet<>();
        final Set<String> blacklist = new HashSet<>();
        final Map<String, List<NimMessage>> history = new HashMap<>();
        final Map<String, Conversation> recents = new HashMap<>();

        Account(String id) {
            this.id = id;
        }
    }

    private static final class Conversation {
        final String contactId;
        final SessionTypeEnum type;
        NimMessage last;
        long time;
        int unread;
        long tag;
        Map<String, Object> extension;

        Conversation(String contactId, SessionTypeEnum type) {
            this.contactId = contactId;
            this.type = type;
        }
    }

    private NimServer() {
    }

    // ------------------------------------------------------------------ public API

    /** Creates the account if needed and sets its token; a later login must present this token. */
    public static void register(String account, String token) {
        synchronized (LOCK) {
            account(account).token = token;
        }
    }

    /** Sets the profile returned by UserService.fetchUserInfo (and updates the client cache if it holds one). */
    public static void setUserInfo(String account, String name, String avatar) {
        synchronized (LOCK) {
            Account a = account(account);
            a.name = name;
            a.avatar = avatar;
            if (USER_CACHE.containsKey(account)) {
                USER_CACHE.put(account, new NimUserInfo(account, name, avatar));
            }
        }
    }

    /** Makes {@code a} and {@code b} friends of each other, or not (the app server does this when a friendship starts or ends). */
    public static void setFriends(String a, String b, boolean friends) {
        synchronized (LOCK) {
            if (friends) {
                account(a).friends.add(b);
                account(b).friends.add(a);
            } else {
                account(a).friends.remove(b);
                account(b).friends.remove(a);
            }
        }
    }

    /** {@code owner} blocks (or unblocks) {@code target}: target's messages to owner fail with CODE_IN_BLACKLIST. */
    public static void setBlacklisted(String owner, String target, boolean blocked) {
        synchronized (LOCK) {
            if (blocked) {
                account(owner).blacklist.add(target);
            } else {
                account(owner).blacklist.remove(target);
            }
        }
    }

    /** Text message from {@code fromAccount} to {@code toAccount}; returns the sender's copy (status success or fail). */
    public static IMMessage sendText(String fromAccount, String toAccount, String text) {
        return sendMessage(fromAccount, MessageBuilder.createTextMessage(toAccount, SessionTypeEnum.P2P, text));
    }

    /**
     * Custom message (type custom) whose attachment is the registered parser's result for
     * {@code attachJson} (MsgService.registerCustomAttachmentParser); returns the sender's copy.
     */
    public static IMMessage sendCustomMessage(String fromAccount, String toAccount, String attachJson) {
        MsgAttachmentParser p = parser;
        MsgAttachment attachment = p == null ? null : p.parse(attachJson);
        NimMessage message = new NimMessage(java.util.UUID.randomUUID().toString(), toAccount, SessionTypeEnum.P2P,
                MsgTypeEnum.custom, "", attachment, fromAccount, MsgDirectionEnum.Out, MsgStatusEnum.sending,
                System.currentTimeMillis());
        return sendMessage(fromAccount, message);
    }

    /**
     * Sends a message made by MessageBuilder (its session id is the receiver) as {@code fromAccount},
     * e.g. {@code sendMessage("7", MessageBuilder.createImageMessage("5", SessionTypeEnum.P2P, file))}.
     * Stored for both accounts; the logged-in one gets the events. Returns the sender's copy.
     */
    public static IMMessage sendMessage(String fromAccount, IMMessage message) {
        if (!(message instanceof NimMessage)) {
            throw new IllegalArgumentException("make the message with MessageBuilder");
        }
        NimMessage m = (NimMessage) message;
        m.setFromAccount(fromAccount);
        m.setDirect(MsgDirectionEnum.Out);
        m.setStatus(MsgStatusEnum.sending);
        boolean senderOnline;
        synchronized (LOCK) {
            senderOnline = fromAccount.equals(online);
        }
        int code = upload(m, senderOnline);
        synchronized (LOCK) {
            Conversation c = store(account(fromAccount), m);
            if (code == CODE_OK) {
                code = deliverLocked(m);
            }
            finishStatus(m, code);
            if (fromAccount.equals(online)) {
                NimEvents.RECENT_CONTACT.dispatch(Collections.<RecentContact>singletonList(snapshot(c)));
            }
        }
        return m;
    }

    /** Custom notification without push text or payload; see the five-argument form. */
    public static boolean sendCustomNotification(String fromAccount, String toAccount, String content) {
        return sendCustomNotification(fromAccount, toAccount, content, null, null);
    }

    /**
     * Sends a custom notification (session id = {@code fromAccount}) to {@code toAccount}. Like the
     * real default it reaches online accounts only: returns false (and drops it) when
     * {@code toAccount} is not the logged-in account.
     */
    public static boolean sendCustomNotification(String fromAccount, String toAccount, String content,
                                                 String apnsText, Map<String, Object> pushPayload) {
        synchronized (LOCK) {
            if (toAccount == null || !toAccount.equals(online)) {
                return false;
            }
        }
        NimEvents.CUSTOM_NOTIFICATION.dispatch(new CustomNotification(fromAccount, content,
                System.currentTimeMillis(), apnsText, pushPayload));
        return true;
    }

    /** Logs {@code account} out of the client if it is logged in there (status KICKOUT). */
    public static boolean kickOut(String account) {
        synchronized (LOCK) {
            if (account == null || !account.equals(online)) {
                return false;
            }
            online = null;
            clearChattingLocked();
        }
        NIMClient.setStatus(StatusCode.KICKOUT);
        return true;
    }

    /** The account logged in on the client, or null. */
    public static String onlineAccount() {
        synchronized (LOCK) {
            return online;
        }
    }

    /** Copy of {@code owner}'s history with {@code contact}, oldest first. */
    public static List<IMMessage> history(String owner, String contact) {
        synchronized (LOCK) {
            Account a = ACCOUNTS.get(owner);
            List<NimMessage> list = a == null ? null : a.history.get(key(contact, SessionTypeEnum.P2P));
            return list == null ? new ArrayList<IMMessage>() : new ArrayList<IMMessage>(list);
        }
    }

    /**
     * For tests: forgets all accounts, messages and the client's profile cache, logs the client out
     * (status UNLOGIN, no event), removes every observer and drops pending deliveries. The custom
     * attachment parser stays.
     */
    public static void reset() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            USER_CACHE.clear();
            online = null;
            clearChattingLocked();
            NimEvents.reset();
            NIMClient.resetStatus();
        }
    }

    // ------------------------------------------------------------------ used by the stand-in services

    public static void setAttachmentParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    /** AuthService.login: status CONNECTING now; the check runs on the main thread. */
    public static void clientLogin(final LoginInfo info, final NimFuture<LoginInfo> future) {
        synchronized (LOCK) {
            online = null;
            clearChattingLocked();
        }
        NIMClient.setStatus(StatusCode.CONNECTING);
        NimEvents.post(new Runnable() {
            @Override
            public void run() {
                if (future.isAborted()) {
                    NIMClient.setStatus(StatusCode.UNLOGIN);
                    return;
                }
                NIMClient.setStatus(StatusCode.LOGINING);
                String account = info == null ? null : info.getAccount();
                String token = info == null ? null : info.getToken();
                int code;
                synchronized (LOCK) {
                    if (account == null || account.isEmpty() || token == null || token.isEmpty()) {
                        code = CODE_BAD_PARAM;
                    } else {
                        Account a = ACCOUNTS.get(account);
                        code = a != null && token.equals(a.token) ? CODE_OK : CODE_PWD_ERROR;
                    }
                    if (code == CODE_OK) {
                        online = account;
                    }
                }
                NIMClient.setStatus(code == CODE_OK ? StatusCode.LOGINED
                        : code == CODE_PWD_ERROR ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
                future.complete(code, code == CODE_OK ? info : null);
            }
        });
    }

    /** AuthService.logout. */
    public static void clientLogout() {
        synchronized (LOCK) {
            online = null;
            clearChattingLocked();
        }
        NIMClient.setStatus(StatusCode.UNLOGIN);
    }

    public static void clientSend(IMMessage message, final NimFuture<Void> future) {
        if (!(message instanceof NimMessage)) {
            future.completeLater(CODE_BAD_PARAM, null);
            return;
        }
        final NimMessage m = (NimMessage) message;
        final String owner;
        synchronized (LOCK) {
            owner = online;
            if (owner == null) {
                m.setStatus(MsgStatusEnum.fail);
                NimEvents.MSG_STATUS.dispatch(m);
                future.completeLater(CODE_NOT_LOGGED_IN, null);
                return;
            }
            m.setFromAccount(owner);
            m.setDirect(MsgDirectionEnum.Out);
            m.setStatus(MsgStatusEnum.sending);
            if (m.getAttachment() instanceof FileAttachment) {
                m.setAttachStatus(AttachStatusEnum.transferring);
            }
            Conversation c = store(account(owner), m);
            NimEvents.RECENT_CONTACT.dispatch(Collections.<RecentContact>singletonList(snapshot(c)));
        }
        NimEvents.MSG_STATUS.dispatch(m);
        NimEvents.post(new Runnable() {
            @Override
            public void run() {
                int code = upload(m, true);
                synchronized (LOCK) {
                    if (code == CODE_OK) {
                        code = deliverLocked(m);
                    }
                    finishStatus(m, code);
                    Account a = ACCOUNTS.get(owner);
                    Conversation c = a == null ? null : a.recents.get(key(m.getSessionId(), m.getSessionType()));
                    if (c != null && c.last == m && owner.equals(online)) {
                        NimEvents.RECENT_CONTACT.dispatch(Collections.<RecentContact>singletonList(snapshot(c)));
                    }
                }
                NimEvents.MSG_STATUS.dispatch(m);
                future.complete(code, null);
            }
        });
    }

    public static List<IMMessage> clientQueryHistory(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                                     boolean asc) {
        List<IMMessage> result = new ArrayList<>();
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            if (a == null || anchor == null) {
                return result;
            }
            List<NimMessage> all = a.history.get(key(anchor.getSessionId(), anchor.getSessionType()));
            if (all == null) {
                return result;
            }
            int count = limit > 0 ? limit : all.size();
            int index = indexOf(all, anchor.getUuid());
            long time = anchor.getTime();
            if (direction == QueryDirectionEnum.QUERY_NEW) {
                int begin;
                if (index >= 0) {
                    begin = index + 1;
                } else {
                    begin = 0;
                    while (time > 0 && begin < all.size() && all.get(begin).getTime() <= time) {
                        begin++;
                    }
                }
                result.addAll(all.subList(begin, Math.min(all.size(), begin + count)));
            } else {
                int end;
                if (index >= 0) {
                    end = index;
                } else if (time <= 0) {
                    end = all.size();
                } else {
                    end = 0;
                    while (end < all.size() && all.get(end).getTime() < time) {
                        end++;
                    }
                }
                result.addAll(all.subList(Math.max(0, end - count), end));
            }
        }
        if (!asc) {
            Collections.reverse(result);
        }
        return result;
    }

    public static List<RecentContact> clientRecentContacts() {
        List<RecentContact> result = new ArrayList<>();
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            if (a != null) {
                for (Conversation c : a.recents.values()) {
                    result.add(snapshot(c));
                }
            }
        }
        Collections.sort(result, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact l, RecentContact r) {
                return Long.compare(r.getTime(), l.getTime());
            }
        });
        return result;
    }

    public static int clientTotalUnread() {
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            int total = 0;
            if (a != null) {
                for (Conversation c : a.recents.values()) {
                    total += c.unread;
                }
            }
            return total;
        }
    }

    public static void clientSetChatting(String account, SessionTypeEnum type) {
        synchronized (LOCK) {
            chattingAccount = account == null ? MsgService.MSG_CHATTING_ACCOUNT_NONE : account;
            chattingType = type == null ? SessionTypeEnum.None : type;
            if (!MsgService.MSG_CHATTING_ACCOUNT_NONE.equals(chattingAccount)
                    && !MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)) {
                clientClearUnread(chattingAccount, chattingType);
            }
        }
    }

    public static void clientClearUnread(String account, SessionTypeEnum type) {
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            Conversation c = a == null ? null : a.recents.get(key(account, type));
            if (c != null && c.unread != 0) {
                c.unread = 0;
                NimEvents.RECENT_CONTACT.dispatch(Collections.<RecentContact>singletonList(snapshot(c)));
            }
        }
    }

    public static void clientDeleteMessage(IMMessage message) {
        if (message == null) {
            return;
        }
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            String k = key(message.getSessionId(), message.getSessionType());
            List<NimMessage> list = a == null ? null : a.history.get(k);
            int index = list == null ? -1 : indexOf(list, message.getUuid());
            if (index < 0) {
                return;
            }
            list.remove(index);
            Conversation c = a.recents.get(k);
            if (c != null && c.last != null && c.last.isTheSame(message)) {
                c.last = list.isEmpty() ? null : list.get(list.size() - 1);
                if (c.last != null) {
                    c.time = c.last.getTime();
                }
                NimEvents.RECENT_CONTACT.dispatch(Collections.<RecentContact>singletonList(snapshot(c)));
            }
        }
    }

    public static void clientClearHistory(String account, SessionTypeEnum type) {
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            if (a == null) {
                return;
            }
            a.history.remove(key(account, type));
            Conversation c = a.recents.get(key(account, type));
            if (c != null) {
                c.last = null;
            }
        }
    }

    /** Removes a recent entry of the logged-in account; returns CODE_OK or CODE_NOT_LOGGED_IN. */
    public static int clientDeleteRecent(String contactId, SessionTypeEnum type) {
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            if (a == null) {
                return CODE_NOT_LOGGED_IN;
            }
            a.recents.remove(key(contactId, type));
            return CODE_OK;
        }
    }

    public static void clientUpdateStatus(IMMessage message) {
        if (message == null) {
            return;
        }
        synchronized (LOCK) {
            NimMessage stored = storedCopy(message);
            if (stored != null && stored != message) {
                stored.setStatus(message.getStatus());
            }
        }
    }

    public static void clientDownload(IMMessage message, final NimFuture<Void> future) {
        if (!(message instanceof NimMessage) || !(message.getAttachment() instanceof FileAttachment)) {
            future.completeLater(CODE_BAD_PARAM, null);
            return;
        }
        final NimMessage m = (NimMessage) message;
        if (m.getAttachStatus() != AttachStatusEnum.transferring) {
            m.setAttachStatus(AttachStatusEnum.transferring);
            NimEvents.MSG_STATUS.dispatch(m);
        }
        NimEvents.post(new Runnable() {
            @Override
            public void run() {
                if (future.isAborted()) {
                    if (m.getAttachStatus() == AttachStatusEnum.transferring) {
                        m.setAttachStatus(AttachStatusEnum.def);
                    }
                    return;
                }
                int code = fetch(m, true);
                synchronized (LOCK) {
                    NimMessage stored = storedCopy(m);
                    if (stored != null && stored != m) {
                        stored.setAttachStatus(m.getAttachStatus());
                    }
                }
                NimEvents.MSG_STATUS.dispatch(m);
                future.complete(code, null);
            }
        });
    }

    public static boolean clientIsFriend(String account) {
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            return a != null && a.friends.contains(account);
        }
    }

    public static boolean clientIsBlacklisted(String account) {
        synchronized (LOCK) {
            Account a = online == null ? null : ACCOUNTS.get(online);
            return a != null && a.blacklist.contains(account);
        }
    }

    /** Makes the logged-in account and {@code account} friends of each other. */
    public static int clientAddFriend(String account) {
        synchronized (LOCK) {
            if (online == null) {
                return CODE_NOT_LOGGED_IN;
            }
            if (account == null || account.isEmpty()) {
                return CODE_BAD_PARAM;
            }
            account(online).friends.add(account);
            account(account).friends.add(online);
            return CODE_OK;
        }
    }

    /** Profiles in the client cache for these accounts. */
    public static List<NimUserInfo> cachedUserInfos(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        synchronized (LOCK) {
            if (accounts != null) {
                for (String account : accounts) {
                    NimUserInfo info = USER_CACHE.get(account);
                    if (info != null) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    /** Profiles of the accounts the server knows; they are put into the client cache. */
    public static List<NimUserInfo> fetchUserInfos(List<String> accounts) {
        List<NimUserInfo> result = new ArrayList<>();
        synchronized (LOCK) {
            if (accounts != null) {
                for (String account : accounts) {
                    Account a = ACCOUNTS.get(account);
                    if (a != null) {
                        NimUserInfo info = new NimUserInfo(account, a.name, a.avatar);
                        USER_CACHE.put(account, info);
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ internals (hold LOCK where noted)

    private static Account account(String id) {
        Account a = ACCOUNTS.get(id);
        if (a == null) {
            a = new Account(id);
            ACCOUNTS.put(id, a);
        }
        return a;
    }

    private static String key(String contactId, SessionTypeEnum type) {
        return (type == null ? SessionTypeEnum.P2P : type).name() + "|" + contactId;
    }

    private static void clearChattingLocked() {
        chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        chattingType = SessionTypeEnum.None;
    }

    private static int indexOf(List<NimMessage> list, String uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /** LOCK: the logged-in account's stored copy of this message, or null. */
    private static NimMessage storedCopy(IMMessage message) {
        Account a = online == null ? null : ACCOUNTS.get(online);
        List<NimMessage> list = a == null ? null : a.history.get(key(message.getSessionId(), message.getSessionType()));
        int index = list == null ? -1 : indexOf(list, message.getUuid());
        return index < 0 ? null : list.get(index);
    }

    /** LOCK: adds the message to the owner's history (in time order, once) and makes it the conversation's last one if newest. */
    private static Conversation store(Account owner, NimMessage m) {
        String k = key(m.getSessionId(), m.getSessionType());
        List<NimMessage> list = owner.history.get(k);
        if (list == null) {
            list = new ArrayList<>();
            owner.history.put(k, list);
        }
        if (indexOf(list, m.getUuid()) < 0) {
            int at = list.size();
            while (at > 0 && list.get(at - 1).getTime() > m.getTime()) {
                at--;
            }
            list.add(at, m);
        }
        Conversation c = owner.recents.get(k);
        if (c == null) {
            c = new Conversation(m.getSessionId(), m.getSessionType());
            owner.recents.put(k, c);
        }
        if (c.last == null || c.last.isTheSame(m) || m.getTime() >= c.last.getTime()) {
            c.last = m;
            c.time = m.getTime();
        }
        return c;
    }

    /** LOCK: gives the receiver its copy of the sender's message; returns a result code. */
    private static int deliverLocked(NimMessage out) {
        String from = out.getFromAccount();
        String to = out.getSessionId();
        Account receiver = account(to);
        if (receiver.blacklist.contains(from)) {
            return CODE_IN_BLACKLIST;
        }
        if (to.equals(from)) {
            return CODE_OK;
        }
        NimMessage in = new NimMessage(out.getUuid(), from, out.getSessionType(), out.getMsgType(), out.getContent(),
                receiverAttachment(out, to), from, MsgDirectionEnum.In, MsgStatusEnum.unread, out.getTime());
        if (in.getAttachment() instanceof AudioAttachment) {
            fetch(in, false);
        }
        Conversation c = store(receiver, in);
        boolean onScreen = to.equals(online) && (MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                || from.equals(chattingAccount) && chattingType == in.getSessionType());
        if (!onScreen) {
            c.unread++;
        }
        if (to.equals(online)) {
            NimEvents.RECEIVE_MESSAGE.dispatch(Collections.<IMMessage>singletonList(in));
            NimEvents.RECENT_CONTACT.dispatch(Collections.<RecentContact>singletonList(snapshot(c)));
        }
        return CODE_OK;
    }

    /** The receiver's attachment: a file attachment points to the uploaded copy and saves under the receiver's folder. */
    private static MsgAttachment receiverAttachment(NimMessage out, String to) {
        MsgAttachment attachment = out.getAttachment();
        if (!(attachment instanceof FileAttachment)) {
            return attachment;
        }
        FileAttachment file = (FileAttachment) attachment;
        String ext = file.getExtension() == null || file.getExtension().isEmpty() ? "" : "." + file.getExtension();
        File dir = new File(NIMClient.storageRoot(), to);
        dir.mkdirs();
        String path = new File(dir, out.getUuid() + ext).getAbsolutePath();
        if (attachment instanceof ImageAttachment) {
            ImageAttachment image = (ImageAttachment) attachment;
            return new ImageAttachment(path, file.getUrl(), file.getSize(), file.getExtension(),
                    image.getWidth(), image.getHeight());
        } else if (attachment instanceof AudioAttachment) {
            return new AudioAttachment(path, file.getUrl(), file.getSize(), file.getExtension(),
                    ((AudioAttachment) attachment).getDuration());
        }
        return new FileAttachment(path, file.getUrl(), file.getSize(), file.getExtension());
    }

    /** Status after the server answered: success/transferred or fail. */
    private static void finishStatus(NimMessage m, int code) {
        m.setStatus(code == CODE_OK ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (m.getAttachment() instanceof FileAttachment) {
            m.setAttachStatus(code == CODE_OK ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        }
    }

    /** Copies the sender's file into the server folder and sets the attachment url (once). */
    private static int upload(NimMessage m, boolean notify) {
        if (!(m.getAttachment() instanceof FileAttachment)) {
            return CODE_OK;
        }
        FileAttachment file = (FileAttachment) m.getAttachment();
        if (file.getUrl() != null) {
            return CODE_OK;
        }
        File source = file.getPath() == null ? null : new File(file.getPath());
        if (source == null || !source.isFile()) {
            return CODE_NOT_FOUND;
        }
        File dir = new File(NIMClient.storageRoot(), "server");
        dir.mkdirs();
        String ext = file.getExtension() == null || file.getExtension().isEmpty() ? "" : "." + file.getExtension();
        File blob = new File(dir, m.getUuid() + ext);
        if (!copy(source, blob)) {
            return CODE_NOT_FOUND;
        }
        file.setUrl("file://" + blob.getAbsolutePath());
        file.setSize(blob.length());
        if (notify) {
            NimEvents.ATTACHMENT_PROGRESS.dispatch(new AttachmentProgress(m.getUuid(), blob.length(), blob.length()));
        }
        return CODE_OK;
    }

    /** Copies the uploaded file to the attachment's path; sets attachStatus transferred or fail. */
    private static int fetch(NimMessage m, boolean notify) {
        FileAttachment file = (FileAttachment) m.getAttachment();
        String target = file.getPathForSave();
        int code;
        if (target != null && new File(target).isFile()) {
            code = CODE_OK;
        } else {
            String url = file.getUrl();
            File source = url == null ? null : new File(url.startsWith("file://") ? url.substring(7) : url);
            if (target == null || source == null || !source.isFile()) {
                code = CODE_NOT_FOUND;
            } else {
                File out = new File(target);
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                code = copy(source, out) ? CODE_OK : CODE_NOT_FOUND;
                if (code == CODE_OK && notify) {
                    NimEvents.ATTACHMENT_PROGRESS.dispatch(new AttachmentProgress(m.getUuid(), out.length(), out.length()));
                }
            }
        }
        m.setAttachStatus(code == CODE_OK ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        return code;
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** LOCK: a RecentContact copy of the conversation. */
    private static RecentContact snapshot(Conversation c) {
        NimMessage last = c.last;
        String from = last == null ? null : last.getFromAccount();
        Account sender = from == null ? null : ACCOUNTS.get(from);
        return new NimRecentContact(c.contactId, c.type, from, sender == null ? null : sender.name,
                last == null ? null : last.getUuid(), last == null ? null : last.getMsgType(),
                last == null ? null : last.getStatus(), c.unread, preview(last), c.time,
                last == null ? null : last.getAttachment(), c.tag, c.extension);
    }

    private static String preview(NimMessage m) {
        if (m == null) {
            return "";
        }
        switch (m.getMsgType()) {
            case image:
                return PREVIEW_IMAGE;
            case audio:
                return PREVIEW_AUDIO;
            default:
                return m.getContent();
        }
    }
}
